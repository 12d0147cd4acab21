package com.taltevan.misc.helper;

/**
 * The clipboard ClipboardHelper under another package.
 */
public class ClipboardHelper extends com.taltevan.misc.clipboard.ClipboardHelper {
}
