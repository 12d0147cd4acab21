package com.taltevan.widget.bar;

import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.BaseView;
import com.taltevan.widget.BaseEditText;

/**
 * A chat screen's input bar (ChatFootBar, SafeChatFootBar) as its editors see it.
 */
public interface ChatBar {
    /** Told when the keyboard opens or closes, with the height it takes. */
    interface ResizeCallback {
        void onResize(boolean keyboardShown, int height);
    }

    /** A panel laid over the bar (such as the full-window editor) that takes its events. */
    interface AttachedPanel extends ResizeCallback {
        void onAtAttachment(ProcessMessage pm);
    }

    /** Sends what the editor holds. */
    void onSendClick();

    /** The chat screen's view. */
    BaseView getChatView();

    BaseEditText getEditText();
}
