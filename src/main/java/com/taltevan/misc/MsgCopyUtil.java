/*
 * Turns a chat message's plain text and its span list into the string placed on the clipboard, and
 * joins several messages for a multi-select copy. Spans are wrapped in the private SpanItem, which
 * holds offsets the code can change. markNestedSpans flags the entries inside quotes, and the list
 * is then walked from last to first. Each handled span is spliced out of the text, shiftFrom moves
 * the offsets of the entry and those after it, and removeRange drops the entry. Quote spans go to
 * formatNestedSpan, which counts their flagged children. A final regex pass swaps the remaining
 * inline image tokens for localized symbols or removes them.
 */
package com.taltevan.misc;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.ImgCopyMgr;
import com.taltevan.chatMsg.MsgCopyMgr.GroupNameCardCopyMgr;
import com.taltevan.chatMsg.MsgCopyMgr.NameCardCopyMgr;
import com.taltevan.chatMsg.SpanData;
import com.taltevan.chatMsg.SpanData.CardSpan;
import com.taltevan.chatMsg.SpanData.GroupCardSpan;
import com.taltevan.chatMsg.SpanData.ImageSpanItem;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.QuoteSpan;
import com.taltevan.core.MainApp;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MsgCopyUtil {

    /**
     * Handles span types 1, 0, 26 and 27, and leaves every other type as it stands in the plain
     * text. A null message yields an empty string. A message with no spans returns its plain text
     * untouched and skips the image-token pass at the end. copyType 2 replaces type-0 spans with
     * the face symbol. copyType 1 keeps image tokens as localized symbols, and any other value
     * strips them.
     */
    public static String getCopyText(BaseActivity curActivity, MsgViewData msgData, int copyType) {
        if (msgData == null) return "";
        LinkedList<SpanItem> spans;
        String content = msgData.getPlainText();
        spans = SpanItem.fromSpans(msgData.getSpanList());
        // 嵌套的item要处理到，也要计算到偏移量
        markNestedSpans(spans);
        if (spans == null || spans.size() == 0) return content;
        // 从后往前处理, 前面块的位置不受替换影响
        for (int i = spans.size() - 1; i >= 0; i--) {
            SpanItem spanItem = spans.get(i);
            SpanData.SpanItem item = spanItem.span;
            // 循环到嵌套节点,不处理
            if (spanItem.isNested != 0) continue;
            switch (item.getType()) {
                case 1: {
                    // Type 1 spans are FaceSpans: their characters are replaced by the text the
                    // image copy manager builds from the current hash key and the image key.
                    ImgCopyMgr imgCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr();
                    ImgCopyMgr otherImgCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr();
                    String fc = curActivity.getMainApp().getChatMsgManager().getCurrentHashKey();
                    String imgKey = ((FaceSpan) item).getImageKey();
                    String imgSpanPath = imgCopyMgr.buildCopyText(fc, imgKey);
                    otherImgCopyMgr.buildCopyText(fc, imgKey);
                    int pathLen = imgSpanPath.length();
                    String oldText = content.substring(spanItem.start, spanItem.end);
                    content = content.substring(0, spanItem.start) +  imgSpanPath  + content.substring(spanItem.end, content.length());
                    // The length change moves this entry and every later one. For example,
                    // replacing a 4-char span [5,9) with a 20-char path adds 16 to their start and
                    // end.
                    SpanItem.shiftFrom(spans, i, true, pathLen - oldText.length());
                    // Removing entry i in the middle of the loop is harmless, because only lower
                    // indices remain to be visited and their positions do not change.
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                case 0:
                    // replaceEmoticons runs over the whole content, not only this span's range, so
                    // it runs once for each type-0 span met.
                    content = EmoticonUtils.replaceEmoticons(MainApp.getInstance(), content, false);
                    if (copyType == 2) {
                        String faceSymbolText = curActivity.getString2(R.string.copy_msg_face_symbol);
                        // diff is the symbol length minus the span length; for example, a 6-char
                        // span replaced by a 4-char symbol gives -2.
                        int diff = faceSymbolText.length() - (spanItem.end - spanItem.start);
                        content = content.substring(0, spanItem.start) +  faceSymbolText + content.substring(spanItem.end);
                        SpanItem.shiftFrom(spans, i, true, diff);
                    }
                    break;
                case 26:
                    // Applied to the whole content rather than to this span's range.
                    content = TextAnalysis.replaceEmoji(content);
                    break;
                case 27: {
                    // 图片信息类型
                    String imgCopyText = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr().buildCopyText(
                            curActivity.getMainApp().getChatMsgManager().getCurrentHashKey(), ((ImageSpanItem) item).getPicKey());
                    // The same splice as type 1, but keyed by the ImageSpanItem's picture key; the
                    // entry is dropped afterwards.
                    String oldText= content.substring(spanItem.start, spanItem.end);
                    int pathLen2 = imgCopyText.length();
                    content = content.substring(0, spanItem.start) + imgCopyText + content.substring(spanItem.end, content.length());
                    SpanItem.shiftFrom(spans, i, true, pathLen2 - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                default:
                    break;
            }
        }
        // Only messages that report an image get this pass. Matches of the first pattern become
        // the image symbol and matches of the second become the picture-emoticon symbol. Both are
        // replaced by an empty string when copyType is not 1.
        if (msgData.containsImage()) {
            String imgSymbolText = "";
            String picEmoticonSymbolText = "";
            if (copyType == 1) {
                imgSymbolText = curActivity.getString2(R.string.copy_msg_image_symbol);
                picEmoticonSymbolText = curActivity.getString2(R.string.pic_emoticon);
            }
            content = content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", imgSymbolText).replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", picEmoticonSymbolText);
        }
        return content;
    }

    /**
     * Adds handling for types 7 and 19 (cards), 10 and 17 (quotes) to the types getCopyText
     * handles. The null, empty-span and copyType rules are the same. getCopyTextForList uses this
     * version.
     */
    public static String getCopyTextV2(BaseActivity curActivity, MsgViewData msgData, int copyType) {
        if (msgData == null) return "";
        LinkedList<SpanItem> spans;
        String content = msgData.getPlainText();
        spans = SpanItem.fromSpans(msgData.getSpanList());
        // 嵌套的item要处理到，也要计算到偏移量
        markNestedSpans(spans);
        if (spans == null || spans.size() == 0) return content;
        // 从后往前处理, 前面块的位置不受替换影响
        for (int i = spans.size() - 1; i >= 0; i--) {
            SpanItem spanItem = spans.get(i);
            SpanData.SpanItem item = spanItem.span;
            // 循环到嵌套节点,不处理
            if (spanItem.isNested != 0) continue;
            switch (item.getType()) {
                case 7: {
                    // 解析名片和对应文本
                    String oldText;
                    NameCardCopyMgr nameCardCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getNameCardCopyMgr();
                    String fc = curActivity.getMainApp().getChatMsgManager().getCurrentHashKey();
                    CardSpan itemSpan = (CardSpan) item;
                    // The card text is built by the name-card copy manager from the card's id,
                    // name, uid, department, title, email and phone.
                    String shortName = nameCardCopyMgr.buildNameCardText(fc, itemSpan.getCardType(),
                            itemSpan.getId(), itemSpan.getName(), itemSpan.getUid(),
                            true, itemSpan.getDepartment(), itemSpan.getJobTitle()
                            ,itemSpan.getEmail(), itemSpan.getPhone(), 0);
                    // An end past the content length means the offsets no longer fit the text. The
                    // span is logged, left in the list unchanged, and the loop moves on.
                    if (spanItem.end > content.length()) {
                        TaltevanLog.info("消息内容复制, 名片块解析有误, len=" + content.length() + ", st="+spanItem.start+", ed="+spanItem.end);
                        continue;
                    }
                    oldText = content.substring(spanItem.start, spanItem.end);
                    // len为解析生成的文本的长度
                    int len = shortName.length();
                    // 块后紧跟的换行一并去掉
                    int blankLen = 0;
                    // Only one '\n' directly after the card is dropped; a card at the very end of
                    // the text has none to drop.
                    if (spanItem.end < content.length() && content.charAt(spanItem.end) == '\n') {
                        blankLen = blankLen + 1;
                    }
                    content = content.substring(0, spanItem.start) + shortName + content.substring(spanItem.end + blankLen,content.length());
                    SpanItem.shiftFrom(spans, i, true, len - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                default:
                    // Unhandled types are skipped; continue here has the same effect as break,
                    // since nothing follows the switch.
                    continue;
                case 1: {
                    ImgCopyMgr imgCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr();
                    ImgCopyMgr otherImgCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr();
                    String fc = curActivity.getMainApp().getChatMsgManager().getCurrentHashKey();
                    String imgKey = ((FaceSpan) item).getImageKey();
                    String imgSpanPath = imgCopyMgr.buildCopyText(fc, imgKey);
                    otherImgCopyMgr.buildCopyText(fc, imgKey);
                    int pathLen = imgSpanPath.length();
                    String oldText = content.substring(spanItem.start, spanItem.end);
                    content = content.substring(0, spanItem.start) +  imgSpanPath  + content.substring(spanItem.end, content.length());
                    SpanItem.shiftFrom(spans, i, true, pathLen - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                case 26:
                    content = TextAnalysis.replaceEmoji(content);
                    break;
                case 27: {
                    // 图片信息类型
                    String imgCopyText = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getImgCopyMgr().buildCopyText(
                            curActivity.getMainApp().getChatMsgManager().getCurrentHashKey(), ((ImageSpanItem) item).getPicKey());
                    String oldText= content.substring(spanItem.start, spanItem.end);
                    int pathLen2 = imgCopyText.length();
                    content = content.substring(0, spanItem.start) + imgCopyText + content.substring(spanItem.end, content.length());
                    SpanItem.shiftFrom(spans, i, true, pathLen2 - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                case 10: {
                    // 网盘信息不复制
                    int spanStart = spanItem.start;
                    int spanEnd = spanItem.end;
                    String oldText;
                    if (spanEnd > content.length()) {
                        TaltevanLog.info("消息内容复制, 网盘块解析有误, len=" + content.length() + ", st=" + spanStart + ", ed=" + spanEnd);
                        continue;
                    }
                    oldText = content.substring(spanStart, spanEnd);
                    String shortName = "";
                    int len = shortName.length();
                    // The span's characters are cut out, so the shift is minus the span length; a
                    // 30-char span moves later entries back by 30.
                    content = content.substring(0, spanItem.start) + content.substring(spanItem.end, content.length());
                    SpanItem.shiftFrom(spans, i, true, len - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                case 0:
                    content = EmoticonUtils.replaceEmoticons(MainApp.getInstance(), content, false);
                    if (copyType == 2) {
                        String faceSymbolText = curActivity.getString2(R.string.copy_msg_face_symbol);
                        int diff = faceSymbolText.length() - (spanItem.end - spanItem.start);
                        content = content.substring(0, spanItem.start) +  faceSymbolText + content.substring(spanItem.end);
                        SpanItem.shiftFrom(spans, i, true, diff);
                    }
                    break;
                case 19:{
                    // 群名片
                    GroupNameCardCopyMgr groupNameCardCopyMgr = curActivity.getMainApp().getChatMsgManager().getCopyMgr().getGroupNameCardCopyMgr();
                    String fc = curActivity.getMainApp().getChatMsgManager().getCurrentHashKey();
                    GroupCardSpan itemSpan = (GroupCardSpan) item;
                    // Group card text is built from the group id, avatar and name.
                    String shortName = groupNameCardCopyMgr.buildCardText(fc, itemSpan.getGroupId(),
                            itemSpan.getGroupAvatar(), itemSpan.getGroupName());

                    if (spanItem.end > content.length()) {
                        TaltevanLog.info("消息内容复制, 名片块解析有误, len=" + content.length() + ", st="+spanItem.start+", ed="+spanItem.end);
                        continue;
                    }
                    String oldText = content.substring(spanItem.start, spanItem.end);
                    int len = shortName.length();
                    // 块后紧跟的换行一并去掉
                    int blankLen = 0;
                    if (spanItem.end < content.length() && content.charAt(spanItem.end) == '\n') {
                        blankLen = blankLen + 1;
                    }
                    content = content.substring(0, spanItem.start) + shortName + content.substring(spanItem.end + blankLen , content.length());
                    SpanItem.shiftFrom(spans, i, true, len - oldText.length());
                    SpanItem.removeRange(spans, i, i);
                    break;
                }
                case 17: {
                    QuoteSpan quoteItem = (QuoteSpan)item;
                    // The quote's inner text and the counts of its flagged children become one
                    // formatted quote.
                    String nestedText = formatNestedSpan(curActivity, msgData, spans, spanItem, content);
                    int nestedLen = nestedText.length();
                    // The splice uses the QuoteSpan's own start and end rather than the SpanItem
                    // offsets, and the quote entry stays in the list.
                    int oldLen = content.substring(quoteItem.getStart(), quoteItem.getEnd()).length();
                    content = content.substring(0, quoteItem.getStart()) + nestedText + content.substring(quoteItem.getEnd(), content.length());
                    // 引用标签的长度改变了, 从后面开始累加计算到了, 但是嵌套的内容也被改变了, 因此，这里将嵌套的内容也做累加计算
                    SpanItem.shiftFrom(spans, i, true, nestedLen - oldLen);
                    break;
                }
            }
        }
        if (msgData.containsImage()) {
            String imgSymbolText = "";
            String picEmoticonSymbolText = "";
            if (copyType == 1) {
                imgSymbolText = curActivity.getString2(R.string.copy_msg_image_symbol);
                picEmoticonSymbolText = curActivity.getString2(R.string.pic_emoticon);
            }
            content = content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", imgSymbolText).replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", picEmoticonSymbolText);
        }
        return content;
    }

    /**
     * Cuts the quote's inner text from the current content using the QuoteSpan text offsets. It
     * then counts the entries that markNestedSpans tied to this quote id: type 1 as images, 0 as
     * faces, 4 as emoji, and other types are ignored. It passes all of this, with the message id
     * and the display name for the message's chat index, to the quote copy manager. For example, a
     * quote holding two type-1 spans and one type-0 span passes imgCount 2 and faceCount 1.
     */
    private static String formatNestedSpan(BaseActivity activity, MsgViewData msgData, LinkedList<SpanItem> spans, SpanItem subItem, String content) {
        ChatMsgManager mgr = activity.getMainApp().getChatMsgManager();
        String fc = mgr.getCurrentHashKey();
        String msgId = msgData.getMsgId();
        QuoteSpan quote = (QuoteSpan) subItem.span;
        int imgCount = 0;
        int faceCount = 0;
        int emojiCount = 0;
        String text = content.substring(quote.getTextStart(), quote.getTextEnd());
        int textLen = text.length();
        for (int i = 0; i < spans.size(); i++) {
            SpanItem sub = spans.get(i);
            if (sub.isNested != 1) continue;
            if (sub.parentId != quote.getQuoteId()) continue;
            switch (sub.span.getType()) {
                case 1:
                    imgCount += 1;
                    break;
                case 0:
                    faceCount += 1;
                    break;
                case 4:
                    emojiCount += 1;
                    break;
            }
        }
        String formatted = mgr.getCopyMgr().getQuoteCopyMgr().buildSingleQuote(
                fc,
                msgId,
                mgr.getDisplayName(activity, msgData.getChatIndex(), true, false),
                quote.getQuoteId(),
                text, textLen, imgCount, faceCount, emojiCount, 0);
        return formatted;
    }

    /**
     * 把处于引用节点内的数据块标识出来，用于计算
     */
    private static void markNestedSpans(List<SpanItem> spans) {
        if (spans == null || spans.size() == 0) return;
        for (int i = 0; i < spans.size(); i++) {
            SpanItem item = spans.get(i);
            SpanData.SpanItem span = spans.get(i).span;
            // Only level-0 quotes mark children. A deeper quote inside one is itself marked
            // nested, so the main loop skips it. An entry inside several level-0 quotes keeps the
            // id of the last one in list order.
            if (span.getType() == 17 && ((QuoteSpan)span).getQuoteLevel() == 0) {
                int qid = ((QuoteSpan)span).getQuoteId();
                for (int j = 0; j < spans.size(); j++) {
                    if (j == i) continue;
                    // 在引用标签内的标记为嵌套类型
                    if (spans.get(j).contains(item)) {
                        spans.get(j).isNested = 1;
                        spans.get(j).parentId = qid;
                    }
                }
            }
        }
    }

    /**
     * Copies each message in the map's index order with getCopyTextV2 and joins the results with
     * one '\n' between them and none at the end; "a", "b", "c" give "a\nb\nc". An empty map gives
     * "". A message whose copy text is empty still adds its separator.
     */
    public static String getCopyTextForList(BaseActivity curActivity, IndexedMap<String,MsgViewData> msgList, int copyType) {
        if (msgList.size() == 0) return "";
        curActivity.getMainApp().getChatMsgManager();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgList.size(); i++) {
            MsgViewData item = msgList.valueAt(i);
            String txt = getCopyTextV2(curActivity, item, copyType);
            sb.append(txt);
            if (i != msgList.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Working copy of one span's range for the splicing loop. start and end move as the content is
     * rewritten, while span keeps the SpanData item, whose offsets are only read here.
     */
    private static class SpanItem {
        int start = 0;
        int end = 0;
        // 是否为嵌套的子元素
        int isNested = 0;
        /**
         * Id of the level-0 quote that encloses this entry; it is only set when isNested is 1.
         */
        int parentId = 0;
        SpanData.SpanItem span = null;
        /**
         * Card spans of types 7 and 19 take their card start and end instead of the generic span
         * offsets.
         */
        private SpanItem(SpanData.SpanItem htmlSpan){
            span = htmlSpan;
            start = span.getStart();
            end = span.getEnd();
            if (span.getType() == 7) {
                CardSpan spItem = (CardSpan) span;
                start = spItem.getCardStart();
                end = spItem.getCardEnd();
            } else if (span.getType() == 19) {
                GroupCardSpan spItem = (GroupCardSpan) span;
                start = spItem.getCardStart();
                end = spItem.getCardEnd();
            }
        }

        /**
         * True when this entry lies within other's range, bounds inclusive; [3,5] is inside [2,8],
         * but [1,5] is not.
         */
        boolean contains(SpanItem other){
            return (this.start>=other.start && this.end <= other.end);
        }
        /**
         * Wraps each span in list order; a null or empty input gives an empty list, never null.
         */
        static LinkedList<SpanItem> fromSpans(ArrayList<SpanData.SpanItem> spans) {
            LinkedList<SpanItem> rst = new LinkedList<>();
            if (spans == null || spans.size() == 0) return rst;
            for (int i = 0; i < spans.size(); i++) {
                rst.add(new SpanItem(spans.get(i)));
            }
            return rst;
        }

        /**
         * Adds offset to the start and end of the entry at from and of every entry after it
         * (forward) or before it (backward). A from at or past the size does nothing.
         */
        static void shiftFrom(LinkedList<SpanItem> spans, int from, boolean forward, int offset) {
            if (spans == null) return;
            if (from >= spans.size()) return;
            int delta = forward ? 1 : -1;
            for (int idx = from; idx >= 0 && idx < spans.size(); idx = idx + delta) {
                SpanItem item = spans.get(idx);
                item.start += offset;
                item.end += offset;
            }
        }

        /**
         * Removes entries from ed down to st inclusive, working from high to low so the lower
         * indices stay valid. Indices past the end are skipped, and st > ed does nothing.
         */
        static void removeRange(LinkedList<SpanItem> spans, int st, int ed) {
            if (spans == null) return;
            if (spans.size() < st) return;
            if (st > ed) return;
            for (int idx = ed; idx >= st; idx--) {
                if (idx >= spans.size()) continue;
                spans.remove(idx);
            }
        }
    }
}
