package com.taltevan.chatMsg;

import android.widget.TextView;

import com.taltevan.core.MainApp;
import com.taltevan.misc.EmojiInputFilter;
import com.taltevan.viewData.AtMentionViewData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the mention tokens of a chat editor whole: an edit that touches a token covers all of
 * it, the caret never stops inside one, and a removed token is forgotten. It also prepares the
 * editor text for sending.
 */
public class RawMessage {
    private static final Pattern MENTION = Pattern.compile(AtMentionViewData.MENTION_PATTERN);

    private final MainApp app;
    private EmojiInputFilter.InputCallback callback = null;

    public RawMessage(MainApp app) {
        this.app = app;
    }

    /** The editor whose text is watched; null detaches it. */
    public void setCallback(EmojiInputFilter.InputCallback callback) {
        this.callback = callback;
    }

    /**
     * The range [first, last] (both inclusive) of the token that the inclusive range start..end
     * touches without covering all of it (the rest of it goes too), or null when it touches none
     * or takes whole tokens only.
     */
    public int[] findSpanRange(CharSequence text, int start, int end) {
        if (text == null) {
            return null;
        }
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            if (start < m.end() && end >= m.start() && (start > m.start() || end < m.end() - 1)) {
                return new int[]{m.start(), m.end() - 1};
            }
        }
        return null;
    }

    /** Forgets the span data of a token that was deleted from the editor. */
    public void removeSpan(String token) {
        if (app.getChatMsgManager() != null) {
            app.getChatMsgManager().removeSpanData(token);
        }
        if (app.getSafeChatFragment() != null) {
            app.getSafeChatFragment().removeSpanData(token);
        }
    }

    /**
     * Moves a selection bound that falls inside a token to the token's end; null when nothing
     * moves.
     */
    public int[] adjustSelection(int[] selection) {
        if (!(callback instanceof TextView) || selection == null || selection.length < 2) {
            return null;
        }
        return moveOutOfTokens(((TextView) callback).getText(), selection);
    }

    /**
     * The last step of the copy filters for an edit of text (CopyMgrHub.filterSpans: a range to
     * delete after the edit, unchanged when there is none): the range comes back as it is, since
     * the editor takes mention tokens whole itself (findSpanRange).
     */
    public int[] adjustSelection(CharSequence text, int[] selection) {
        return selection;
    }

    private int[] moveOutOfTokens(CharSequence text, int[] selection) {
        Matcher m = MENTION.matcher(text);
        int[] result = null;
        while (m.find()) {
            for (int i = 0; i < 2; i++) {
                int bound = (result == null ? selection : result)[i];
                if (bound > m.start() && bound < m.end()) {
                    if (result == null) {
                        result = selection.clone();
                    }
                    result[i] = m.end();
                }
            }
        }
        return result;
    }

    /** The text without its copied parts, faces and emoticons: what counts toward the length limit. */
    public String hashText(String text) {
        return app.getChatMsgManager().getCopyMgr().encodeCopyText(text);
    }

    /** The copied parts, faces and emoticons of text in order (ChatMsgIndex: start, end, kind). */
    public List<ChatMsgIndex> getChatIndexes(CharSequence text) {
        return app.getChatMsgManager().getCopyMgr().findSpans(text);
    }

    /** The text to send: line ends become "\n" and tabs spaces, as the parsers show them. */
    public String encode(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').replace('\t', ' ');
    }
}
