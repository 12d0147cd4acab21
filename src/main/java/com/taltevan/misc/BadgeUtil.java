/*
 * Pushes the app's unread count to the launcher icon badge through whichever vendor channel the
 * device matches, chosen by Build.MANUFACTURER and, for Huawei, by build properties.
 * updateBadgeCount is the only public entry and picks one private sender. Each sender tags the
 * count with the package name and the StartActivity class name, and delivers it by broadcast, by a
 * launcher content-provider call, or by reflection on the notification. Negative counts and
 * devices that match no vendor get nothing.
 */
package com.taltevan.misc;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.taltevan.activity.StartActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeUtil {
    /**
     * Shared process-wide and only ever goes from true to false: one failed EMUI provider call
     * clears it, and later EMUI updates are then skipped until the process restarts.
     */
    private static boolean badgeSupported = true;
    /**
     * Vendors are tried in the order Xiaomi, Samsung, Sony, EMUI, and only the first match is
     * used. The Xiaomi branch does nothing when the notification is null. Any exception thrown by
     * a sender lands in the catch below and is only logged, so callers never see it.
     */
    public static void updateBadgeCount(Context context, int number, Notification notification, int requestCode) {
        try {
            if (number >= 0) {
                // Xiaomi must match the whole manufacturer name, ignoring case, while the other
                // vendors only need a lowercase substring match.
                if (Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")) {
                    //小米
                    if (notification != null) {
                        sendXiaomiBadge(context, requestCode, notification);
                    }
                } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                    // samsung
                    sendSamsungBadge(context, number);
                } else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
                    // sony
                    sendSonyBadge(context, number);
                } else if (isEmuiDevice() && badgeSupported) {
                    //华为
                    sendEmuiBadge(context, number);
                }
            }
        } catch (Exception e) {
            TaltevanLog.error("sendMsgNumberToDesk error", e.toString());
        }
    }

    /**
     * Calls the launcher provider's change_badge method with a bundle holding the package, the
     * launcher class (given as a string literal) and the count.
     */
    private static void sendEmuiBadge(Context context, int number) {
        //华为的角标方式
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", "com.taltevan.activity.StartActivity");
            extra.putInt("badgenumber", number);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            TaltevanLog.error("sendToEmui error", e.toString());
            badgeSupported = false;
        }
    }

    private static void sendSonyBadge(Context context, int number) {
        //sony的角标更改方式
        Intent badgeIntent = new Intent();
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
        badgeIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", StartActivity.class.getName());
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", number);
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(badgeIntent);
    }

    private static void sendSamsungBadge(Context context, int number) {
        //三星的角标更改方式
        TaltevanLog.info("sendToSamsung number:" + number);
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", number);
        localIntent.putExtra("badge_count_package_name", context.getPackageName());
        localIntent.putExtra("badge_count_class_name", StartActivity.class.getName());
        context.sendBroadcast(localIntent);
    }

    /**
     * First tries reflection: it reads the notification's extraNotification field and calls
     * setMessageCount(int) on the object it holds. If any step throws, such as a missing field or
     * method, blocked access or a null field value, the catch sends a broadcast instead.
     */
    private static void sendXiaomiBadge(Context context, int number, Notification notification) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, number);
        } catch (Exception e) {
            e.printStackTrace();
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component is written as package/fully.qualified.Activity, and the count is sent
            // as text.
            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + StartActivity.class.getName());
            localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(number));
            context.sendBroadcast(localIntent);
        }
    }

    //是否华为emui系统的
    private static boolean isEmuiDevice() {
        // Reports EMUI when either build property is present. If reading the properties throws, it
        // falls back to checking whether the manufacturer name contains huawei.
        try {
            BuildPropReader reader = BuildPropReader.getInstance();
            boolean hasHwApi = (reader.getProp("ro.build.hw_emui_api_level", null) != null);
            return hasHwApi || (reader.getProp("ro.build.version.emui", null) != null);
        } catch (Exception e) {
            e.printStackTrace();
            return Build.MANUFACTURER.toLowerCase().contains("huawei");
        }

    }
}
