package com.taltevan.widget.dialog;

import android.content.Context;

/**
 * The dialog of the app tab's banner boards. The app tab keeps a field of this type and shows
 * nothing through it, so it is a plain dialog.
 */
public class BoardDialog extends android.app.Dialog {

    public BoardDialog(Context context) {
        super(context);
    }
}
