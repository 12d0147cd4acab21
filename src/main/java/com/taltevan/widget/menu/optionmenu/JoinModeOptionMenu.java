package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * The choice of who may join a new group: 0 anyone, 1 after verification, 2 nobody (offered only
 * with showAll). The current mode is checked; the listener gets the chosen one.
 */
public class JoinModeOptionMenu {

    public interface OnSelectListener {
        void onSelected(int joinMode);
    }

    private JoinModeOptionMenu() {
    }

    public static void show(BaseActivity activity, boolean showAll, int joinMode, final OnSelectListener listener) {
        String[] items = showAll
                ? new String[]{activity.getString2(R.string.allow_anyone),
                activity.getString2(R.string.need_id_verify_to_enter),
                activity.getString2(R.string.not_allow_anyone)}
                : new String[]{activity.getString2(R.string.allow_anyone),
                activity.getString2(R.string.need_id_verify_to_enter)};
        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(R.string.apply_norgroup_type)
                .setItems(joinMode, items)
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] selectedIndexes) {
                        listener.onSelected(selectedIndexes[0]);
                    }
                })
                .show();
    }
}
