package com.taltevan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Small view animations: a fade in or out that also sets the visibility, and a sideways shake
 * for a wrong input.
 */
public class ViewAnimator {

    private static final long FADE_MS = 300;

    /** Shows view and fades it in; listener (may be null) hears the animation. */
    public static void fadeIn(Context context, View view, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(FADE_MS);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** Fades view out and then hides it (GONE); listener (may be null) hears the animation. */
    public static void fadeOut(Context context, final View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f).setDuration(FADE_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** A short left-right shake of view; the caller starts it. */
    public static Animator shake(View view) {
        float step = 12 * view.getResources().getDisplayMetrics().density;
        return ObjectAnimator.ofFloat(view, "translationX", 0, step, -step, step, -step, step / 2, -step / 2, 0)
                .setDuration(400);
    }
}
