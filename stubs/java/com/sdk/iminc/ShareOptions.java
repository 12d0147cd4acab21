package com.sdk.iminc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the share SDK's list of share targets (not served by any registry). Two targets:
 * Weibo, which opens the SinaWBShareActivity stand-in, and the platform's share sheet, which
 * sends the app's name as text to whatever app the user picks.
 */
public class ShareOptions {

    private static final int WEIBO = 0;
    private static final int OTHER_APPS = 1;

    private final Activity activity;

    public ShareOptions(Activity activity) {
        this.activity = activity;
    }

    public String[] getTitles() {
        return new String[] {"Weibo", "More"};
    }

    public int[] getIcons() {
        return new int[] {android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_send};
    }

    /** Starts the share for the option at that index; true when something was started. */
    public boolean share(int option) {
        Intent intent;
        if (option == WEIBO) {
            intent = new Intent(activity, SinaWBShareActivity.class);
        } else if (option == OTHER_APPS) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
            intent = Intent.createChooser(send, null);
        } else {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
