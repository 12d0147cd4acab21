package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the X5 web engine's WebView (Tencent TBS SDK). The real SDK downloads its engine
 * and reaches Tencent's hosts when it starts, which can't happen here; like the real SDK without
 * its engine, this one is the platform's android.webkit.WebView. HitTestResult, getHitTestResult()
 * and the rest come from it.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
