package com.taltevan.widget;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Lets a text view's clickable spans (links, mentions) take taps.
 */
public class SpanMovementMethod extends LinkMovementMethod {

    private static SpanMovementMethod instance = null;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }
}
