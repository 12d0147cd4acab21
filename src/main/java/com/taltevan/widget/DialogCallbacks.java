package com.taltevan.widget;

/**
 * Callbacks of the app's simple dialogs.
 */
public class DialogCallbacks {

    /** The two buttons of a ConfirmDialog. */
    public interface ButtonCallback {
        void onCancel();

        void onConfirm();
    }
}
