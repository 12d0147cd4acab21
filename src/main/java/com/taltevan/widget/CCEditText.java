/*
 * A chat input box that keeps multi-character tokens whole when they are deleted, tracks a
 * weighted text length for SMS mode, and sends the text. The TextWatcher works in two steps.
 * beforeTextChanged records how far a deletion must be extended, using findEmojiRange,
 * copyManager.filterSpans and msgSpanHelper.findSpanRange. onTextChanged then deletes those
 * leftovers and refreshes the foot bar, length and typing status. Pasting goes through
 * onTextContextMenuItem, which checks the combined limits and rebuilds the EmojiInputFilter
 * through showMaxCount before the paste lands. setChatFootBar must be called before the first text
 * change, because the watcher uses footBar without a null check.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.taltevan.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.taltevan.chatMsg.RawMessage;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.core.MainApp;
import com.taltevan.exceptiondata.SubmissionExceptionData;
import com.taltevan.misc.EmojiInputFilter;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.widget.bar.ChatBar;
import com.taltevan.widget.bar.ChatFootBar;

import im.taltevan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customized EditText, wrapping typing operations,
 * something like customized text edit menu, sending messages...
 *
 */
@SuppressLint("AppCompatCustomView")
public class CCEditText extends BaseEditText implements EmojiInputFilter.InputCallback {
    /**
     * Per instance, so each field keeps its own limits. init resets them to 50 and 8000, and
     * showMaxCount compares against these values.
     */
    private int maxEmoCount = 50;
    private int maxTextCount = 8000;
    private BaseActivity activity = null;
    /**
     * Server seconds of the last accepted send; send compares it before and after sendMessage to
     * learn whether a message actually went out.
     */
    private int lastSendTime = 0;
    private boolean hasText = false;
    private ChatFootBar footBar = null;
    private boolean chatAble = true;
    private Pattern emojiPattern = null;
    private boolean needShowFaceToast = false;
    private boolean needShowTextToast = false;
    /**
     * True only while showLengthToast is applying faces; shouldShowToast hands this to the input
     * filter callback.
     */
    private boolean processing = false;
    /**
     * Set in beforeTextChanged and used once by the following onTextChanged; the range is
     * end-exclusive and given in post-deletion indexes.
     */
    private boolean pendingDelete = false;
    private int[] pendingDeleteRange = null;
    private CopyMgrHub copyManager = null;
    /**
     * Extra range to remove after a deletion, as computed by copyManager; null when the deletion
     * needs no extension.
     */
    private int[] pendingCopyRange = null;
    private RawMessage msgSpanHelper = null;
    /**
     * The span text is captured before deletion, so removeSpan can still find the span entry after
     * its characters are gone.
     */
    private boolean pendingSpanDelete = false;
    private int[] pendingSpanRange = null;
    private String pendingSpanText = null;
    private int lastLineCount = 0;
    /**
     * Weighted length from countEffectiveLength, refreshed on every change; send checks it against
     * the 500 limit in SMS mode.
     */
    private int textLenSms = 0;

    private TextWatcher textWatcher;

    /**
     * When true, the next afterTextChanged skips the '@' check; that callback then always clears
     * the flag, so it affects one change only.
     */
    private boolean settingDraft = false;

    public void setIsSettingDraft(boolean isSettingDraft) {
        this.settingDraft = isSettingDraft;
    }

