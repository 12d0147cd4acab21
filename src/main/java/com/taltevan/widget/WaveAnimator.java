/*
 * Drives WaveView.setPhase from a linear animator that runs 0 to 1 every 2 seconds and repeats
 * without end, so the rings sweep outward steadily. start calls stop first, so one animator at
 * most feeds the view. stop leaves the view invisible.
 */
package com.taltevan.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Runs a WaveView's rings while a call rings; stop hides them.
 */
public class WaveAnimator {

    private final WaveView waveView;
    private ValueAnimator animator = null;

    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        // Cancels a running animator, so two do not fight over the phase.
        stop();
        waveView.setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        // Each repeat restarts at 0, so the phase wraps from 1 back to 0 at a constant speed.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setPhase((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // INVISIBLE keeps the view's space, so surrounding layout does not shift when the rings
        // stop.
        waveView.setVisibility(View.INVISIBLE);
    }
}
