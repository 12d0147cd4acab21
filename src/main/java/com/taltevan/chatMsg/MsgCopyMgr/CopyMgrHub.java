/*
 * Gathers six per-kind copy managers (quote, name card, group name card, image, emoticon, face)
 * and runs one step over each in a fixed order, feeding one manager's output string or selection
 * into the next. These chains cover selection adjustment, copy counting, tag packing and
 * stripping, span finding, and the save, load and release calls. findSpans merges all managers'
 * matches into one sorted list with no overlaps. applySpans and applyEditTextSpans put face spans
 * back onto text, and the static makeTag and dispatchTag build and route "type&params" tags.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgIndex;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.EmoticonCopyMgr;
import com.taltevan.chatMsg.ImgCopyMgr;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.chatMsg.tag.EmoticonTagCodec;
import com.taltevan.chatMsg.tag.ImgUrlTagCodec;
import com.taltevan.chatMsg.tag.NameCardTagCodec;
import com.taltevan.chatMsg.tag.QuoteTagCodec;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ByteArrayBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CopyMgrHub {
    private MainApp app = null;
    private NameCardCopyMgr nameCardMgr = null;
    private ImgCopyMgr imgMgr = null;
    private QuoteCopyMgr quoteMgr = null;
    private EmoticonCopyMgr emoticonMgr = null;
    private FaceCopyMgr faceMgr = null;
    private GroupNameCardCopyMgr groupNameCardMgr = null;

    /**
     * Builds one manager of each kind, all sharing the same app; the getters hand out these same
     * instances.
     */
    public CopyMgrHub(MainApp app) {
        this.app = app;
        nameCardMgr = new NameCardCopyMgr(this.app);
        imgMgr = new ImgCopyMgr(this.app);
        quoteMgr = new QuoteCopyMgr(this.app);
        faceMgr = new FaceCopyMgr(this.app);
        emoticonMgr = new EmoticonCopyMgr(this.app);
        groupNameCardMgr = new GroupNameCardCopyMgr(this.app);
    }

    public ImgCopyMgr getImgCopyMgr() {
        return imgMgr;
    }
    public EmoticonCopyMgr getEmoticonCopyMgr() {
        return emoticonMgr;
    }
    public NameCardCopyMgr getNameCardCopyMgr() {
        return nameCardMgr;
    }
    public QuoteCopyMgr getQuoteCopyMgr() {return quoteMgr;}
    public FaceCopyMgr getFaceCopyMgr() {
        return faceMgr;
    }
    public GroupNameCardCopyMgr getGroupNameCardCopyMgr() {return groupNameCardMgr;}

    /**
     * Passes the selection through each manager's adjustSelection in turn, each getting the array
     * the previous one returned, with ChatMsgManager last. The face manager is not part of this
     * chain.
     */
    public int[] filterSpans(CharSequence msgContent, int[] selection) {
        selection = quoteMgr.adjustSelection(msgContent, selection);
        selection = nameCardMgr.adjustSelection(msgContent, selection);
        selection = imgMgr.adjustSelection(msgContent, selection);
        selection = emoticonMgr.adjustSelection(msgContent, selection);
        selection = groupNameCardMgr.adjustSelection(msgContent, selection);
        selection = MainApp.getInstance().getChatMsgManager().adjustSelection(msgContent, selection);
        return selection;
    }

    /**
     * Each of the six managers reports a CopyCount for content, and add folds each one into total.
     */
    public BaseCopyMgr.CopyCount buildCopyData(String content) {
        BaseCopyMgr.CopyCount total = new BaseCopyMgr.CopyCount();
        BaseCopyMgr.CopyCount count = quoteMgr.parseSpans(content);
        total.add(count);
        count = nameCardMgr.parseSpans(content);
        total.add(count);
        count = imgMgr.parseSpans(content);
        total.add(count);
        count = emoticonMgr.parseSpans(content);
        total.add(count);
        count = faceMgr.parseSpans(content);
        total.add(count);
        count = groupNameCardMgr.parseSpans(content);
        total.add(count);
        return total;
    }
    /**
     * Runs packSpans over five managers, quote first and image last, each on the previous output.
     * The face manager has no pack step, and userHash goes unchanged to every step.
     */
    public String restoreCopyText(String copyText, String userHash) {
        String result = quoteMgr.packSpans(copyText, userHash);
        result = nameCardMgr.packSpans(result, userHash);
        result = groupNameCardMgr.packSpans(result, userHash);
        result = emoticonMgr.packSpans(result, userHash);
        result = imgMgr.packSpans(result, userHash);
        return result;
    }
    public List<ChatMsgIndex> findSpans(@NonNull CharSequence content) {
        List<ChatMsgIndex> result = new ArrayList();
        List<ChatMsgIndex> curSpans = quoteMgr.findMatches(content);
        result.addAll(curSpans);
        curSpans = imgMgr.findMatches(content);
        result.addAll(curSpans);
        curSpans = faceMgr.findMatches(content);
        result.addAll(curSpans);
        curSpans = emoticonMgr.findMatches(content);
        result.addAll(curSpans);
        curSpans = nameCardMgr.findMatches(content);
        result.addAll(curSpans);
        curSpans = groupNameCardMgr.findMatches(content);
        result.addAll(curSpans);
        // Orders spans by start index. Collections.sort is stable, so spans with the same start
        // keep the order they were added in: quote, image, face, emoticon, name card, group name
        // card.
        Collections.sort(result, new Comparator<Object>() {
            @Override
            public int compare(Object left, Object right) {
                return compareIndex((ChatMsgIndex) left, (ChatMsgIndex) right);
            }

            public int compareIndex(ChatMsgIndex left, ChatMsgIndex right) {
                return left.getIndex() == right.getIndex() ? 0 : left.getIndex() > right.getIndex() ? 1 : -1;
            }
        });
        // preSpan is the last span kept, not the last one seen. Example: [0,5), [3,8), [5,9) keeps
        // [0,5) and [5,9), since 3 is before the kept end 5 and 5 is not.
        ChatMsgIndex preSpan = null;
        for (Iterator iter = result.iterator(); iter.hasNext(); ) {
            ChatMsgIndex curSpan = (ChatMsgIndex)iter.next();
            if (preSpan == null) {
                preSpan = curSpan;
            } else if (curSpan.getIndex() < preSpan.getOffset()) {
                iter.remove();//万一有交叉，就舍弃后面的。
            } else {
                preSpan = curSpan;
            }
        }
        return result;
    }
    /**
     * Each manager strips its tags from the previous manager's result, all six in turn.
     */
    public String encodeCopyText(@NonNull String text) {
        text = quoteMgr.stripTags(text);
        text = imgMgr.stripTags(text);
        text = faceMgr.stripTags(text);
        text = emoticonMgr.stripTags(text);
        text = nameCardMgr.stripTags(text);
        text = groupNameCardMgr.stripTags(text);
        return text;
    }

    /**
     * Calls the load or restore step of five managers, leaving out the face manager. loadAll below
     * hands sourceText to the matching save steps of the same five.
     */
    public void clearAll() {
        imgMgr.loadSavedImages();
        nameCardMgr.loadCards();
        emoticonMgr.loadSavedEmoticons();
        quoteMgr.restoreQuotes();
        groupNameCardMgr.loadCards();
    }

    public void loadAll(List<EditState> sourceText) {
        imgMgr.saveImages(sourceText);
        nameCardMgr.saveCards(sourceText);
        emoticonMgr.saveEmoticons(sourceText);
        quoteMgr.loadQuotes(sourceText);
        groupNameCardMgr.saveCards(sourceText);
    }

    /**
     * Clears the same five managers; the face manager is left as it is.
     */
    public void releaseAll() {
        imgMgr.clear();
        nameCardMgr.clear();
        emoticonMgr.clear();
        quoteMgr.clear();
        groupNameCardMgr.clear();
    }

    /** The hub also puts the faces of copied text back onto it. */
    public CopyMgrHub getSpanHelper() {
        return this;
    }

    /** Sets the face image of every face text the face manager knows; returns the same text. */
    public SpannableString applySpans(SpannableString text, Context context) {
        // Uses getIndex and getOffset as the start and end of each face match. Every span on the
        // SpannableString that getFaceSpan returns is set over that range of text itself, so text
        // changes in place. A null face leaves its range untouched.
        for (ChatMsgIndex match : faceMgr.findMatches(text)) {
            SpannableString face = faceMgr.getFaceSpan(text.subSequence(match.getIndex(), match.getOffset()).toString());
            if (face != null) {
                for (Object span : face.getSpans(0, face.length(), Object.class)) {
                    text.setSpan(span, match.getIndex(), match.getOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return text;
    }

    /** applySpans on the whole editor text, keeping the caret. */
    public void applyEditTextSpans(EditText editText, Context context) {
        // getSelectionStart returns -1 when there is no selection. The clamp at the end keeps the
        // restored caret within 0..length.
        int caret = editText.getSelectionStart();
        Editable editable = editText.getText();
        // applySpans works on a copy. Each span on that copy is then set back on the editable at
        // the same start and end.
        SpannableString spanned = applySpans(new SpannableString(editable), context);
        for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
            editable.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.setSelection(Math.max(0, Math.min(caret, editable.length())));
    }

    /**
     * Wraps "type&params" with EmojiTagBuilder kind 11. dispatchTag parses the same "type&params"
     * form.
     */
    public static String makeTag(int type, String params) {
        String content = type + "&" + params;
        return EmojiTagBuilder.build(11, content);
    }

    public static void dispatchTag(final String tag, final ByteArrayBuilder returnVal, final ChatMessage msgData) {
        // Splits at the first '&' only, so params may hold more '&'. Example: "6&a&b" gives type 6
        // and params "a&b", which go to NameCardTagCodec with last argument 1. A tag without '&'
        // writes nothing to returnVal.
        int index = tag.indexOf("&");
        if (index < 0) {
            return;
        }
        // A non-numeric prefix makes Integer.valueOf throw NumberFormatException. Types other than
        // 0, 1, 2, 4 and 6 match no case and write nothing.
        int type = Integer.valueOf(tag.substring(0 ,index));
        String params = tag.substring(index + "&".length(), tag.length());
        switch (type) {
            case 1: {
                NameCardTagCodec.decode(params, returnVal, msgData, 0);
                break;
            }
            case 2: {
                QuoteTagCodec.decode(params, returnVal, msgData);
                break;
            }
            case 0: {
                ImgUrlTagCodec.decode(params, returnVal);
                break;
            }
            case 4: {
                EmoticonTagCodec.decode(params, returnVal);
                break;
            }
            case 6: {
                NameCardTagCodec.decode(params, returnVal, msgData, 1);
                break;
            }
        }
    }
}
