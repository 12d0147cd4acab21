/*
 * Treats voice types 3 and 4 as effect voices and every other value as not.
 */
package com.taltevan.misc;

public class VoiceEffectChecker
{
    public static boolean isEffectVoice(int voiceType)
    {
        return (voiceType == 3 || voiceType == 4);
    }
}
