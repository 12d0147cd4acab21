/*
 * Draws a circular progress indicator in four layers: a filled disc, a track ring, an optional
 * center icon chosen by state, and a progress arc that starts at the top. Colors, stroke, text
 * settings and state start from initDefaults and can be overridden by styled attributes, so the
 * two must run in that order. The context must be a BaseActivity, because colors are resolved
 * through it. All geometry comes from the width and stroke, and updateGeometry caches the arc
 * bounds and play triangle so onDraw rebuilds them only when those change.
 */
package com.taltevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.res.StyleAttrs;

import im.taltevan.R;

public class RoundProgressBar extends View {

    private BaseActivity activity = null;

    private int state = 0;//0:纯色圆环, 1:圆环内出现百分比  2:圆环内出现暂停 3:圆环出现播放 4：圆环显示播放后未播放状态
    private Paint paint = null;
    private int     backgroundColor = 0; // 背景块
    private int     ringColor       = 0; // 进度条轨道
    private int     progressColor   = 0; // 轨道填充颜色
    private float   strokeWidth     = 0f;
    private boolean textHidden      = false; // 文字是否隐藏
    private int textColor = 0;
    private float textSize = 0f;
    /**
     * max and progress are integers; setProgress keeps progress within 0..max, and onDraw turns it
     * into a percent and a sweep angle with integer division.
     */
    private int max = 0;
    private int progress = 0;

    // 以下为优化绑定
    private int lastCenter = -1;
    /**
     * lastCenter and lastRadius start at -1 so the first onDraw always builds arcBounds and
     * markPath.
     */
    private int lastRadius = -1;
    private RectF arcBounds = null; // 用于绘制进度的矩形
    private Path markPath = null; // 播放键图形

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The context is cast to BaseActivity; any other context throws ClassCastException here.
        activity = (BaseActivity)context;

