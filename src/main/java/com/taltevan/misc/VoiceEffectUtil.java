/*
 * Maps numeric voice types to display-name string resources and holds two shared constants, a
 * default tag from HashKeys.makeKey and a list of device model names.
 */
package com.taltevan.misc;

import android.support.annotation.StringRes;

import com.taltevan.objects.HashKeys;

import im.taltevan.R;

public class VoiceEffectUtil
{
    public static final String DEFAULT_TAG = HashKeys.makeKey(0, Integer.MIN_VALUE);

    public static final String[] DEVICE_MODELS = { "m3 note" };

    @StringRes
    public static int getVoiceNameRes(int voiceType)
    {
        // Original voice is the fallback, so 0, negative and unknown types all get it; 3 and 4 are
        // the types VoiceEffectChecker counts as effect voices.
        int voiceNameResId = R.string.original_voice;
        switch (voiceType)
        {
            case 1:
                voiceNameResId = R.string.old_uncle_voice;
                break;

            case 2:
                voiceNameResId = R.string.luo_li_voice;
                break;

            case 3:
                voiceNameResId = R.string.ghost_voice;
                break;
            case 4:
                voiceNameResId = R.string.robot_voice;
                break;

        }
        return voiceNameResId;
    }
}
