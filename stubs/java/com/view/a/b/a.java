package com.view.a.b;

import android.content.Context;

import com.view.a.d.d;
import com.view.a.f.b;

/**
 * Stand-in for the options picker's builder (see com.view.a.f.b), under its obfuscated names:
 * a(title), b(submit colour), c(cancel colour), a(text size in sp), a(o1, o2, o3) (the options
 * first shown), a() (build).
 */
public class a {

    private final Context context;
    private final d listener;
    private String title = "";
    private int submitColor = 0xff000000;
    private int cancelColor = 0xff000000;
    private int textSizeSp = 18;
    private int option1;
    private int option2;
    private int option3;

    public a(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    public a a(String title) {
        this.title = title;
        return this;
    }

    public a b(int color) {
        this.submitColor = color;
        return this;
    }

    public a c(int color) {
        this.cancelColor = color;
        return this;
    }

    public a a(int textSizeSp) {
        this.textSizeSp = textSizeSp;
        return this;
    }

    public a a(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        return this;
    }

    public b a() {
        return new b(context, listener, title, submitColor, cancelColor, textSizeSp,
                new int[] {option1, option2, option3});
    }
}
