package com.taltevan.objmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 使用{@link android.os.Handler}的延迟消息机制，每1秒钟执行一次任务。
 *
 */
public class PeriodicTicker
{
    public interface Tickable
    {
        void tick();
    }

    // 这里使用了Handler(Looper.getMainLooper())，其效果就相当于使用runOnUiThread了。
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            // Each tick re-posts the same Tickable with what 5 one second later, so the loop keeps
            // running on the main thread until cancel() removes the pending message.
            if (msg.obj instanceof Tickable) {
                ((Tickable) msg.obj).tick();

                Message msgDelay = Message.obtain();
                msgDelay.what = 5;
                msgDelay.obj = msg.obj;
                handler.sendMessageDelayed(msgDelay, 1000);
            }
        }
    };

    public void schedule(Tickable tickable)
    {
        // 此任务呈现出的现象为：永远不会被取消，直到调用cancel
        current = tickable;
        if (!handler.hasMessages(5, tickable)) {
            handler.removeMessages(5);
            Message.obtain(handler, 5, tickable).sendToTarget();
        }
    }

    // The tickable last scheduled (the open chat's list): stopSync pauses its ticks while the
    // chat screen is hidden, startSync resumes them, stop forgets it.
    private Tickable current = null;

    public void startSync()
    {
        if (current != null) {
            schedule(current);
        }
    }

    /** True while a tickable is scheduled and its ticks are running. */
    public boolean isSynced()
    {
        return current != null && handler.hasMessages(5);
    }

    public void stopSync()
    {
        cancel();
    }

    public void stop()
    {
        cancel();
        current = null;
    }

    public void cancel()
    {
        // A null token removes every pending message and callback of this handler, which ends the
        // loop.
        handler.removeCallbacksAndMessages(null);
    }
}
