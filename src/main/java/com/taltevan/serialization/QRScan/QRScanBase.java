/*
 * Routes a scanned QR string to the next screen. Subclasses override switchToQRCodeResultActivity,
 * and the base version passes the string to the static defaultDealResultActivity, which decides
 * whether it is a URL. URLs open in the web browser screen, using a different mode when UrlConfig
 * knows a base prefix for them. Anything else opens as web content. The serializable showMyScan
 * flag is carried along for the scanning screen to read.
 */
package com.taltevan.serialization.QRScan;

import android.support.annotation.Nullable;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.TaltevanLog;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRScanBase implements Serializable {
    private boolean isShowMyScan = true;

    public void setShowMyScan(boolean iShow) {
        isShowMyScan = iShow;
    }

    public boolean isShowMyScan(){
        return isShowMyScan;
    }
    public void switchToQRCodeResultActivity(BaseActivity ctx, @Nullable String qrCodeString){
        defaultDealResultActivity(ctx, qrCodeString, false);
    }

    /**
     * 将扫描的二维码的结果转换到下一个activity
     *
     * @param ctx          activity
     * @param qrCodeString 二维码中包含的字符串
     */
    public static void defaultDealResultActivity(BaseActivity ctx, @Nullable String qrCodeString, boolean isRightTwoButton) {
        // Null is treated as empty text, so trimming and matching never see null. An empty string
        // fails the URL test and goes to openWebContent.
        if (qrCodeString == null) qrCodeString = "";
        qrCodeString = qrCodeString.trim();
        Pattern pattern = Pattern.compile("(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/: ])+|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(qrCodeString);
        // The first match must equal the whole trimmed string. "example.com" counts as a URL, but
        // "see example.com" finds only "example.com", so it is shown as content.
        boolean isUrl = matcher.find() && matcher.group().equals(qrCodeString);
        TaltevanLog.verbose("QRScanBase defaultDealResultActivity  qrCodeString=" + qrCodeString + " is url=" + isUrl);
        if (isUrl) {
            String prefix = UrlConfig.findBaseUrlPrefix(qrCodeString);
            if (prefix != null) {
                boolean isInNewWeb = true;
                // When the app blocks web jumps, a URL with a known prefix opens nothing at all.
                if (ctx.getMainApp().isWebJumpBlocked()) {
                    isInNewWeb = false;
                }
                if (isInNewWeb){
                    ActivitySwitcher.openWebBrowser(ctx, qrCodeString, "", 2, true, isRightTwoButton);
                }
            } else {
                if(!qrCodeString.startsWith("http") && !qrCodeString.startsWith("HTTP")){
                    qrCodeString = "http://" + qrCodeString;
                }

                ActivitySwitcher.openWebBrowser(ctx, qrCodeString, "", 0, true, isRightTwoButton);
            }
        } else {
            ActivitySwitcher.openWebContent(ctx, qrCodeString, isRightTwoButton);
        }
    }
}
