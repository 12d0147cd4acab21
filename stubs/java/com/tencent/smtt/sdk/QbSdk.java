package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 web engine's QbSdk (Tencent TBS SDK). No X5 engine is downloaded or loaded:
 * the WebView stand-in is the platform's, so initialisation ends at once and reports, as the real
 * SDK does when its engine is missing, that the X5 view was not loaded (false).
 */
public final class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