    public CCEditText(Context context) {
        super(context);
        // The context must be a BaseActivity, or the cast throws; the same holds for every
        // constructor.
        init((BaseActivity) context);
    }

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((BaseActivity) context);
    }

    public CCEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init((BaseActivity) context);
    }

    private void init(BaseActivity activity) {
        this.activity = activity;

        msgSpanHelper = this.activity.getMainApp().getChatMsgManager().getMsgParser();
        // The parser gets this view as its InputCallback; release clears the callback again.
        msgSpanHelper.setCallback(this);
        hasText = false;
        copyManager = this.activity.getMainApp().getChatMsgManager().getCopyMgr();

        textWatcher = new TextWatcher() {
            // Text as it was before the current change; afterTextChanged uses it to see whether
            // exactly one character was added.
            String lastText = "";
            @Override
            public void afterTextChanged(Editable s) {
                if(!settingDraft) {
                    int selectionEndPos = getSelectionStart();
                    String chatKey = CCEditText.this.activity.getMainApp().getChatMsgManager().getHashKey();
                    if (canMention(chatKey)
                            && lastText.length() + 1 == s.length() && selectionEndPos > 0 && selectionEndPos <= s.length() && s.charAt(selectionEndPos - 1) == '@') {
                        footBar.hideKeyboard();
                        footBar.hideFastPhoto();
                        StatsReporter.report(10208, 0);
                        ActivitySwitcher.openAtWithType(CCEditText.this.activity, chatKey, -1, true);
                    }
                }
                settingDraft = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s == null ? "" : s.toString();

                // When a pending range is applied in onTextChanged, getText().delete calls this
                // watcher again while pendingDelete is still true. The else branch then clears the
                // range instead of computing a new one, so the nested onTextChanged skips the
                // delete.
                if (count > 0 && !pendingDelete) {
                    // check if need handle pending delete range
                    pendingDeleteRange = findEmojiRange(s, start, start + count - 1);
                    if (pendingDeleteRange == null)
                        pendingDelete = false;
                    else
                        pendingDelete = true;
                } else {
                    pendingDeleteRange = null;
                }

                if (count > 0 && pendingCopyRange == null) {
                    // An inclusive range of the characters about to be removed; filterSpans
                    // returns an extended range, and an unchanged range means nothing extra to
                    // delete.
                    int[] sourceRange = new int[]{start, start + count - 1};
                    pendingCopyRange = copyManager.filterSpans(s, sourceRange);
                    if (sourceRange[0] == pendingCopyRange[0] && sourceRange[1] == pendingCopyRange[1])
                        pendingCopyRange = null;
                } else {
                    pendingCopyRange = null;
                }
                if (count > 0 && !pendingSpanDelete) {
                    // Like the emoji range, the nested call from the delete at onTextChanged finds
                    // pendingSpanDelete still true and only clears the range.
                    pendingSpanRange = msgSpanHelper.findSpanRange(s, start, start + count - 1);
                    pendingSpanDelete = pendingSpanRange != null;
                    if (pendingSpanRange != null) {
                        pendingSpanText = s.subSequence(pendingSpanRange[0], pendingSpanRange[1] + 1).toString();
                    }
                } else {
                    pendingSpanRange = null;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty for hasInput.
                if (s != null && s.toString().trim().length() > 0) {
                    hasText = true;
                } else {
                    hasText = false;
                }
                footBar.refreshCurrentMode();
                // The length is counted on the whole current text, not only on the changed part.
                textLenSms = countEffectiveLength(getText().toString());
                footBar.updateSmsCount(textLenSms);

                if (before > 0 && pendingDelete) {
                    if (pendingDeleteRange != null) {
                        TaltevanLog.debug("CCEditText onTextChanged delete , text:" + getText() + ",textLength" + getText().length() + ",start:" + pendingDeleteRange[0] + ",end:" + pendingDeleteRange[1]);
                        // delete pending emoji range
                        if (pendingDeleteRange[0] < getText().length() && pendingDeleteRange[1] <= getText().length()) {
                            try {
                                getText().delete(pendingDeleteRange[0], pendingDeleteRange[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // deleting pending message sticker range finished
                        pendingDelete = false;
                        pendingDeleteRange = null;
                    }
                }
                if (before > 0 && pendingSpanDelete) {
                    if (pendingSpanRange != null) {
                        msgSpanHelper.removeSpan(pendingSpanText);
                        getText().delete(pendingSpanRange[0], pendingSpanRange[1]);
                        pendingSpanDelete = false;
                        pendingSpanRange = null;
                    }
                }
                // The panel is scrolled only when the line count changes while the text has two or
                // three lines.
                if (getLineCount() <= 3 && getLineCount() > 1) {
                    if (lastLineCount != getLineCount()) {
                        lastLineCount = getLineCount();
                        footBar.scrollPanelToTop();
                    }
                }
                if (before > 0 && pendingCopyRange != null) {
                    getText().delete(pendingCopyRange[0], pendingCopyRange[1]);
                    pendingCopyRange = null;
                }
                // Runs on every change, including nested ones caused by the pending deletes above.
                sendTypingStatus();
            }
        };
        addTextChangedListener(textWatcher);

        maxEmoCount = 50;
        maxTextCount = 8000;
        setFilters(new InputFilter[]{new EmojiInputFilter(this.activity, this, maxEmoCount, maxTextCount)});
    }

    private void sendTypingStatus() {
        // Fires each time the length is a positive multiple of 20: at lengths 20 and 40 it fires,
        // but not at 0 or 21.
        if (getText().length() > 0 && getText().length() % 20 == 0) {
            ProcessMessage msg = ProcessMessage.create(82);
            msg.setHashKey(activity.getMainApp().getChatMsgManager().getHashKey());
            activity.registerProcessMessage(msg);
        }
    }

    /**
     * Each match of the four token forms counts 4, and every other character counts 1. For
     * example, "hi" plus one matching bracket token gives 2 + 4 = 6.
     */
    private int countEffectiveLength(String str) {
        // The pattern is compiled once and cached; the replaceAll below compiles the same
        // expression again on each call.
        if (emojiPattern == null) {
            emojiPattern = Pattern.compile("(\\[引用：[^\\]]+?\\])|(\\[名片[^\\]]+?\\])|(\\[图片[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)",
                    Pattern.CASE_INSENSITIVE);
        }
        int delta = 0;
        Matcher matcher = emojiPattern.matcher(str);
        while (matcher.find()) delta++;
        delta *= 4;
        str = str.replaceAll("(\\[引用：[^\\]]+?\\])|(\\[名片[^\\]]+?\\])|(\\[图片[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)", "");
        return str.length() + delta;
    }

    /**
     * find message data item span(sticker, at, etc.), if start / end in it, extend range to match it
     *
     * @param query where to start query
     * @param start start index of query, we delete text begin at this index
     * @param end   end index of query, we delete text end at this index
     * @return actual delete range, [startIndex, endIndex]
     */
    private int[] findEmojiRange(CharSequence query, int start, int end) {
        String pattern = AtMentionViewData.MENTION_PATTERN;
        // Compiled on every call. Only matches that have span data from findSpanData can extend
        // the range.
        Pattern mentionPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = mentionPattern.matcher(query);
        int finalStart = -1, finalEnd = -1;
        boolean startFound = false, endFound = false;
        while (matcher.find()) {
            String hashKey = matcher.group();
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            Builder spanData = findSpanData(hashKey);
            if (spanData != null) {
                if (!startFound) {
                    // Only the first match containing start, and the first containing end, is
                    // used; later matches cannot move them.
                    if (start >= matchStart && start < matchEnd) {
                        finalStart = matchStart;
                        startFound = true;
                    }
                }
                if (!endFound) {
                    if (end >= matchStart && end < matchEnd) {
                        finalEnd = matchEnd;
                        endFound = true;
                    }
                }
            }
        }
        if (!startFound)
            finalStart = start;
        if (!endFound)
            finalEnd = end;
        int[] finalResult;
        if (!startFound && !endFound) {
            finalResult = null;
        } else if (finalStart == start && finalEnd == end + 1) {
            finalResult = null;
        } else {
            // The end is moved back by the number of deleted characters, so the range fits the
            // text after deletion. Example: a token at 2..9 (matchEnd 10) with one character
            // deleted at 9 gives [2, 10 - 1] = [2, 9], which removes the 7 characters left of that
            // token.
            finalResult = new int[]{finalStart, finalEnd - (end - start + 1)};
            // Empty, reversed or non-positive ranges are dropped as null.
            if (finalResult[0] >= finalResult[1] || finalResult[1] <= 0) {
                finalResult = null;
            }
        }
        return finalResult;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        switch (id) {
            case android.R.id.paste: {
                CharSequence text = getPasteText();
                if (copyManager != null) {
                    // The counts for the current text and the clipboard text are added together,
                    // so the limits cover the text as it will be after the paste.
                    BaseCopyMgr.CopyCount currentCopy = copyManager.buildCopyData(getText().toString());
                    BaseCopyMgr.CopyCount pastedData = copyManager.buildCopyData(text == null ? "" : text.toString());
                    BaseCopyMgr.CopyCount totalData = new BaseCopyMgr.CopyCount();
                    totalData.add(currentCopy);
                    totalData.add(pastedData);
                    if (totalData.charLength != 0) {
                        // When the paste adds mentions and the mentions plus current faces go
                        // above 50, a toast is shown and super is not called, so nothing is
                        // pasted.
                        if (pastedData.atCount > 0 && totalData.atCount + currentCopy.faceCount > 50) {
                            activity.showToast(activity.getString2(R.string.pass_input_limit));
                            consumed = false;
                            break;
                        }
                        // The limits are raised through showMaxCount before super inserts the
                        // text, so the filter judges the paste against the new limits.
                        applyCopyData(totalData);
                    }
                }
                setFocusableInTouchMode(true);
                requestFocus();
                consumed = super.onTextContextMenuItem(id);
                // After the paste, faces are applied and any limit toasts that the filter flagged
                // are shown.
                showLengthToast();
            }
            break;
            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }
        return consumed;
    }

    public void applyCopyData(BaseCopyMgr.CopyCount copyData) {
        if (copyData == null) {
            String content = getText().toString();
            copyData = copyManager.buildCopyData(content);
        }
        // Example: copyData.charLength 100 gives a text limit of 8100, and atCount 3 gives a face
        // limit of 47.
        int textLeft = copyData.charLength + 8000;
        int emojiLeft = 50 - copyData.atCount;
        showMaxCount(emojiLeft, textLeft);
    }

    private CharSequence getPasteText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText();
    }

    @Override
    public void send(boolean sms) {
        // Over 500 in SMS mode, the toast shows the excess; for example, 520 shows 20, and nothing
        // is sent.
        if (sms && textLenSms > 500) {
            activity.showToast(activity.getString2(R.string.toast_sms_text_max) + (textLenSms - 500) + activity.getString2(R.string.max_word));
            return;
        }
        int previousSendTime = lastSendTime;
        sendMessage(sms, MainApp.getInstance().getChatMsgManager().encodeText(getText().toString()));
        // lastSendTime grows only when sendMessage accepts the send, so a rate-limited attempt
        // keeps the text and the current limits.
        if (lastSendTime > previousSendTime) {
            setText("");
            showMaxCount(50, 8000);
        }
    }

    private void sendMessage(boolean sms, String content) {
        int nowTime = TimeUtil.getServerSeconds();
        // If the server clock went back, lastSendTime is pulled down so the check below does not
        // block sending for a long time.
        if (nowTime < lastSendTime)
            lastSendTime = nowTime;
        // Sends within the same second are refused. With lastSendTime 100, a send at 100 gets the
        // toast and a send at 101 goes out.
        if (nowTime - lastSendTime < 1) {
            activity.showToast(activity.getString2(R.string.please_slow_send_speed));
        } else {
            lastSendTime = nowTime;
            if (sms)
                activity.getMainApp().getChatMsgManager().sendSmsMsg(activity, textLenSms, content);
            else
                activity.getMainApp().getChatMsgManager().sendText(activity, content);
        }
    }

    @Override
    public void deleteLastChar() {
        // Only a key-down event is sent; the delete key acts on it like a normal backspace.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        dispatchKeyEvent(event);
    }

    private void showLengthToast() {
        // While processing is true, shouldShowToast returns true, so filter callbacks raised
        // during applyFaces can set the toast flags read below.
        processing = true;
        String message = getEditableText().toString();
        try {
            copyManager.getFaceCopyMgr().applyFaces(this, activity);
        } catch (Exception e) {
            e.printStackTrace();
            // The text saved before applyFaces is added to the report, so the report shows the
            // input that failed.
            String error = "msg exception\n";
            error += "crash info:" + e.getMessage() + "\n";
            error += "original msg :" + message;
            SubmissionExceptionData crashData = new SubmissionExceptionData();
            crashData.setExtraData(error);
            crashData.sendBGExceptionData(activity);
        }

        String toastText = activity.getString(R.string.type_max_num) + "4000" + activity.getString(R.string.max_word);
        String toastEmo = activity.getString(R.string.type_max_num) + "50" + activity.getString(R.string.max_face);

        // deal with toast
        if (needShowFaceToast) { // if need to show face toast
            // Both flags are cleared once their toast is shown, so each limit toast appears once
            // per flag set.
            if (needShowTextToast) {
                // if need to show text toast, show both of them
                activity.showToast(toastText + "\n" + toastEmo);
                setNeedShowFaceToast(false);
                setNeedShowTextToast(false);
            } else {
                activity.showToast(toastEmo);
                setNeedShowFaceToast(false);
            }
        } else if (needShowTextToast) { // if need to show text toast
            activity.showToast(toastText);
            setNeedShowTextToast(false);
        }
        processing = false;
    }

    @Override
    public boolean hasInput() {
        return hasText;
    }

    @Override
    public void setChatFootBar(ChatBar chatFootBar) {
        footBar = (ChatFootBar) chatFootBar;
    }

    public void setChatAble(boolean chatAble) {
        // Only an actual change switches the input type; TYPE_NULL turns off text input from the
        // soft keyboard.
        if (chatAble != this.chatAble) {
            this.chatAble = chatAble;
            if (this.chatAble) {
                setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                setInputType(InputType.TYPE_NULL);
            }
        }
    }

    @Override
    public void setNeedShowFaceToast(boolean needShowFaceToast) {
        this.needShowFaceToast = needShowFaceToast;
    }

    @Override
    public void setNeedShowTextToast(boolean needShowTextToast) {
        this.needShowTextToast = needShowTextToast;
    }

    @Override
    public boolean shouldShowToast() {
        return processing;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (msgSpanHelper != null) {
            // adjustSelection may return a moved range. Only the notification passed to super uses
            // it; the editor's real selection is not changed here.
            int[] result = msgSpanHelper.adjustSelection(new int[]{selStart, selEnd});
            if (result != null) {
                super.onSelectionChanged(result[0], result[1]);
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public Builder findSpanData(String hashKey) {
        return activity.getMainApp().getChatMsgManager().getSpanData(hashKey);
    }

    @Override
    public void showMaxCount(int emoj, int text) {
        TaltevanLog.info("CCEditText, updateNewFilter, maxEmo=" + emoj + ", maxText=" + text);
        // The filter is rebuilt only when a limit differs from this field's current values.
        if (emoj != maxEmoCount || text != maxTextCount) {
            maxEmoCount = emoj;
            maxTextCount = text;
            setFilters(new InputFilter[]{new EmojiInputFilter(activity, this, maxEmoCount, maxTextCount)});
        }
    }

    public int getTextLenIfSmsMode() {
        return textLenSms;
    }

    @Override
    public void release() {
        // The watcher is removed here, so later edits no longer reach the nulled fields. Paste and
        // send still need activity and must not be used after release.
        activity = null;
        footBar = null;
        pendingCopyRange = null;
        this.removeTextChangedListener(textWatcher);
        textWatcher = null;
        if (msgSpanHelper != null) {
            msgSpanHelper.setCallback((EmojiInputFilter.InputCallback) null);
        }
        msgSpanHelper = null;
    }

    public boolean canMention(@Nullable String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(key))
            switch (HashKeys.parse(key)[0]) {
                case 1:
                    result = footBar != null ? footBar.isInputEnabled() : false;
                    break;
                case 8:
                    result = true;
                    break;
            }
        return result;
    }
}
