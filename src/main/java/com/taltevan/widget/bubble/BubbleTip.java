/*
 * Shows a text in a popup bubble whose drawn arrow meets a point on an anchor view. show takes the
 * anchor's rectangle in window coordinates and aims at its bottom centre by default, letting the
 * listener move that point. It then measures the text no wider than the screen minus margins,
 * clamps the bubble horizontally to the screen, and places it below or above the point by
 * direction and offset. BubbleDrawable gets the point's x relative to the bubble's left edge, so
 * the arrow lines up with the point. setOffset and setDirection take effect only if called before
 * show.
 */
package com.taltevan.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-time guide: a text in a bubble whose arrow points at a spot of an anchor view. The
 * listener gets the anchor's rectangle in its window and sets the point to aim at. Direction 0
 * puts the bubble under the point, 1 over it; the offset is the gap between point and arrow. A
 * tap anywhere closes it.
 */
public class BubbleTip {

    public interface OnBubblePositionListener {
        void onPosition(Rect anchorRect, Point point);
    }

    private static final int COLOR = 0xFF2D7CF6;

    private final Context context;
    private final String text;
    private final View anchor;
    private final OnBubblePositionListener listener;
    private int offset = 0;
    /**
     * 0, the default, puts the bubble under the point; 1 puts it over the point.
     */
    private int direction = 0;

    private BubbleTip(Context context, String text, View anchor, OnBubblePositionListener listener) {
        this.context = context;
        this.text = text;
        this.anchor = anchor;
        this.listener = listener;
    }

    public static BubbleTip create(Context context, int textRes, View anchor, OnBubblePositionListener listener) {
        return new BubbleTip(context, context.getString(textRes), anchor, listener);
    }

    public BubbleTip setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public BubbleTip setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        int arrow = (int) (8 * density);
        int pad = (int) (10 * density);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // Default aim is the anchor's bottom centre. The listener is called without a null check
        // and may move the point.
        Point point = new Point(anchorRect.centerX(), anchorRect.bottom);
        listener.onPosition(anchorRect, point);

        boolean up = direction == 1;
        TextView content = new TextView(context);
        content.setText(text);
        content.setTextColor(Color.WHITE);
        // Extra padding the size of the arrow goes on the edge where the arrow is drawn: the top
        // when the bubble is below the point, the bottom when above, so the text stays out of the
        // arrow.
        content.setPadding(pad, pad + (up ? 0 : arrow), pad, pad + (up ? arrow : 0));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // AT_MOST the screen width minus both margins wraps long texts; the height is unbounded so
        // every line fits.
        content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * pad, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // Centres the bubble on the point, clamped to a margin of pad on both sides. With
        // screenWidth 1080, pad 20, width 400 and point.x 100: 100-200 is -100, min with 660 gives
        // -100, max with 20 gives left 20, so the arrow sits at x 80 inside the bubble.
        int left = Math.max(pad, Math.min(point.x - width / 2, screenWidth - width - pad));
        // Above the point, the bubble's bottom edge sits offset above it; below, its top edge sits
        // offset below it.
        int top = up ? point.y - offset - height : point.y + offset;
        // up is passed as the drawable's down flag, because a bubble above the point needs its
        // arrow on the bottom edge pointing down.
        content.setBackground(new BubbleDrawable(point.x - left, arrow, up));

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background shows only the drawn bubble and lets outside touches close the
        // popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // NO_GRAVITY takes left and top as offsets from the window's top-left, the same origin as
        // getLocationInWindow.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    /** A rounded box with an arrow at arrowX on its top (or, pointing down, its bottom) edge. */
    private static class BubbleDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float arrowX;
        private final float arrow;
        private final boolean down;

        BubbleDrawable(float arrowX, float arrow, boolean down) {
            this.arrowX = arrowX;
            this.arrow = arrow;
            this.down = down;
            paint.setColor(COLOR);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The box leaves a strip the arrow's height free on the edge where the arrow goes.
            RectF box = new RectF(b.left, b.top + (down ? 0 : arrow), b.right, b.bottom - (down ? arrow : 0));
            // The corner radius equals the arrow size.
            canvas.drawRoundRect(box, arrow, arrow, paint);
            // Keeps the arrow at least two arrow sizes from the box's sides, clear of the rounded
            // corners. With arrow 16 and a box from 0 to 400, x stays within 32 to 368.
            float x = Math.max(box.left + arrow * 2, Math.min(arrowX, box.right - arrow * 2));
            Path path = new Path();
            if (down) {
                // The triangle's base, two arrows wide, lies on the box edge, and its tip reaches
                // the drawable's outer edge.
                path.moveTo(x - arrow, box.bottom);
                path.lineTo(x, b.bottom);
                path.lineTo(x + arrow, box.bottom);
            } else {
                path.moveTo(x - arrow, box.top);
                path.lineTo(x, b.top);
                path.lineTo(x + arrow, box.top);
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the corners and the area beside the arrow are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
