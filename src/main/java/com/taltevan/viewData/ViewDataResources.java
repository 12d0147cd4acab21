/*
 * Maps a message-hint type number to the string and drawable resources shown for it.
 */
package com.taltevan.viewData;

import im.taltevan.R;

public class ViewDataResources {
    public static int getTitleResId(int type) {
        switch (type) {
            case 0:
                return R.string.receive_and_remind;
            case 1:
                return R.string.more_attention;
            case 2:
                return R.string.not_receive_not_remind;
            // default sits before case 4, but Java still matches 4 to its own case. Any unlisted
            // value, 3 for example, gets the loading string.
            default:
                return R.string.loading;
            case 4:
                return R.string.receive_not_remind;
        }
    }

    public static int getIconResId(int type) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return R.drawable.msg_not_receive;
            // Type 1 returns 0, meaning no drawable. Type 0 and every unlisted value fall through
            // to the transparent hint drawable.
            default:
                return R.drawable.msg_hint_transparent;
            case 4:
                return R.drawable.msg_not_remind;
        }
    }
}
