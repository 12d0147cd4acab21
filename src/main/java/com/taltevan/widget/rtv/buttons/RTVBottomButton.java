/*
 * Call-screen button that shows an icon and a label, inflated from a layout into itself. The label
 * and the on and off icons come from styled attributes, with app-name and logo defaults. It starts
 * with the off look, and setIsSelected or toggle switches the icon and label color between the on
 * and off resources.
 */
package com.taltevan.widget.rtv.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevan.misc.AppLog;
import com.taltevan.res.StyleAttrs;

import im.taltevan.R;

public class RTVBottomButton extends LinearLayout {

    protected Context context;

    /**
     * Tracks only this button's on/off look; View.setSelected is not called.
     */
    private boolean isSelected = false; //默认为false

    protected TextView labelView;       //底部按钮名字
    protected ImageView iconView;       //底部按钮图标

    @StringRes
    protected int labelRes;             //底部按钮名字资源
    @DrawableRes
    protected int onIconRes;            //底部按钮的亮图标资源
    @DrawableRes
    protected int offIconRes;           //底部按钮的暗图标资源

    public RTVBottomButton(Context context){
        this(context, null);
    }

    public RTVBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.labelView = null;
        this.iconView = null;

        this.labelRes = R.string.app_name;
        this.onIconRes = R.drawable.logo;
        this.offIconRes = R.drawable.logo;

        this.context = context;

        // Index 0 is the on icon, 1 the off icon and 2 the label. They are read before updateView,
        // so an override already sees them, and recycle runs only afterwards.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.Styleable.RTVBottomButton, 0, 0);

        offIconRes = a.getResourceId(1, R.drawable.logo);
        onIconRes = a.getResourceId(0, R.drawable.logo);
        labelRes = a.getResourceId(2, R.string.app_name);

        View view = inflate(this.context, R.layout.rtv_call_button, this);

        this.iconView = (ImageView)view.findViewById(R.id.rtvIv);
        this.labelView = (TextView)view.findViewById(R.id.rtvTv);

        // A subclass override of updateView runs here, before that subclass's own constructor
        // body.
        updateView();

        a.recycle();
    }

    /**
     * Draws the off look whatever isSelected holds.
     */
    protected void updateView(){
        labelView.setText(labelRes);
        labelView.setTextColor(ActivityCompat.getColor(context, R.color.font_btn_off));
        iconView.setBackgroundResource(offIconRes);
    }

    public void toggle(){
        setIsSelected(!isSelected);
    }

    /**
     * true uses font_btn_on and the on icon, false uses font_btn_off and the off icon; the icon is
     * set as the background, not as the image.
     */
    public void setIsSelected(boolean isSelected) {
        AppLog.wtf("realTimeVoice ", "测试 RTVBottomButton(setIsSelected) : isSelected=" + isSelected + ",test=" + this.toString());

        this.isSelected = isSelected;

        int labelColorRes;
        if(this.isSelected){
            labelColorRes = R.color.font_btn_on;
        }else {
            labelColorRes = R.color.font_btn_off;
        }
        int color = ActivityCompat.getColor(context, labelColorRes);
        labelView.setTextColor(color);

        int backgroundRes;
        if(this.isSelected){
            backgroundRes = onIconRes;
        }else {
            backgroundRes = offIconRes;
        }
        iconView.setBackgroundResource(backgroundRes);
    }
}
