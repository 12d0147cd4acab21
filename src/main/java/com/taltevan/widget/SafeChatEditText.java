/*
 * A chat input field that keeps special tokens whole, tracks text length and limits, and sends the
 * text. In beforeTextChanged a TextWatcher records which extra ranges a deletion must also remove:
 * mentions with span data, copy-manager spans and tracked spans. onTextChanged deletes those
 * ranges and refreshes the foot bar, and afterTextChanged may open the @ picker. An
 * EmojiInputFilter enforces the emoji and length limits; pastes and successful sends adjust them
 * through showMaxCount, and the filter reports overflow back through the InputCallback methods.
 * The context must be a BaseActivity, and release unhooks the watcher and the callback.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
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
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.core.MainApp;
import com.taltevan.exceptiondata.SubmissionExceptionData;
import com.taltevan.misc.EmojiInputFilter;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.PmRequest;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.widget.bar.ChatBar;
import com.taltevan.widget.bar.SafeChatFootBar;

import im.taltevan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入面板的输入框
 * 响应键盘事件
 */
@SuppressLint("AppCompatCustomView")
public class SafeChatEditText extends BaseEditText implements EmojiInputFilter.InputCallback {
    private BaseActivity activity = null;
    /**
     * Server time in seconds of the last accepted send. sendMessage refuses a second send within
     * the same second, and send compares this value before and after the call to tell whether the
     * message went out.
     */
    private int lastSendTime = 0;
    /**
     * True when the text contains at least one non-whitespace character; hasInput returns it.
     */
    private boolean hasText = false;
    private SafeChatFootBar footBar = null;
    private boolean chatEnabled = true;
    /**
     * Per instance, so each field keeps its own limits. setup resets them to 50 and 1000, and
     * showMaxCount replaces them.
     */
    private int maxEmojiCount = 50; // 文字中表情数量的限制.
    private int maxTextLength = 1000; // 文字内容的总长度限制.
    /**
     * Compiled on first use by countEffectiveLength and reused afterwards.
     */
    private Pattern tagPattern = null;

    /**
     * Set through setNeedShowFaceToast and setNeedShowTextToast; checkAndToast shows the toasts
     * and clears the flags.
     */
    private boolean faceToastPending = false;
    private boolean textToastPending = false;
    /**
     * True only while checkAndToast runs; shouldShowToast returns it.
     */
    private boolean sending = false;
    private TextWatcher watcher;//输入框的监听
    /**
     * replacing, deleteRange, pendingRange, spanDeletePending, spanRange and spanText carry state
     * from beforeTextChanged to onTextChanged of the same edit. They also keep the follow-up
     * deletes from starting another round.
     */
    private boolean replacing = false;
    private int[] deleteRange = null;
    private CopyMgrHub copyManager = null;
    private int[] pendingRange = null;
    private RawMessage spanTracker = null;
    private boolean spanDeletePending = false;
    private int[] spanRange = null;
    private String spanText = null;
    /**
     * The line count of 2 or 3 at which the tool panel was last collapsed, so the panel collapses
     * only once for each new count.
     */
    private int lastLineCount = 0;
    /**
     * Effective length from countEffectiveLength, recomputed on every text change; send checks it
     * against the SMS limit.
     */
    private int smsTextLength = 0;
    /**
     * When set, the next afterTextChanged skips the @ check and clears this flag, so restoring a
     * draft that contains @ does not open the picker.
     */
    private boolean settingDraft = false;
    public void setIsSettingDraft(boolean is) {
        settingDraft = is;
    }
    public SafeChatEditText(Context context) {
        super(context);
        // Every constructor casts the context to BaseActivity, so any other context throws
        // ClassCastException.
        setup((BaseActivity) context);
    }

