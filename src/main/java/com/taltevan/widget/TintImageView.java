/*
 * Tints the icon through ImageView's tint list, resolving colour resources with ContextCompat: one
 * colour for every state, or an active colour for pressed or selected and a normal one otherwise.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon drawn in one colour, or in one colour normally and another while pressed or selected.
 */
@SuppressLint("AppCompatCustomView")
public class TintImageView extends ImageView {

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageColor(int colorRes) {
        setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
    }

    public void setImageColorStates(int normalColorRes, int activeColorRes) {
        int normal = ContextCompat.getColor(getContext(), normalColorRes);
        int active = ContextCompat.getColor(getContext(), activeColorRes);
        // A ColorStateList uses the first state set that matches. Pressed and selected both map to
        // active, and the empty set matches any state, so it must stay last.
        setImageTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{active, active, normal}));
    }
}
