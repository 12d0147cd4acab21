/*
 * Shows a grid of voice options with a try-voice toggle and a done button, and reports choices to
 * a VoiceListener. Tapping a voice sends its id through onVoiceSelected and closes the popup. The
 * toggle flips tryVoiceChanged, swaps its icon and reports the new value through
 * onTryVoiceChanged. dismiss is overridden so that onConfirm follows every close made through it:
 * a voice tap produces onVoiceSelected and then onConfirm, while done produces only onConfirm.
 */
package com.taltevan.widget.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MenuItemAdapter;

import im.taltevan.R;

import java.util.List;

public class VoiceChangeMenu extends BasePopupMenu {
    /**
     * Holds the current toggle state, seeded by the caller and flipped on each tap of the
     * try-voice text.
     */
    private boolean tryVoiceChanged;
    private VoiceListener listener;
    private TextView tryVoiceTv;

    public interface VoiceListener {
        void onVoiceSelected(int voiceId);

        void onTryVoiceChanged(boolean isChanged);

        void onConfirm();
    }

    /**
     * One grid entry: the id reported on tap, a selected flag, and string and drawable resources.
     * The list of entries goes to MenuItemAdapter.
     */
    public static class VoiceItem {
        private int voiceId;
        private boolean selected;
        @StringRes
        private int titleRes;
        @DrawableRes
        private int iconRes;
        @DrawableRes
        private int iconSelectedRes;

        public VoiceItem(int voiceId, boolean selected, @StringRes int titleRes, @DrawableRes int iconRes, @DrawableRes int iconSelectedRes) {
            this.voiceId = voiceId;
            this.selected = selected;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.iconSelectedRes = iconSelectedRes;
        }

        public int getVoiceId() {
            return voiceId;
        }

        public boolean isSelected() {
            return selected;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIconSelectedRes() {
            return iconSelectedRes;
        }
    }

    /**
     * Builds and displays the popup over the activity's base view. The grid click handler keeps
     * the same voices list, so a tapped position indexes straight into it.
     */
    public static VoiceChangeMenu show(BaseActivity activity, final List<VoiceItem> voices, boolean tryVoiceChanged, VoiceListener listener) {
        VoiceChangeMenu menu = new VoiceChangeMenu(activity, voices, tryVoiceChanged, listener);
        menu.show(activity.getBaseView().getView());
        return menu;
    }

    private VoiceChangeMenu(BaseActivity activity, final List<VoiceItem> voices, boolean tryVoiceChanged, VoiceListener listener) {
        super(activity, R.layout.rtv_change_voice_view_menu);
        this.listener = listener;
        this.tryVoiceChanged = tryVoiceChanged;

        GridView gvList = (GridView) contentView.findViewById(R.id.gv_list);
        TextView doneTv = (TextView) contentView.findViewById(R.id.doneTv);
        tryVoiceTv = (TextView) contentView.findViewById(R.id.tryVoiceChangeTv);

        gvList.setAdapter(new MenuItemAdapter(this.activity, voices));
        // A transparent selector removes the grid's default press highlight.
        gvList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int voiceId = voices.get(position).getVoiceId();

                if (VoiceChangeMenu.this.listener != null) {
                    VoiceChangeMenu.this.listener.onVoiceSelected(voiceId);
                }
                dismiss();
            }
        });

        // Sets the icon to the starting state before any tap.
        setDimmed(this.tryVoiceChanged);

        tryVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceChangeMenu.this.tryVoiceChanged = !VoiceChangeMenu.this.tryVoiceChanged;
                setDimmed(VoiceChangeMenu.this.tryVoiceChanged);
                if (VoiceChangeMenu.this.listener != null) {
                    VoiceChangeMenu.this.listener.onTryVoiceChanged(VoiceChangeMenu.this.tryVoiceChanged);
                }
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setDimmed(boolean tryVoiceChanged) {
        // try_click marks the toggle on and try_un_click marks it off. The drawable sits to the
        // left of the text with 8 pixels of padding.
        Drawable drawable = activity.getDrawableCompat(tryVoiceChanged ? R.drawable.try_click : R.drawable.try_un_click);
        tryVoiceTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tryVoiceTv.setCompoundDrawablePadding(8);
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then onConfirm, if a listener is set.
        super.dismiss();
        if (this.listener != null) {
            this.listener.onConfirm();
        }
    }
}
