/*
 * Wraps the platform fingerprint service so a screen gets one listener callback per reading. The
 * constructor keeps the service only when isSupported passes, so on older or unenrolled phones
 * every later call just stores or clears the listener. setListener starts a single authenticate
 * session, whose three callbacks funnel through report() to whichever listener is current.
 * release() drops the listener and cancels that session, and the next setListener can then start a
 * new one.
 */
package com.taltevan.misc;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Unlocking by fingerprint. Once a listener is set it listens for a finger until release();
 * results: 2 recognised, 3 not recognised, 1 the sensor gave up.
 */
public class FingerprintHelper {

    public interface FingerprintListener {
        void onResult(int code);
    }

    private final FingerprintManager manager;
    private CancellationSignal cancel = null;
    private FingerprintListener listener = null;

    public FingerprintHelper(Context context) {
        // A null manager makes setListener only record the listener, with no session started.
        manager = isSupported(context) ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    /** A sensor with at least one finger enrolled. */
    public static boolean isSupported(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return false;
        }
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            // A SecurityException, such as a missing fingerprint permission, counts as unsupported
            // rather than crashing the caller.
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void setListener(FingerprintListener l) {
        listener = l;
        // cancel stays non-null from a started authenticate until release() or a
        // SecurityException, so a second call while it is set only swaps the listener that
        // report() uses.
        if (manager == null || cancel != null) {
            return;
        }
        cancel = new CancellationSignal();
        try {
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    report(2);
                }

                @Override
                public void onAuthenticationFailed() {
                    report(3);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    report(1);
                }
            }, null);
        } catch (SecurityException e) {
            // Clearing the signal lets a later setListener try authenticate again.
            cancel = null;
        }
    }

    private void report(int code) {
        if (listener != null) {
            listener.onResult(code);
        }
    }

    public void release() {
        // The listener goes first, so report() drops any callback that still arrives.
        listener = null;
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
