/*
 * Voice-change button whose label, icon and label color follow the current voice type from the
 * app's state manager, not its own selected flag. Its toggle does nothing, so its look changes
 * only when updateView runs again.
 */
package com.taltevan.widget.rtv.buttons;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;

import com.taltevan.core.MainApp;
import com.taltevan.misc.VoiceEffectUtil;

import im.taltevan.R;

public class RTVChangeVoiceButton extends RTVBottomButton {
    public RTVChangeVoiceButton(Context context){
        super(context);
    }

    public RTVChangeVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateView(){
        // Also called from the base constructor, after offIconRes has been read, so the fallback
        // icon is already set.
        int currentVoiceIndex = MainApp.getInstance().getRtvStateMgr().getVoiceType();

        int voiceNameRes = VoiceEffectUtil.getVoiceNameRes(currentVoiceIndex);

        labelView.setText(voiceNameRes);

        @DrawableRes
        int backgroundRes = getVoiceIcon(currentVoiceIndex);
        iconView.setBackgroundResource(backgroundRes);

        // 0 表示未启用变声
        boolean isSelected = currentVoiceIndex != 0;
        @ColorRes
        int labelColorRes;
        if(isSelected){
            labelColorRes = R.color.font_btn_on;
        }else {
            labelColorRes = R.color.font_btn_off;
        }
        int color = ActivityCompat.getColor(context, labelColorRes);
        labelView.setTextColor(color);
    }

    @Override
    public void toggle() {
    }

    @DrawableRes
    private int getVoiceIcon(int n){
        int result;
        switch (n){
            case 1:
                result = R.drawable.old_uncle_selected;
                break;
            case 2:
                result = R.drawable.luo_li_selected;
                break;
            case 3:
                result = R.drawable.ghost_selected;
                break;
            case 4:
                result = R.drawable.robot_selected;
                break;
            default:
                result = offIconRes;
        }
        return result;
    }
}
