/*
 * Caches the signed-in user's name, account and id, plus the app version, in static fields so that
 * crash and exception texts can be built later without a reference to the app or service. Either
 * init overload fills the cache from its own source. The build methods then read the cache, stamp
 * the time and return plain multi-line strings.
 */
package com.taltevan.misc;

import android.os.Build;

import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.objects.UserCategory;
import com.taltevan.viewData.UserViewData;

public class CrashReport {
    private static String nickname = null;
    private static String userAccount = null;
    private static String userId = null;
    public static String lastReport = null;
    private static String appVersion = null;

    /**
     * Set only by the MainApp overload of init, and it stays empty until that overload runs with
     * user data.
     */
    public static String publicUserId = ""; // 公用的用户id
    public static void init(MainApp app) {
        appVersion = AppVersion.getVersionName(app);

        UserViewData userViewData = app.getUserViewData();
        if (null != userViewData) {
            // The view data's displayed text fills nickname, while its getNickname() value fills
            // userAccount.
            nickname = userViewData.getText();
            userAccount = userViewData.getNickname();
            userId = String.valueOf(userViewData.getUserId());
            publicUserId = userId;
        }
    }

    public static void init(CoService service) {
        appVersion = AppVersion.getVersionName(service);

        int userIdx = service.getUserSession().userId;
        // A user index of -1 means there is no session user, so the cached fields keep whatever an
        // earlier call left, which is null by default. This overload never touches publicUserId.
        if (userIdx != -1) {
            UserCategory userCat = service.getObjectManager().getUser(userIdx);
            nickname = userCat.getNickname();
            userAccount = userCat.getUsername();
            userId = String.valueOf(userCat.getId());
        }
    }

    public static String buildCrashInfo() {
        StringBuilder builder = new StringBuilder();
        // StringBuilder appends fields that were never initialised as the text null. The time
        // comes from the server clock through TimeUtil.
        builder.append("用户昵称：").append(nickname).append("\n")
                .append("用户id：").append(userId).append("\n")
                .append("软件版本：").append(appVersion).append("\n")
                .append("崩溃时间：").append(TimeUtil.formatTime(TimeUtil.getServerSeconds(), "yyyy_MM_dd_HH_mm_ss")).append("\n")
                .append("崩溃原因：").append("\n")
                .append("\n日志上传测试");
        return builder.toString();
    }

    public static String buildExceptionReport(String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append("异常报告：").append("\n")
                .append("用户昵称：").append(nickname).append("\n")
                .append("用户id：").append(userId).append("\n")
                .append("软件版本：").append(appVersion).append("\n")
                .append("设备：").append(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\n")
                .append("\n")
                .append("崩溃时间：").append(TimeUtil.formatTime(TimeUtil.getServerSeconds(), "yyyy_MM_dd_HH_mm_ss")).append("\n")
                .append("崩溃原因：").append("\n")
                .append("\n")
                .append(msg);
        return builder.toString();
    }
}
