/*
 * Concrete grid type required by setAdapter, which casts the layout to it before attaching the
 * adapter.
 */
package com.taltevan.widget.nineGrid;

import android.content.Context;
import android.util.AttributeSet;

public class NineGridView extends NineGridLayout {

    public NineGridView(Context context) {
        super(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
