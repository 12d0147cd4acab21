/*
 * Slides a panel in from below its resting place, and back out with a translationY animation of
 * the same length, leaving it GONE once it is out.
 */
package com.taltevan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Slides a panel up into view from its bottom edge, or down out of view (then GONE).
 */
public class PanelAnimator {

    private static final long SLIDE_MS = 250;

    public static void show(Context context, View panel, Animator.AnimatorListener listener) {
        panel.setVisibility(View.VISIBLE);
        // The start offset is the panel's height, or a quarter of the screen height before the
        // panel has been laid out (height 0), e.g. 480 px on a 1920 px screen.
        float from = panel.getHeight() > 0 ? panel.getHeight() : context.getResources().getDisplayMetrics().heightPixels / 4f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY", from, 0f).setDuration(SLIDE_MS);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void hide(Context context, final View panel, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY", 0f, panel.getHeight()).setDuration(SLIDE_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.setVisibility(View.GONE);
                // Translation is reset so the GONE panel rests in place and a later show starts
                // from its own height.
                panel.setTranslationY(0f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
