/*
 * Fixes the orientation to vertical and sets a one-pixel light grey divider shown only between
 * children, with none above the first or below the last.
 */
package com.taltevan.widget.divider;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical list of rows with a thin grey line between each two.
 */
public class DividerLinearLayout extends LinearLayout {

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // ColorDrawable has no intrinsic height, and the layout sizes its dividers by that height,
        // so this override gives the one-pixel line.
        ColorDrawable line = new ColorDrawable(0xFFE0E0E0) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        };
        setDividerDrawable(line);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
