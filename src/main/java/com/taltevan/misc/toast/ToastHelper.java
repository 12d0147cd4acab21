package com.taltevan.misc.toast;

/**
 * The clipboard ClipboardHelper (toasts) under another name.
 */
public class ToastHelper extends com.taltevan.misc.clipboard.ClipboardHelper {
}
