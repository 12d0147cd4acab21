/*
 * Infers soft keyboard show and hide from height changes of this layout. onSizeChanged adds the
 * status bar height to the new height. A change larger than a quarter of the screen height flips
 * softInputVisible, and a show records the keyboard height. The callback gets the height
 * difference whenever it is larger than the status bar height. onLayout and onMeasure only
 * delegate.
 */
package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taltevan.misc.TaltevanLog;

/**
 * Custom layout, which detects soft input show / hide from size changes
 */
public class CCResizeLayout extends RelativeLayout {
	private ResizeCallback callback = null;
	private boolean softInputVisible = false;
	private int softInputHeight = 0;

	public CCResizeLayout(Context context) {
		super(context);
	}

	public CCResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCCResizeLayoutCallBack(ResizeCallback callBack) {
		this.callback = callBack;
	}

	public boolean isSoftInputShown() {
		return softInputVisible;
	}

	public int getSoftInputHeight() {
		return softInputHeight;
	}

	/** True once the layout has been given a size, so soft input changes can be told. */
	public boolean isReady() {
		return getHeight() > 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
		super.onSizeChanged(newW, newH, oldW, oldH);
		int sbHeight;

		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			sbHeight = getResources().getDimensionPixelSize(resourceId);
		} else {
			sbHeight = 0;
		}
		TaltevanLog.error("CCResizeLayout, onSizeChanged " + newW + " " + newH
				+ " " + oldW + " " + oldH + ","
				+ "statusHeight= , " + sbHeight);

		// Example: screen 2000, status bar 60, oldH 1900 and newH 1100 give preHeight 1160. The
		// drop of 740 is above 500, so this is a show with softInputHeight 740.
		int preHeight = newH + sbHeight;
		TaltevanLog.info("CCResizeLayout, softInput height change ", "" + (preHeight - oldH));

        // a change larger than a quarter of the screen height counts as soft input show / hide
        int softInputMaxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.25f);
        if (preHeight > oldH && (preHeight - oldH) > softInputMaxHeight) {
			TaltevanLog.info("CCResizeLayout, softInputHide");
			softInputVisible = false;
		} else if (preHeight < oldH && (oldH - preHeight) > softInputMaxHeight) {
			TaltevanLog.info("CCResizeLayout, softInputShow");
			softInputVisible = true;
			softInputHeight = oldH - preHeight;
		}

		if (this.callback != null) {
			TaltevanLog.error("CCResizeLayout,onSizeChanged " + "deltaY "
					+ (oldH - preHeight));
			// A positive delta means the layout shrank. On first sizing oldH is 0, so the jump
			// counts as a hide and the callback gets minus preHeight. Smaller changes can still
			// reach the callback with the state unchanged.
			if (Math.abs(oldH - preHeight) > sbHeight) {
                callback.onResize(softInputVisible, oldH - preHeight);
			}
		}
	}
}
