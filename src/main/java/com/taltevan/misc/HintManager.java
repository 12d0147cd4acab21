package com.taltevan.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.taltevan.R;

/**
 * Shows one hint at a time in a call screen through its listener, and hides it after its
 * duration. Hint ids: 0 call trouble, 1 no network, 2 weak network, 3 muted, 4 speaker on.
 */
public class HintManager {

    public interface HintListener {
        void onShowHint(int position, String text);

        void onHideHint();
    }

    /** A hint ready to show. */
    public class Hint {
        private final String text;
        private final int duration;
        private final int position;

        Hint(String text, int duration, int position) {
            this.text = text;
            this.duration = duration;
            this.position = position;
        }

        public void show() {
            handler.removeCallbacks(hide);
            if (listener == null) {
                return;
            }
            listener.onShowHint(position, text);
            if (duration != Integer.MAX_VALUE) {
                handler.postDelayed(hide, duration);
            }
        }
    }

    private static final int DURATION = 3000;
    private static final int[] TEXTS = {R.string.rtv_exception_please_recall, R.string.net_error_please_check,
            R.string.net_instability_please_check, R.string.rtv_hint_muted, R.string.rtv_hint_speaker_on};

    private final Context context;
    private HintListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onHideHint();
            }
        }
    };

    public HintManager(Context context, HintListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The hint with this id (see above), shown at position 0 for a few seconds. */
    public Hint hint(int id) {
        return new Hint(context.getString(TEXTS[id]), DURATION, 0);
    }

    /** A hint of its own text; Integer.MAX_VALUE keeps it until cancelled. */
    public Hint hint(String text, int duration, int position) {
        return new Hint(text, duration, position);
    }

    /** Hides the hint now. */
    public void cancel() {
        handler.removeCallbacks(hide);
        hide.run();
    }

    public void release() {
        handler.removeCallbacks(hide);
        listener = null;
    }
}