        // Defaults must be set first, because loadAttributes passes each current value as the
        // fallback for its attribute.
        initDefaults();
        loadAttributes(attrs);
    }

    private void initDefaults() {

        state = 0;
        paint = new Paint();
        backgroundColor = activity.getColorCompat(R.color.transpant);
        ringColor       = activity.getColorCompat(R.color.gray);
        progressColor   = activity.getColorCompat(R.color.dodgerblue);
        strokeWidth     = 10f;
        textHidden      = false;
        textColor       = activity.getColorCompat(R.color.dodgerblue);
        textSize        = 15;
        max             = 100;
        progress        = 0;
    }

    private void loadAttributes(AttributeSet attributeSet) {

        // Without attrs, as from the one-argument constructor, every default stays.
        if (attributeSet == null) return;

        TypedArray typedArray = activity.obtainStyledAttributes(attributeSet, StyleAttrs.Styleable.roundProgressBar);
        if (typedArray == null) return;

        // Indices 0 to 7 are positions in StyleAttrs.Styleable.roundProgressBar. No index is read
        // for max or progress, so those keep 100 and 0 from initDefaults.
        backgroundColor = typedArray.getColor(0, backgroundColor);
        ringColor       = typedArray.getColor(1, ringColor);
        progressColor   = typedArray.getColor(2, progressColor);
        strokeWidth     = typedArray.getDimension(3, strokeWidth);
        textHidden      = typedArray.getBoolean(4, textHidden);
        textColor       = typedArray.getColor(5, textColor);
        textSize        = typedArray.getDimension(6, textSize);
        state = typedArray.getInt(7,state);

        typedArray.recycle();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {

        // Clamps against the current max, then redraws only on an actual change; with max 100,
        // setProgress(150) stores 100.
        if (progress < 0)   progress = 0;
        if (progress > max) progress = max;

        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Redraws every time, even when the state is unchanged.
     */
    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        /* 1. 绘制圆 */
        int center = getWidth() / 2; // 圆心
        // Half the stroke is subtracted so the ring's outer edge touches the view edge. Example:
        // width 200 and stroke 10 give center 100 and radius 95. The center comes from the width
        // alone and is used for both x and y.
        int radius = (int)((float)center - strokeWidth / 2f); // 半径

        updateGeometry(center, radius); // 更新几何信息


        // The one shared paint is reconfigured before each shape, because the previous step or the
        // previous frame leaves its color, style and stroke set.
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 背景不带边框
        paint.setStrokeWidth(0);


        canvas.drawCircle(center, center, radius, paint); // 底块


        paint.setColor(ringColor); // 设置轨道的颜色
        paint.setStyle(Paint.Style.STROKE);  // 空心的圆环
        paint.setStrokeWidth(strokeWidth); // 进度宽度
        paint.setAntiAlias(true); // 消除锯齿

        canvas.drawCircle(center, center, radius, paint);// 进度条轨道块

        /* 2. 绘制图标 */

        switch(state) {
            case 1:
                // Integer math: progress 37 with max 200 gives 3700 / 200 = 18, shown as 18%.
                int percent = progress * 100 / max;
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                String percentText = percent + "%";
                float textWidth = paint.measureText(percentText);
                if(textHidden == false) {
                    // A baseline at center + textSize / 2 roughly centers the text vertically; the
                    // width measured above centers it horizontally.
                    canvas.drawText(percentText, center - textWidth / 2, center + textSize / 2, paint); // 进度百分比
                }
                break;

            case 2:
                // Pause icon: two vertical lines radius/4 to the left and right of center, each
                // reaching radius/2 above and below it. For center 100 and radius 95 that gives x
                // = 100 ± 23 and y from 53 to 147.
                int iconWidth = radius / 4; // 图标的宽
                int iconHeight = radius / 2; // 图标的高

                paint.setColor(textColor);
                paint.setStrokeWidth(4);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);

                if(textHidden == false) {
                    canvas.drawLine(center - iconWidth, center + iconHeight, center - iconWidth, center - iconHeight, paint);
                    canvas.drawLine(center + iconWidth, center + iconHeight, center + iconWidth, center - iconHeight, paint);
                }
                break;

            case 3:
                paint.setColor(textColor);
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                if(textHidden == false) {
                    // markPath is the triangle that updateGeometry cached for the current size.
                    canvas.drawPath(markPath, paint);
                }
                break;
            case 4:
                // No icon is drawn in this state; only paint settings change.
                paint.setColor(activity.getColorCompat(R.color.gray));
                paint.setTextSize(textSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }

        // Stroke and color are reset here because the icon cases changed them; each branch below
        // sets its own style.
        paint.setStrokeWidth(strokeWidth); // 设置进度宽度
        paint.setColor(progressColor); // 设置进度的颜色

        RectF oval = arcBounds; // 定义的圆弧的形状和大小的界限


        /* 3. 绘制进度圆弧 */

        if (progress != 0)
        {

            // The sweep is in whole degrees, clockwise from -90, which is the top. Example:
            // progress 25 of max 100 gives 90 degrees, a quarter of the ring.
            int sweepAngle = progress * 360 / max;
            // With textHidden the arc becomes a filled wedge through the center; otherwise it is a
            // stroked arc laid over the track.
            if (textHidden) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);//实心的扇形
                canvas.drawArc(oval, -90, sweepAngle, true, paint); // 根据进度画圆弧
            } else {
                paint.setStyle(Paint.Style.STROKE);//空心的圆环
                canvas.drawArc(oval, -90, sweepAngle, false, paint); // 根据进度画圆弧
            }
        }
    }

    private void updateGeometry(int center, int radius) {
        // Rebuilds only when the integer center or radius differs from the previous call.
        if ((lastCenter != center) || (lastRadius != radius)) {
            // 需要重新计算
            lastCenter = center;
            lastRadius = radius;
            arcBounds = new RectF(center - radius, center - radius, center + radius, center + radius);
            markPath = new Path();

            // The play triangle is shifted right by radius/8. Example: center 100 and radius 95
            // give offset 11 and the points (80,163), (80,37) and (142,100).
            final int offset = radius / 8;
            markPath.moveTo(center - radius / 3 + offset, center + radius * 2 / 3); //三角起点
            markPath.lineTo(center - radius / 3 + offset, center - radius * 2 / 3); //三角第二点
            markPath.lineTo(center + radius / 3 + offset, center); //三角第三点
            markPath.close();

        }
    }
}