    public SafeChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup((BaseActivity) context);
    }
    public SafeChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup((BaseActivity) context);
    }

    private void setup(BaseActivity context) {
        activity = context;
        // spanTracker and copyManager come from the app-wide chat fragment and are shared with it;
        // this view registers itself as the tracker's callback.
        spanTracker = activity.getMainApp().getSafeChatFragment().getMessageProcessor();
        spanTracker.setCallback(this); // 通知输入更新等.
        hasText = false;
        copyManager = activity.getMainApp().getSafeChatFragment().getMsgCopyManager();
        watcher = new TextWatcher() {
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved so afterTextChanged can detect an edit that added exactly one character.
                lastText = s == null ? "" : s.toString();

                // While replacing is set, this change is the follow-up delete issued by
                // onTextChanged. The search is skipped and deleteRange cleared, so the nested
                // onTextChanged does not delete a second time.
                if ((count > 0) && (replacing == false)) {
                    deleteRange = findProtectedRange(s, start, start + count - 1);
                    if (deleteRange == null) {
                        replacing = false;
                    } else {
                        replacing = true;
                    }
                } else {
                    deleteRange = null;
                }
                if ((count > 0) && (pendingRange == null)) {
                    int[] range = new int[2];
                    range[0] = start;
                    range[1] = start + count - 1;

                    // range holds inclusive ends. If filterSpans returns the same bounds, no extra
                    // delete is needed.
                    pendingRange = copyManager.filterSpans(s, range);
                    if (range[0] == pendingRange[0] && range[1] == pendingRange[1]) {
                        pendingRange = null;
                    }
                } else {
                    pendingRange = null;
                }

                // spanText keeps the whole tracked span, end included, so onTextChanged can remove
                // its stored entry.
                if ((count > 0) && (spanDeletePending == false)) {
                    spanRange = spanTracker.findSpanRange(s, start, start + count - 1);
                    spanDeletePending = spanRange != null;
                    if (spanRange != null) {
                        spanText = s.subSequence(spanRange[0], spanRange[1] + 1).toString();
                    }
                } else {
                    spanRange = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) { // 有文字
                    hasText = true;
                } else { // 没有文字
                    hasText = false;
                }
                // footBar is used here without a null check, so setChatFootBar must be called
                // before the first edit.
                footBar.refreshInputButtons(); // 刷新发送按钮的显示状态

                smsTextLength = countEffectiveLength(getText().toString());
                footBar.updateLengthHint(smsTextLength);

                if ((before > 0) && (replacing == true) && (deleteRange != null)) {
                    TaltevanLog.debug("CCEditText onTextChanged delete , text:" + SafeChatEditText.this.getText() + ",textLength" + SafeChatEditText.this.getText().length() + ",start:" + deleteRange[0] + ",end:" + deleteRange[1]);
                    // Deletes the rest of a mention that the edit cut into, as computed by
                    // findProtectedRange, but only while the range still fits the current text.
                    // The delete runs this watcher again.
                    if(deleteRange[0] < SafeChatEditText.this.getText().length() && deleteRange[1] <= SafeChatEditText.this.getText().length()) {
                        try {
                            SafeChatEditText.this.getText().delete(deleteRange[0], deleteRange[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    replacing = false;
                    deleteRange = null;
                }
                //删除可替换的消息文本
                if((before > 0) && (spanDeletePending == true) && (spanRange != null)) {
                    //删除存储的替换文本内容
                    spanTracker.removeSpan(spanText);
                    // Removes the rest of the tracked span after its stored text is dropped; the
                    // nested watcher call clears spanRange, and it is reset here as well.
                    SafeChatEditText.this.getText().delete(spanRange[0], spanRange[1]);
                    spanDeletePending = false;
                    spanRange = null;
                }
                // Collapses the tool panel when the field reaches 2 or 3 lines, once for each new
                // count.
                if(getLineCount() <= 3 && getLineCount() > 1 && lastLineCount != getLineCount()) {
                    lastLineCount = getLineCount();
                    footBar.collapseToolPanel();
                }
                if ((before > 0) && (pendingRange != null)) {
                    SafeChatEditText.this.getText().delete(pendingRange[0], pendingRange[1]);
                    pendingRange = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while a draft is being set; the flag is reset at the end so that only
                // this one change is skipped.
                if (!settingDraft){
                    int start = getSelectionStart();
                    final String hashKey = activity.getMainApp().getSafeChatFragment().getChatHashKey();
                    // Opens the @ picker only in plain-text chats, only when exactly one character
                    // was added, and only when the character before the cursor is @. A pasted
                    // block, or an @ typed in SMS mode, does nothing here.
                    if(isPlainTextOnly(activity,hashKey) && lastText.length() + 1 == s.length()) {
                        if(start > 0 && start <= s.length() && s.charAt(start - 1) == '@') {
                            footBar.hideKeyboard();
                            footBar.resetMode();
                            StatsReporter.report(10208, 0);
                            ActivitySwitcher.openAtWithType(activity, hashKey, -1, true);
                        }
                    }
                }
                settingDraft = false;
            }

        };
        addTextChangedListener(watcher);

        // 设置输入内容的Filter.
        maxEmojiCount = 50;
        maxTextLength = 1000;
        // Both limits go back to their defaults and a fresh filter is installed; setFilters
        // replaces any filters set earlier.
        setFilters(new InputFilter[]{new EmojiInputFilter(activity, this, maxEmojiCount, maxTextLength)});
    }

    /**
     * Counts each token that matches the tag pattern as 4 characters and everything else by its
     * Java length. Example: two tokens plus 10 other characters give 2 * 4 + 10 = 18. replaceAll
     * strips the same expression, leaving only the other characters to count.
     */
    private int countEffectiveLength(String text) {
        if (tagPattern == null) {
            tagPattern = Pattern.compile(
                    "(\\[\u5f15\u7528\uff1a[^\\]]+?\\])|(\\[\u540d\u7247[^\\]]+?\\])|(\\[\u56fe\u7247[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)",
                    Pattern.CASE_INSENSITIVE);
        }

        int count = 0;

        final Matcher matcher = tagPattern.matcher(text);
        while (matcher.find()) {
            count += 1;
        }

        int total = count * 4;

        String replaced = text.replaceAll(
                "(\\[\u5f15\u7528\uff1a[^\\]]+?\\])|(\\[\u540d\u7247[^\\]]+?\\])|(\\[\u56fe\u7247[^\\]]+?\\])|(@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@)", "");
        total += replaced.length();
        return total;
    }

    /**
     * 因为需要支持emoji的删除,所以需要自己实现同时对
     * [引用:128653#xxx#!][1563587459999_29029.jpeg][128652#9033b0fbbdb14893a_raw.jpg]
     * 进行删除.但是对于名片等的消息,不应该进行删除.所以特殊对引用 视频,名片 图片 语音 进行处理
     * 1.判断是否被删除范围包含,区分引用.视频,名片,图片
     * 2.同时根据matcher的rang来调整删除的范围,在上面三个都没有包含在删除范围内时正常返回.
     */
    private int[] findProtectedRange(CharSequence buf, int start, int end) {
        // Widens a deletion of [start, end] (both inclusive) to cover whole mentions that have
        // span data, and returns what must still be deleted from the text after the edit, as
        // [from, exclusive end). Example: a mention at 10..19 (m.end() 20) and a backspace at 19
        // give needStart 10, needEnd 20 and the range [10, 19), which removes what is left of it.
        // Deleting exactly 10..19 returns null, as does a deletion that touches no such mention.
        Matcher m = Pattern.compile(AtMentionViewData.MENTION_PATTERN, Pattern.CASE_INSENSITIVE).matcher(buf);

        int needStart = -1;
        int needEnd = -1;
        boolean hasStart = false;
        boolean hasEnd = false;
        while (m.find()) {
            String item = m.group();

            int s = m.start();
            int e = m.end();

            Builder m1 = findSpanData(item);
            if (m1 != null) {
                // Only the first match that contains start and the first that contains end are
                // used; needEnd takes the exclusive match end.
                if ((hasStart == false) && (start >= s) && (start < e)) {
                    needStart = s;
                    hasStart = true;
                }

                if ((hasEnd == false) && (end >= s) && (end < e)) {
                    hasEnd = true;
                    needEnd = e;
                }
            }
        }

        if (hasStart == false) {
            needStart = start;
        }

        if (hasEnd == false) {
            needEnd = end;
        }

        if ((hasStart == false) && (hasEnd == false)) { // 被删除的部分不需要调整
            return null;
        }

        if ((needStart == start) && (needEnd == end + 1)) { // 被删除区域正好是需要调整的区域,
            return null;
        }

        // 正常需要调整的情况,调整end值,调整后,end一定>= start,所以取出下面值没有问题
        int[] range = new int[2];
        range[0] = needStart;
        range[1] = needEnd - (end - start + 1); // 减少被删除区域的长度.

        if ((range[0] >= range[1]) || (range[1] <= 0)) { // 数值不正确,不能调整.这样就有可能导致删除的字符不对，但是应该不会发生.
            return null;
        }

        return range;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                // The clipboard text may be null, in which case it is counted as empty.
                CharSequence text = getPasteText();
                if (copyManager != null) {

                    BaseCopyMgr.CopyCount data = copyManager.buildCopyData(getText().toString());
                    BaseCopyMgr.CopyCount addedData = copyManager.buildCopyData(text == null ? "" : text.toString());

                    BaseCopyMgr.CopyCount result = new BaseCopyMgr.CopyCount();
                    result.add(data);
                    result.add(addedData);
					
					if (result.charLength != 0) { //没有内容时不检查
                        //仅在添加有@的时候给提示
                        if (addedData.atCount > 0 && result.atCount + data.faceCount > 50) {
									// Returning false before super means the clipboard content is
									// not inserted.
									activity.showToast(activity.getString2(R.string.pass_input_limit));
                            return false;
                        }
                        //检查限制
                        checkLimit(result);
                    }
                }

                setFocusableInTouchMode(true);
                requestFocus();

                // The limits were raised before super performs the paste, so the new filter checks
                // the pasted text; checkAndToast then reports any overflow the filter flagged.
                boolean ret = super.onTextContextMenuItem(id);
                checkAndToast();
                return ret;
        }
        return super.onTextContextMenuItem(id);
    }

	/**
	 * A null result means the current text is counted. The emoji limit is 50 minus the @ count,
	 * and the text limit is the counted characters plus 1000; atCount 3 with charLength 200 gives
	 * showMaxCount(47, 1200).
	 */
	public void checkLimit(BaseCopyMgr.CopyCount result) {
		if (result == null) {
			String text = getText().toString();
			result = copyManager.buildCopyData(text);
		}

		int totalCharLimit = result.charLength + 1000;

		showMaxCount(50 - result.atCount, totalCharLimit);
	}

	private CharSequence getPasteText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence paste = clipboard.getText();
        return paste;
    }

    /**
     * 发消息
     */
	@Override
	public void send(boolean sms) {
		// Example: an smsTextLength of 520 is refused, and the toast shows the excess of 20.
		if (sms && smsTextLength > 500) {
			activity.showToast(activity.getString2(R.string.toast_sms_text_max) + (smsTextLength - 500) + activity.getString2(R.string.max_word));
    	} else {
			final SafeChatFragment chatFrag = activity.getMainApp().getSafeChatFragment();
			final String chatId = chatFrag.getChatHashKey();
            // Without a usable public key for this chat, an open-chat request is registered and
            // nothing is sent; the text stays in the field.
            if (!chatFrag.isPublicKeyOk(chatId)) {
                PmRequest request = PmRequest.createOpenChat(chatId, false);
                activity.registerProcessMessage(request);
                activity.showToast(chatFrag.getPublicKeyError(chatId));
                TaltevanLog.error("SafeChat sendText deviceId or chatPubKey is null");
            }
            else {
                String text = getText().toString();

                text = MainApp.getInstance().getChatMsgManager().encodeText(text);

                int previousSendTime = lastSendTime;
                sendMessage(sms, text);
                // sendMessage advances lastSendTime only when it actually sends, so the field is
                // cleared and the limits reset to 50 and 1000 only in that case.
                if (lastSendTime > previousSendTime) {
                    setText("");
                    showMaxCount(50, 1000);
                }
            }
        }
    }

    private void sendMessage(boolean sms, String text) {
        // If server time went backwards, lastSendTime is pulled back to it, the difference becomes
        // 0 and this send is refused. Example: with the last send at 100, a send at 100 is refused
        // and one at 101 goes out.
        int currTime = TimeUtil.getServerSeconds();
		if (currTime < lastSendTime) {
			lastSendTime = currTime;
		}
        if (currTime - lastSendTime < 1) {
            activity.showToast(activity.getString2(R.string.please_slow_send_speed));
        } else {
            lastSendTime = currTime;
			if (sms) {
				activity.getMainApp().getSafeChatFragment().sendVoiceMessage(activity, smsTextLength, text);
			} else {
				activity.getMainApp().getSafeChatFragment().sendText(activity, text);
			}
		}
	}

    /**
     * 按下 DELETE 键的事件
     */
    @Override
    public void deleteLastChar() {
        // Only a key-down for DEL is dispatched; it passes through the same watcher as a typed
        // backspace.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        dispatchKeyEvent(keyEvent);
    }

    /**
     * 检查表情和文字数量, 超出限制时提示
     */
    private void checkAndToast() {
        // sending is true only while applyFaces runs, so through shouldShowToast the filter
        // callbacks can mark pending toasts during that window.
        sending = true;
        String tempStr = getEditableText().toString();
        // 检查并显示对应的黄色提示.
        try {
            // A failure in applyFaces is reported along with the text from before the call, and
            // the toasts below still run.
            copyManager.getFaceCopyMgr().applyFaces(this, activity);
        } catch (Exception e) {
            e.printStackTrace();
            String data = "msg exception\ncrash info:" + e.getMessage() + "\n";
            data += "original msg :" + tempStr;
            SubmissionExceptionData exceptionData = new SubmissionExceptionData();
            exceptionData.setExtraData(data);
            exceptionData.sendBGExceptionData(activity);

        }

        String toastText = activity.getString(R.string.type_max_num) + "500" + activity.getString(R.string.max_word);
        String toastFace = activity.getString(R.string.type_max_num) + "50" + activity.getString(R.string.max_face);

        // When both flags are pending they produce one combined toast; each flag is cleared once
        // its toast has been shown.
        if (faceToastPending) {
            if (textToastPending) {
                activity.showToast(toastText + "\n" + toastFace);
                setNeedShowFaceToast(false);
                setNeedShowTextToast(false);
            } else {
                activity.showToast(toastFace);
                setNeedShowFaceToast(false);
            }
        } else if (textToastPending) {
            activity.showToast(toastText);
            setNeedShowTextToast(false);
        }

        sending = false;
    }

    @Override
    public boolean hasInput() {
        return hasText;
    }

    /**
     * 更新主窗口的指针
     */
    @Override
    public void setChatFootBar(ChatBar footBar) {
        this.footBar = (SafeChatFootBar) footBar;
    }

    /**
     * 设置是否允许输入
     */
    public void setChatAble(boolean enable) {
        if (enable != chatEnabled) {
            chatEnabled = enable;
            if (chatEnabled) {
                // TYPE_NULL turns off soft keyboard input; the input type changes only when the
                // flag actually changes.
                setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                setInputType(InputType.TYPE_NULL);
            }
        }
    }

    @Override
    public void setNeedShowFaceToast(boolean v) {
        faceToastPending = v;
    }

    @Override
    public void setNeedShowTextToast(boolean v) {
        textToastPending = v;
    }

    @Override
    public boolean shouldShowToast() {
        return sending;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 调整区域到合法位置,即非被替换形式的区域
        int[] range = null;

        // spanTracker is null before setup and after release, and then the raw selection is passed
        // on; a null from adjustSelection also keeps the raw selection.
        if (spanTracker != null) {
            range = spanTracker.adjustSelection(new int[]{selStart, selEnd});
        }

        if (range != null) {
            super.onSelectionChanged(range[0], range[1]);
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    public Builder findSpanData(String item) {
        // findProtectedRange treats a null result as an ordinary mention, which may then be partly
        // deleted.
        return activity.getMainApp().getSafeChatFragment().getSpanData(item);
    }

    /**
     * 根据当前的文本中表情等内容,计算什么时候需要提示用户,过多的表情.
     * {@link InputFilter}
     */
    @Override
    public void showMaxCount(int emojiLimit, int textLimit) {
        TaltevanLog.info("CCEditText, updateNewFilter, maxEmo=" + emojiLimit + ", maxText=" + textLimit);

        // A new filter is built only when a limit changes, so repeated calls with the same values
        // keep the current filter.
        if (emojiLimit != maxEmojiCount || textLimit != maxTextLength) {
            maxEmojiCount = emojiLimit;
            maxTextLength = textLimit;
            EmojiInputFilter newFilter = new EmojiInputFilter(activity, this, maxEmojiCount, maxTextLength);
            setFilters(new InputFilter[]{newFilter});
        }
    }

    public int getTextLenIfSmsMode(){
        return smsTextLength;
    }

    @Override
    public void release() {
        // Drops the references and unhooks the watcher and the span-tracker callback; the chat
        // fragment's objects are left in place.
        activity = null;
        footBar = null;
        pendingRange = null;

        removeTextChangedListener(watcher);
        watcher = null;

        if (spanTracker != null) {
            spanTracker.setCallback((EmojiInputFilter.InputCallback)null);
        }
        spanTracker = null;
    }

    /**
     * 返回true,表示不是短信模式,即纯文本,否则false,表示为短信模式
     * 短信模式下, @不跳转等等.
     */
    public static boolean isPlainTextOnly(@NonNull BaseActivity activity, @Nullable String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            // 总的纯文本的标记,必要时修改.
            final int plainTextFlag = 1;

            // Only the first flag parsed from the chat id decides: mode 1 means plain text, while
            // any other value or an empty id means SMS mode.
            int[] flags = HashKeys.parse(chatId);
            final int mode            = flags[0];

            switch (mode) {
                case plainTextFlag:
                    return true;
            }
        }

        return false;
    }
}
