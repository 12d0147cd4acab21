/*
 * Draws a white card with a blurred shadow and a half-circle notch on its left and right edges.
 * onDraw insets the white rectangle by circleRadius on every side, which leaves room for the
 * shadow. It then draws one half disc on each edge, circlePaddingTop below the rectangle's top,
 * and fills each with a radial gradient from the background colour to the end colour. The two
 * gradients are cached between draws. Each setter and any size change clears them, so the next
 * onDraw rebuilds them with the new values.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CommonCardView extends FrameLayout {

    private Paint paint;
    private Rect centerRect;
    private RectF leftRect;
    private RectF rightRect;

    // 距离卡片顶端的距离
    private int circlePaddingTop = dpToPx(220);
    // 半圆大小
    private int circleRadius = dpToPx(30);
    // 渐变背景色
    private int shaderBackgroundColor = 0xffeff1f4;
    // 渐变目标色
    private int shaderEndColor = 0xffE8E8E8;

    private RadialGradient leftGradient = null;
    private RadialGradient rightGradient = null;

    /**
     * Clearing both gradients makes the next onDraw rebuild them; the change shows up the next
     * time the view is drawn.
     */
    public void setCirclePaddingTop(int circlePaddingTop) {
        this.circlePaddingTop = circlePaddingTop;
        leftGradient = rightGradient = null;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        leftGradient = rightGradient = null;
    }

    public void setBackGroundForShader(int color) {
        this.shaderBackgroundColor = color;
        leftGradient = rightGradient = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftGradient = rightGradient = null;
    }

    public CommonCardView(@NonNull Context context) {
        this(context, null);
    }

    public CommonCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, and the card would not be painted without this.
        setWillNotDraw(false);
        paint = new Paint();
        leftRect = new RectF();
        rightRect = new RectF();
        centerRect = new Rect();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws this view in software so that the shadow layer set on the paint below is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        int top = circleRadius;
        int left = circleRadius;
        // Example: width 400 and radius 30 give left 30 and right 30 + 400 - 60 = 370, leaving a
        // 30px margin on each side for the shadow blur.
        int right = left + getWidth() - circleRadius * 2;
        int bottom = top + getHeight() - circleRadius * 2;
        centerRect.set(left, top, right, bottom);
        paint.setColor(Color.WHITE);
        // The blur radius matches the inset margin, so the shadow fits inside the view bounds.
        paint.setShadowLayer(circleRadius, 0, 0, 0xffE8E8E8);
        // 绘制中间矩形前清除渐变
        paint.setShader(null);
        canvas.drawRect(centerRect, paint);

        // 避免两次drawArc都有模糊效果
        paint.setShadowLayer(0, 0, 0, 0xff888888);
        // Both gradients are built on draw and cached until a setter call or a size change clears
        // them.
        if (leftGradient == null) {
            leftGradient = new RadialGradient(
                    left, top + circlePaddingTop, circleRadius,
                    new int[]{shaderBackgroundColor, shaderEndColor},
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);
        }
        paint.setShader(leftGradient);
        // This is the bounding square of the left half circle, centred on the card's left edge.
        // With radius 30 and padding 220, the centre y is 250 and the box spans y 220 to 280.
        leftRect.set(left - circleRadius, top + circlePaddingTop - circleRadius, left + circleRadius, top + circlePaddingTop + circleRadius);
        // Starting at -90 degrees (the top) and sweeping 180 clockwise covers the right half of
        // the circle, so the notch bulges into the card.
        canvas.drawArc(leftRect, -90, 180, false, paint);

        if (rightGradient == null) {
            rightGradient = new RadialGradient(
                    right, top + circlePaddingTop, circleRadius,
                    new int[]{shaderBackgroundColor, shaderEndColor},
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);
        }
        paint.setShader(rightGradient);
        rightRect.set(right - circleRadius, top + circlePaddingTop - circleRadius, right + circleRadius, top + circlePaddingTop + circleRadius);
        // Starting at 90 degrees (the bottom) and sweeping 180 covers the left half, so the notch
        // bulges inward from the right edge.
        canvas.drawArc(rightRect, 90, 180, false, paint);

    }

    public int dpToPx(int dp) {
        // The cast truncates toward zero; 30dp at density 1.5 gives 45px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

}
