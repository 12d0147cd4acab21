/*
 * Holds one chat message prepared for display. loadFromPM or loadFromPmRequest copies one row of
 * fields by position, decodes the span byte blob with parseSpans and may record at-entries. Spans
 * are applied onto a SpannableString made from the plain text. The same pass collects file names,
 * sizes, video ids, a text pair and a span kind, which the predicates below read to decide menus,
 * copy, recall and forward summaries. Rich, snap-chat and recall texts are cached in fields, and
 * delete actions register requests that carry the message id and sequence number.
 */
package com.taltevan.viewData;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.SpanData.AtSpan;
import com.taltevan.chatMsg.SpanData.CallTypes;
import com.taltevan.chatMsg.SpanData.CardSpan;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.GroupCardSpan;
import com.taltevan.chatMsg.SpanData.ImageSpanItem;
import com.taltevan.chatMsg.SpanData.LinkSpanItem;
import com.taltevan.chatMsg.SpanData.LocationSpan;
import com.taltevan.chatMsg.SpanData.RecallSpan;
import com.taltevan.chatMsg.SpanData.ReplySpanData;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.SpanData.TextPairSpan;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.span.ColorClickableSpan;
import com.taltevan.chatMsg.span.IconSpan;
import com.taltevan.chatMsg.span.ImageActionSpan;
import com.taltevan.chatMsg.span.LinkClickListener;
import com.taltevan.chatMsg.span.MessageActionSpan;
import com.taltevan.chatMsg.span.MsgClickSpan;
import com.taltevan.chatMsg.span.TargetedSpan;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 聊天消息UI数據類 用于数据显示
 */
public class MsgViewData {
    /**
     * Used for resources, colors and the chat message manager by the rendering and span calls; it
     * is assigned only in the constructor, so it must be non-null there.
     */
    private MainApp app = null;
    /**
     * Shared by all instances; setMsgTime formats with the value held at call time, so changing it
     * affects only times set afterwards.
     */
    public static String timeFormat = "HH:mm";

    private String timeText = "";
    //  所属会话
    private int chatIndex = -1;
    //对方
    private int otherIndex = -1;

    /**
     * 消息序号
     */
    private int seqNo = 0;

    /**
     * Copies the message at index pos into this object. Order matters: setPlainText must run
     * before parseSpans, which applies spans onto the SpannableString it creates. setMsgId and
     * setOutgoing must also precede parseSpans, which stamps the id on spans and gives each span
     * its direction. dispatchSpanEvents runs last because it reads the parsed spans and the id.
     */
    public void loadFromPM(int pos, ProcessMessage pm) {
        this.setPlainText(pm.getPlainText(pos));
        this.setOtherIndex(pm.getOtherIndex(pos));
        this.setMsgId(pm.getFingerprint(pos));
        this.setSeqNo(pm.getSeqNo(pos));
        this.setOutgoing(pm.isOutgoing(pos));
        this.setLoaded(pm.isLoaded(pos));
        this.setMsgTime(pm.getMsgTime(pos));
        this.setSendState(pm.getSendState(pos));
        this.setAudio(pm.isAudio(pos));
        this.parseSpans(pm.getSpanData(pos));
        this.setTransmitName(pm.getTransmitName(pos));
        this.setVisible(pm.isVisible(pos));
        this.setMsgType(pm.getMsgType(pos));
        this.setReadStatus(pm.getReadStatus(pos));
        this.setKeyId(pm.getKeyId(pos));
        this.setStatusCode(pm.getStatusCode(pos));
        this.setExtraFlag(pm.getExtraFlag(pos));
        this.setSourceType(pm.getSourceType(pos));
        this.setChatIndex(pm.getChatIndex(pos));
        this.setDuration(pm.getDuration(pos));
        this.setStartTime(pm.getStartTime(pos));
        this.setPendingUpload(pm.isPendingUpload(pos));
        this.dispatchSpanEvents(pm.shouldDispatchSpans());
    }

    /**
     * Same sequence as loadFromPM but reads a PmRequest, whose accessors feed these fields under
     * other names; getSmsMsgType feeds both the read status and the status code. The same ordering
     * of text, id and direction before parseSpans applies.
     */
    public void loadFromPmRequest(int pos, PmRequest pm) {
        this.setPlainText(pm.getOriginalPath(pos));
        this.setOtherIndex(pm.getReceiveId(pos));
        this.setMsgId(pm.getFingerprint(pos));
        this.setSeqNo(pm.getServiceId(pos));
        this.setOutgoing(pm.isSent(pos));
        this.setLoaded(pm.isLoaded(pos));
        this.setMsgTime(pm.getSertIndex(pos));
        this.setSendState(pm.getSendState(pos));
        this.setAudio(pm.getFlag14(pos));
        this.parseSpans(pm.getSpanData(pos));
        this.setTransmitName(pm.getTransmitName(pos));
        this.setVisible(pm.isReturned(pos));
        this.setMsgType(pm.getMsgType(pos));
        this.setReadStatus(pm.getSmsMsgType(pos));
        this.setKeyId(pm.getWebFileIndex(pos));
        this.setStatusCode(pm.getSmsMsgType(pos));
        this.setExtraFlag(pm.getExtraFlag(pos));
        this.setSourceType(pm.getSourceType(pos));
        this.setChatIndex(pm.getSid(pos));
        this.setDuration(pm.getFlag15(pos));
        this.setStartTime(pm.getFlag16(pos));
        this.setPendingUpload(pm.getFlag17(pos));
        this.dispatchSpanEvents(pm.shouldDispatchSpans());
    }

    // [0] 文本长度, [1..3] 各类span的数量
    public int[] countSpanTypes() {
        // Index 0 is the text length after image tokens become bracketed labels, so a token counts
        // as its label's length. Indices 1, 2 and 3 count spans of types 1, 0 and 4, and other
        // types are ignored. With no span list the counts stay zero.
        int[] ret = {0, 0, 0, 0};
        String plainText = replaceImageTokens(app, this.getPlainText());
        int n1 = plainText.length();
        ret[0] = n1;
        if (this.spanList == null) {
            return ret;
        }
        for (SpanItem span : spanList) {
            switch (span.getType()) {
                case 1:
                    ret[1] += 1;
                    break;

                case 0:
                    ret[2] += 1;
                    break;

                case 4:
                    ret[3] += 1;
                    break;
            }
        }


        return ret;
    }

    private String transmitName;

    private void setTransmitName(String name) {
        this.transmitName = name;
    }

    public String getTransmitName() {
        return transmitName;
    }
    //=======================

    public void setChatIndex(int newValue) {
        chatIndex = newValue;
    }

    public int getChatIndex() {
        return chatIndex;
    }

    private void setOtherIndex(int newValue) {
        otherIndex = newValue;
    }

    public int getOtherIndex() {
        return otherIndex;
    }

//=============================

    public void setSeqNo(int newValue) {
        seqNo = newValue;
    }

    public int getSeqNo() {
        return seqNo;
    }
//=========================

    private String plainText = null;

    /**
     * Also replaces richText with an unstyled copy, dropping spans applied earlier; parseSpans
     * then applies spans onto this new object.
     */
    public void setPlainText(String input) {
        plainText = input;
        richText = new SpannableString(input);
    }

    public String getPlainText() {
        return plainText;
    }
    //===========================

    private int sendState = -1;

    private void setSendState(int newValue) {
        sendState = newValue;
    }

    public int getSendState() {
        return sendState;
    }

    /**
     * Seconds on the server clock, compared with TimeUtil.getServerSeconds in getProgress;
     * getProgress treats zero or the default -1 as no start time.
     */
    private int startTime = -1;

    private void setStartTime(int seconds) {
        this.startTime = seconds;
    }

    public long getStartTime() {
        return  startTime;
    }

    /**
     * Lifetime in seconds; a positive value makes isSnapChat true for non-audio messages and
     * enables getProgress.
     */
    private int duration = -1;

    public void setDuration(int v) {
        duration = v;
    }

    public int getDuration() {
        return  duration;
    }

    private boolean isAudio = false;

    public void setAudio(boolean newValue) {
        isAudio = newValue;
    }

    public boolean isAudio() {
        return isAudio;
    }

    private boolean isPendingUpload = false;

    public boolean isPendingUpload() {
        return isPendingUpload;
    }

    private void setPendingUpload(boolean newValue) {
        isPendingUpload = newValue;
    }

    /**
     * True only for received audio that is not waiting for upload; outgoing audio always gives
     * false.
     */
    public boolean isReadyToPlay() {
        return isAudio && !isPendingUpload && !isOutgoing;
    }

    /**
     * Fraction of the lifetime elapsed since startTime: startTime 1000, duration 60 and server
     * time 1030 give 0.5. The result is not clamped, so it passes 1.0 after expiry. With no
     * positive start time or duration it reports 1.0.
     */
    public double getProgress() {
        if ((startTime > 0) && (duration > 0)) {
            int nowSeconds = TimeUtil.getServerSeconds();
            return (double)(nowSeconds - startTime) / (double)duration;
        } else {
            return 1.0;
        }
    }

    /**
     * When the flag is true, records one at-entry per AtSpan in the list under this message id. A
     * false flag or a null span list does nothing.
     */
    private void dispatchSpanEvents(boolean clear) {
        if (clear == true) {
            if (this.spanList != null) {
                for (SpanItem span : this.spanList) {
                    if (AtSpan.class.isInstance(span)) {
                        AtSpan atSpan = (AtSpan)span;
                        app.getChatMsgManager().addAtRecord(msgId,atSpan.getTargetId(),atSpan.getTargetName(),null);
                    }
                }
            }
        }
    }

    // 阅后即焚消息的占位文本
    public SpannableString buildSnapChatText(int index) {
        // Built once and cached. Later calls return the cached text even with a different index,
        // since the index reaches the click span only on the first build.
        if(snapChatText!=null){
            return snapChatText;
        }else {

            // Span kinds one and two get the audio placeholder, tinted orange with an icon on its
            // first character, so that resource string must not be empty.
            if (isSpanKindOne() || isSpanKindTwo()) {
                snapChatText = new SpannableString(app.getResString(R.string.snap_chat_msg_audio));
                snapChatText.setSpan(new ForegroundColorSpan(app.getColorRes(R.color.snapchat_msg_background_orange)), 0,
                        snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                IconSpan iconSpan = new IconSpan(app, R.drawable.voice_receive_default_3);
                snapChatText.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // A message that is a single image span gets the normal placeholder fully covered
                // by an image span. Any other message gets the normal placeholder tinted orange.
                if (isSingleImageText()) {
                    snapChatText = new SpannableString(app.getResString(R.string.snap_chat_msg_normal));
                    ImageSpan imageSpan = new ImageSpan(app, R.drawable.ic_snap_chat_image,ImageSpan.ALIGN_BOTTOM);
                    snapChatText.setSpan(imageSpan, 0,
                            snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    snapChatText = new SpannableString(app.getResString(R.string.snap_chat_msg_normal));
                    snapChatText.setSpan(new ForegroundColorSpan(app.getColorRes(R.color.snapchat_msg_background_orange)), 0,
                            snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Every variant gets a click span over the whole text that carries the message id and
            // the index.
            MsgClickSpan clickSpan = new MsgClickSpan(app, msgId,index);
            snapChatText.setSpan(clickSpan, 0, snapChatText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return snapChatText;
        }
    }

    /**
     * Only the full clickable form is cached. The paths with no recall span or no cached view data
     * return a fresh string on each call, so a later call builds again.
     */
    public SpannableString buildRecallText(BaseActivity from) {
        if(recallText!=null){
            return recallText;
        }
        RecallSpan rspan = findRSpan();
        if (rspan == null)
            return new SpannableString("");
        ChatMsgManager msgMgr = from.getMainApp().getChatMsgManager();
        String userName = rspan.getUserName();
        // When the recall span has no user name, the display name from the manager is used,
        // wrapped in double quotes.
        if (TextUtils.isEmpty(userName)){
            userName="\""+msgMgr.getDisplayName(from,rspan.getUserIndex(),false,true)+"\"";
        }
        String recallStr = userName + from.getString2(R.string.recalled_a_msg);
        // Re-edit is offered only while the manager caches view data for this message id, because
        // the text to reinsert comes from that view data.
        MsgViewData viewData = msgMgr.getCachedViewData(this.msgId);
        TaltevanLog.wtf("msgInfo", "CCMsgViewData,getRecallMsgString, " + this.msgId + " , " + (viewData == null));
        if (viewData == null) {
            return new SpannableString(recallStr);
        }
        recallStr = recallStr + " ";
        // Start of the re-edit label: if the prefix plus its space is 15 characters, the clickable
        // span covers index 15 to the end.
        int clickIndex = recallStr.length();
        recallStr = recallStr + from.getString2(R.string.reEdit);
        // Computed now and captured by the listener, so a click inserts the text as it was when
        // this string was built.
        final String copyMsg = MsgCopyUtil.getCopyTextV2(from,viewData,0);
         recallText = new SpannableString(recallStr);
        recallText.setSpan(new ColorClickableSpan(from.getColorCompat(R.color.background_head_bar), new LinkClickListener() {
            @Override
            public void onLinkClick(View widget) {
                // The listener is fetched from the singleton at click time, so nothing happens if
                // none is registered then.
                ChatMsgManager.HashKeyCallback listener = MainApp.getInstance().getChatMsgManager().getHashKeyListener();
                if (listener != null) {
                    listener.onTextInsert(copyMsg);
                }
            }
        }),clickIndex,recallText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return recallText;
    }

    /**
     * Created by setPlainText and filled by parseSpans; getRichText rebuilds it only after
     * clearRichCache sets it to null.
     */
    private SpannableString richText = null;
    private SpannableString snapChatText=null;
    private SpannableString recallText = null;

    /**
     * With an empty cache, rebuilds from plainText and reapplies every span. If the message
     * carries file names, it then registers this object in the manager's memory cache under its
     * message id.
     */
    public SpannableString getRichText() {
        if (richText == null) {
            if (plainText != null)
                richText = new SpannableString(plainText);
            if (this.spanList != null) {
                for (SpanItem span : this.spanList) {
                    span.apply(app, richText);
                }
            }
            if (this.hasFileNames() == true) {
                app.getChatMsgManager().addToMemoryCache(this.msgId, this);
            }
        }
        return richText;
    }

    private int msgTime = 0;

    /**
     * Also refreshes timeText in the shared timeFormat, so the two agree after each set.
     */
    public void setMsgTime(int newTime) {
        msgTime = newTime;
        timeText = TimeUtil.formatTime(newTime, timeFormat);
    }

    public int getMsgTime() {
        return msgTime;
    }

    public String getTimeText() {
        return timeText;
    }

    private String msgId = "";

    public void setMsgId(String newValue) {
        msgId = newValue;
    }

    public String getMsgId() {
        return msgId;
    }

    // 消息类型 hl_msg_text....
    private int msgType = 0;

    public void setMsgType(int newValue) {
        msgType = newValue;
    }

    public int getMsgType() {
        return msgType;
    }

    private boolean isOutgoing = false; // 外出的消息或收到的

    public void setOutgoing(boolean newValue) {
        isOutgoing = newValue;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public MsgViewData(MainApp aApp) {
        app = aApp;
    }

    private boolean isLoaded = false;

    public boolean isLoaded() {
        return isLoaded;
    }

    private void setLoaded(boolean newValue) {
        isLoaded = newValue;
    }

    //=======================


    private int sourceType = 0;

    public void setSourceType(int newValue) {
        sourceType = newValue;
    }

    public int getSourceType() {
        return sourceType;
    }

    private int statusCode = 0;

    public int getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(int newValue){
        statusCode = newValue;
    }

    /**
     * Orders by message time first. On equal times, a zero sequence number on this side sorts
     * after; otherwise the larger sequence number sorts after. It never returns 0, and equal
     * sequence numbers give -1. Times 100 and 100 with seqNo 7 against 5 give 1.
     */
    public int compareOrder(MsgViewData rhs) {
        if (msgTime < rhs.getMsgTime())
            return -1;
        if (msgTime > rhs.getMsgTime())
            return 1;
        if (seqNo == 0)
            return 1;
        if (seqNo > rhs.getSeqNo())
            return 1;
        return -1;
    }
    //
    private ArrayList<SpanItem> spanList = null;

    /**
     * Names and sizes stay index-aligned, because parseSpans appends to both together for each
     * type 1 or 27 span.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    private ArrayList<Integer> fileSizes = new ArrayList<>();

    /**
     * Decodes the blob as an int count, then for each span an int length and that many bytes. A
     * null blob leaves the previous spans and derived lists untouched. Otherwise the list, file
     * names, sizes, video ids and hasAtSpan are reset first; spanKind is not reset.
     */
    public  void parseSpans(byte[] spanData) {

        if (spanData == null) {
            return;
        }
        if (spanList == null) {
            spanList = new java.util.ArrayList<SpanItem>();
        } else {
            spanList.clear();
        }

        ByteArrayBuilder builder = new ByteArrayBuilder(spanData);
        int count = builder.readInt();
        int imageCount = 0;
        fileNames.clear();
        fileSizes.clear();
        videoIds.clear();
        hasAtSpan = false;
        for (int i = 0; i < count; i++) {
            // Reads the length prefix, then the span bytes. Entries that fail to parse or yield no
            // display object are skipped, so the list can be shorter than count.
            byte[] xss = builder.readBytes(builder.readInt());
            final SpanItem span = SpanItem.parse(xss);
            if (span == null) {
                continue;
            }

            // 构建处理该span的显示类
            Object span2 = span.createSpan(app);
            if (span2 == null) {
                continue;
            }

            // Direction is set before apply so the span renders for the right side; apply writes
            // onto the richText from setPlainText.
            span.setOutgoing(isOutgoing);
            span.apply(app, richText);

            spanList.add(span);

            // While spanKind is not 2, each span starts a new empty pair, so values from a type 2
            // span are lost if any span follows it. Once kind 2 is set, the array is reused.
            if (spanKind != 2) {
                textPair = new String[2];
            }

            if (span.getType() == 25) {
                spanKind = 2;
                TextPairSpan tpSpan = (TextPairSpan) span;
                textPair[0] = tpSpan.getFirst();
                textPair[1] = tpSpan.getSecond();
            } else if (span.getType() == 2) {
                spanKind = 1;
                AtSpan atSpan = (AtSpan) span;
                textPair[0] = atSpan.getTargetId();
                textPair[1] = atSpan.getContent();
                TargetedSpan tSpan = (TargetedSpan) span2;
                tSpan.setMsgId(this.msgId);
            } else if (span.getType() == 1) {
                FaceSpan fSpan = (FaceSpan) span;
                MessageActionSpan mSpan = (MessageActionSpan) span2;
                mSpan.setTitle(this.msgId);
                // imageCount is shared by type 1 and type 27 spans, so positions run across both
                // kinds and match indexes in fileNames. For example, a face span, a link span and
                // an image span get positions 0 and 1.
                mSpan.setPosition(imageCount);
                fileNames.add(fSpan.getFileName());
                fileSizes.add(fSpan.getFileSize());
                imageCount++;
            } else if (span.getType() == 10) {
                // Type 10 spans set hasAtSpan; type 2 spans are the ones read as AtSpan above.
                hasAtSpan = true;
            } else if (span.getType() == 24) {
                LinkSpanItem fSpan = (LinkSpanItem) span;
                // Each type 24 span adds its video id; isSingleVideoId, hasVideoIds and
                // findFirstTSpan read this count.
                videoIds.add(fSpan.getVideoId());
            } else if (span.getType() == 27) {
                ImageSpanItem fSpan = (ImageSpanItem) span;
                ImageActionSpan mSpan = (ImageActionSpan) span2;
                mSpan.setTitle(this.msgId);
                mSpan.setPosition(imageCount);
                fileNames.add(fSpan.getFileName());
                fileSizes.add(fSpan.getFileSize());
                imageCount++;
            }
        }
    }

    /**
     * Walks the spans with eIndex at the end of the last span counted, skipping spans that end
     * before it. It fails on a gap of more than two characters before the next span, on a gap of
     * exactly two whose second character is not a space, and on a tail longer than two. Text of
     * length 10 with spans 0-4 and 5-10 has gap 1 and tail 0, so it returns true. No spans gives
     * false.
     */
    private boolean isSimpleTextLayout() {
        if( spanList != null && spanList.size() > 0 ) {
            int eIndex = 0;
            for(SpanItem span : spanList) {
                int sIndex = span.getStart();
                int fIndex = span.getEnd();
                if( fIndex < eIndex ) {
                    continue;
                }
                if (sIndex - eIndex > 2 || (sIndex - eIndex == 2 && plainText.charAt(eIndex + 1) != ' ')) {
                    return false;
                }
                eIndex = fIndex;
            }

            if( plainText.length() - eIndex > 2 ) {
                return false;
            }
            return true;
        }
        return false;
    }

    // 撤回时限(秒)
    private static int recallTimeLimit = 2 * 60;

    private boolean isSingleNameCard() {
        // Uses exact class equality, so a subclass of CallTypes does not count.
        return (spanList != null && spanList.size() == 1 && spanList.get(0).getClass().equals(CallTypes.class));
    }

    private boolean isVisible = true;

    public void setVisible(boolean newValue) {
        isVisible = newValue;
    }

    public boolean  isVisible(){
        return isVisible;
    }

    private boolean hasAtSpan = false;

    public boolean hasAtSpan() {
        return hasAtSpan;
    }

    /**
     * A value of 1 blocks recall in isRecallable; neither load method sets it.
     */
    private int flag = 0;

    public void setFlag(int v) {
        flag = v;
    }

    public int getFlag() {
        return flag;
    }

    // 额外标记
    private int extraFlag = -1;

    public int getExtraFlag() {
        return extraFlag;
    }
    private void setExtraFlag(int v) {
        extraFlag = v;
    }

    private int spareIndex = -1;

    private int readStatus = -1;

    public int getReadStatus() {
        return readStatus;
    }

    private void setReadStatus(int v) {
        readStatus = v;
    }

    private String[] textPair;

    /**
     * Returns an empty string when no pair exists. It returns null if the pair was allocated but
     * no type 25 or type 2 span filled it; the same holds for the second getter.
     */
    public String getTextPairFirst() {
        if (textPair == null)
            return "";
        return textPair[0];
    }

    public String getTextPairSecond() {
        if (textPair == null)
            return "";
        return textPair[1];
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    public ArrayList<Integer> getFileSizes() {
        return fileSizes;
    }

    /**
     * Set to 1 by a type 2 span and to 2 by a type 25 span, otherwise 0; it persists across
     * parseSpans calls.
     */
    private int spanKind = 0;

    /**
     * Replaces three token kinds delimited by @!# and #!@ with bracketed localized labels: type 2
     * becomes the photo label, type 1 the face label and type 21 the custom face label. The type 2
     * pattern needs & right after the 2, so it does not consume type 21 tokens. text must be
     * non-null.
     */
    public static String replaceImageTokens(Context context,String text) {
        final String tokenRegx2 = "@!#[2]&[\\w\\$\\#\\=\\-]+#!@"; /* 图片 */
        final String tokenRegx1 = "@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@"; /* 表情 */
        final String tokenRegx21 = "@!#21&[\\w\\$\\#\\=\\-\\%]+#!@"; /* 自定义表情包 */
        String ret = text.replaceAll(tokenRegx2, "[" + context.getResources().getString(R.string.photo) + "]");
        ret = ret.replaceAll(tokenRegx1, "[" + context.getResources().getString(R.string.face) + "]");
        ret = ret.replaceAll(tokenRegx21, "[" + context.getResources().getString(R.string.my_face_expression) + "]");
        return ret;

    }

    private ArrayList<Integer> videoIds = new ArrayList<>();

    /**
     * Message types 6 and 10, the special status codes and flag 1 block recall. The time limit is
     * checked separately in updateActionFlags.
     */
    public boolean isRecallable() {
        switch (msgType) {
            case 6:
            case 10:
                return false;
        }
        if (hasSpecialStatus())
            return false;
        if (flag == 1)
            return false;
        return true;
    }

    /**
     * Checks run in this order: span kinds one and two, type 8 and audio give 0; send states 1 and
     * 3 give 0; a location span gives 1; only then do short types give 2.
     */
    public int getMenuMode() {

        if ((isSpanKindOne() || isSpanKindTwo()) || (getMsgType() == 8) ||
                this.isAudio())
            return 0;
        if( sendState == 3 ||
                sendState == 1 )
            return 0;
        if( hasLSpan() )
            return 1;

        if(ParseMsgData.isShortType(getMsgType()))
            return 2;
        else
            return 0;
    }

    public boolean hasLSpan() {
        return findLSpan() != null;
    }

    /**
     * Returns the first matching span in list order, as the other find methods do for their types.
     */
    public LocationSpan findLSpan() {
        if (this.spanList != null) {
            for (SpanItem span : this.spanList) {
                if (LocationSpan.class.isInstance(span)) {
                    return (LocationSpan) span;
                }
            }
        }
        return null;
    }

    private RecallSpan findRSpan() {
        if (this.spanList != null) {
            for (SpanItem span : this.spanList) {
                if (RecallSpan.class.isInstance(span)) {
                    return (RecallSpan) span;
                }
            }
        }
        return null;
    }

    public ReplySpanData findISpan() {
        if (this.spanList != null) {
            for (SpanItem span : this.spanList) {
                if (ReplySpanData.class.isInstance(span)) {
                    return (ReplySpanData) span;
                }
            }
        }
        return null;
    }

    public boolean hasSpecialStatus() {
        // Status codes 2, 4, 5 and 6 block recall in isRecallable, reply, and both flags in
        // updateActionFlags.
        return statusCode == 2 || statusCode == 4
            || statusCode == 5 || statusCode == 6;
    }

    public boolean isSpanKindOne() {
        return spanKind == 1;
    }

    public boolean isSpanKindTwo() {
        return spanKind == 2;
    }

    public boolean hasFileNames() {
        return (fileNames != null && fileNames.size() != 0);
    }

    // 是否只有一个覆盖整条文本的指定类型span
    private boolean isSingleSpan(int type) {
        // True only when exactly one span of the given type starts at 0 and ends at or after the
        // last character; an end of length minus one is accepted.
        if (this.plainText == null || CollectionUtil.isEmpty((Collection) (this.spanList)) == true)
            return false;
        if (this.spanList.size() != 1)
            return false;
        SpanItem span = this.spanList.get(0);
        if (span.getType() != type || span.getStart() > 0 || span.getEnd() < this.plainText.length() - 1)
            return false;
        return true;
    }

    public boolean isSingleVideoSpan() {
        return isSingleSpan(24);
    }

    public boolean isSingleSpecialFile() {
        // Checks the single video id for status 6 in the short-video manager. Zero or several ids
        // give false without a lookup.
        int id = -1;
        if (isSingleVideoId()) {
            id = videoIds.get(0);
        }
        if (id >= 0) {
            return MainApp.getInstance().getShortVideoManager().getOrCreateVideo(id).getStatus() == 6;
        }
        return false;
    }

    public boolean hasVideoIds() {
        return videoIds.size() > 0;
    }

    public boolean isSingleVideoId() { return videoIds.size() == 1; }

    public ArrayList<Integer> getVideoIds() { return videoIds; }

    @Nullable
    public LinkSpanItem findFirstTSpan() {
        // Returns null when there are no spans or more than one video id; otherwise returns the
        // first LinkSpanItem.
        if (spanList == null || spanList.isEmpty() || videoIds.size() > 1)
            return null;
        for (SpanItem span : spanList) {
            if (LinkSpanItem.class.isInstance(span)) {
                return (LinkSpanItem) span;
            }
        }
        return null;
    }

    public LinkSpanItem findFirstVSpan() {
        // Unlike findFirstTSpan it has no guards, so spanList must be non-null before the call.
        for (SpanItem span : spanList) {
            if (LinkSpanItem.class.isInstance(span)) {
                return (LinkSpanItem) span;
            }
        }
        return null;
    }

    public boolean isSingleImageText() {
        // True for one type 1 or 27 span that starts at 0 and ends at the text length or one
        // before it; plainText must then be non-null.
        if (spanList == null || spanList.size() != 1)
            return false;
        if (spanList.get(0).getType() != 1 && spanList.get(0).getType() != 27)
            return false;
        int left = spanList.get(0).getStart();
        int right = spanList.get(0).getEnd();
        if (left != 0 || (right != plainText.length() && right != plainText.length() - 1))
            return false;
        return true;
    }

    // 转发消息的摘要文本
    public String buildTransmitText(BaseActivity baseActivity) {
        // Uses an empty name only when the manager is null. The generic summary is prefix, name
        // and suffix.
        String name = baseActivity.getMainApp().getChatMsgManager() != null
                ? baseActivity.getMainApp().getChatMsgManager().getUserData(chatIndex).getText() : "";
        String data = baseActivity.getString2(R.string.transmit_msg_one);
        data += name;
        data += baseActivity.getString2(R.string.transmit_msg_one_suffix);
        if (!CollectionUtil.isEmpty((Collection) spanList)) {
            int num = 0;
            // Skips leading spans of types 4, 20 and 3. If every span is one of them, the plain
            // text is returned.
            while (num < spanList.size() && ArrayUtil.contains(spanList.get(num).getType(), 4, 20, 3)) {
                if (num == spanList.size() - 1)
                    return plainText;
                num++;
            }
            // Layouts with more than short gaps between spans get the generic summary.
            if (!isSimpleTextLayout())
                return data;
            if (spanList.size() == 1) {
                SpanItem spanItem = spanList.get(0);
                switch (spanItem.getType()) {
                    case 7:
                        return baseActivity.getString2(R.string.transmit_namecard) + ((CardSpan) spanItem).getName();
                    case 15:
                        return baseActivity.getString2(R.string.transmit_location) + plainText;
                    case 19:
                        return baseActivity.getString2(R.string.transmit_groupnamecard) + ((GroupCardSpan) spanItem).getName();
                    case 24:
                        return baseActivity.getString2(R.string.video_brief);
                }
                return data;
            }
            // With several spans, counts those that share the first span's type. A span of another
            // type is tolerated only when the first span is type 17 and ends after it, as content
            // inside a quote; otherwise the generic summary is returned. For example, three type 1
            // spans give 3 followed by the image suffix.
            SpanItem lastSpan = null;
            int type = 0;
            int realCount = 0;
            for (SpanItem spanItem : spanList) {
                if (realCount == 0) {
                    realCount++;
                    if (spanItem.getType() == 17)
                        lastSpan = spanItem;
                    type = spanItem.getType();
                } else {
                    if (type != spanItem.getType()) {
                        if (lastSpan == null)
                            return data;
                        if (lastSpan.getEnd() <= spanItem.getEnd()) {
                            return data;
                        }
                    } else {
                        realCount++;
                    }
                }
            }
            if (realCount > 0) {
                switch (type) {
                    case 0:
                        return realCount + baseActivity.getString2(R.string.multi_transmit_face_suffix);
                    case 1:
                        return realCount + baseActivity.getString2(R.string.multi_transmit_image_suffix);
                    case 7:
                    case 19:
                        return realCount + baseActivity.getString2(R.string.multi_transmit_namecard_suffix);
                    case 17:
                        return realCount + baseActivity.getString2(R.string.multi_transmit_quote_suffix);
                }
                return data;
            }
            return data;
        }
        return plainText;
    }

    private int keyId = -1;
    public int getKeyId() {
        return keyId;
    }

    private void setKeyId(int newValue) {
        keyId = newValue;
    }

    public ArrayList<SpanItem> getSpanList() {
        return spanList;
    }

    /**
     * Drops the rendered text and the face span caches, so the next getRichText rebuilds from
     * plainText and reapplies every span.
     */
    public void clearRichCache() {
        richText = null;
        if( spanList==null ) {
            return;
        }
        for(int n=0; n<spanList.size(); n++){
            if( spanList.get(n).getType()==1 ) {
                ((FaceSpan)spanList.get(n)).clearCache();
            }
        }
    }

    /**
     * Checks only type 5 messages. Existence is read before any deletion, so with delete true the
     * result still reports whether the file was present. A keyId of -1 logs an error and returns
     * false.
     */
    public boolean checkLocalFile(BaseActivity baseActivity, boolean delete) {
        if( msgType!=5 ) {
            return false;
        }
        boolean ret = false;
        if( keyId==-1 ) {
            TaltevanLog.error("webFile~", "CCMsgViewData(checkLocalFile) key Id error");
        } else {
            FileDataSource.FileInfo fi = baseActivity.getMainApp().getFileDataSource().getFileInfo(keyId);
            ret = fi.isLocalFileExists(baseActivity.getMainApp());
            if( delete==true ) {
                FileUtils.deleteFile(fi.getFilePath());
            }
            TaltevanLog.wtf("webFile~", "CCMsgViewData(checkLocalFile) : " + fi.getFilePath());
        }
        return ret;
    }

    /**
     * Send states 1 and 3 use subcommand 75 with no network check. Any other state uses subcommand
     * 46 and returns without sending if checkNetwork fails. The request carries this message's id
     * and sequence number under the safe chat's hash key.
     */
    public void showSafeDeleteMenu(final BaseActivity baseActivity, boolean bCheckLocal) {
        if( bCheckLocal==true ) {
            checkLocalFile(baseActivity, true);
        }
        PmRequest safe_msgDel = null;
        switch (sendState) {
            case 1:
            case 3:
                safe_msgDel = PmRequest.createWithSubCmd(75);
                break;
            default:
                if (!baseActivity.checkNetwork(true)){
                    return;
                }
                safe_msgDel = PmRequest.createWithSubCmd(46);
                break;
        }

        if (safe_msgDel != null) {
            safe_msgDel.setHashKey(baseActivity.getMainApp().getSafeChatFragment().getChatHashKey());
            ArrayList<String> msgIdArray = new ArrayList<String>();
            ArrayList<Integer> msgSequnceArray = new ArrayList<Integer>();
            msgIdArray.add(msgId);
            msgSequnceArray.add(seqNo);
            TaltevanLog.wtf("msgInfo", "MsgLongClickMenu(deleteSafeMsg) : " + seqNo + " , " + msgId);
            safe_msgDel.setFps(msgIdArray);
            safe_msgDel.setMsgServiceIds(msgSequnceArray);
            baseActivity.registerProcessMessage(safe_msgDel);
        }
    }

    /**
     * Same flow as showSafeDeleteMenu, but through ProcessMessage and the chat manager's current
     * hash key.
     */
    public void showDeleteMenu(final BaseActivity baseActivity, boolean bCheckLocal) {
        if( bCheckLocal==true ) {
            checkLocalFile(baseActivity, true);
        }
        ProcessMessage pm_delmsg = null;
        switch (sendState) {
            case 1:
            case 3:
                pm_delmsg = ProcessMessage.create(75);
                break;
            default:
                if (!baseActivity.checkNetwork(true)){
                    return;
                }
                pm_delmsg = ProcessMessage.create(46);
                break;
        }

        if (pm_delmsg != null) {
            pm_delmsg.setHashKey(baseActivity.getMainApp().getChatMsgManager().getCurrentHashKey());
            ArrayList<String> msgIdArray = new ArrayList<String>();
            ArrayList<Integer> msgSequnceArray = new ArrayList<Integer>();
            msgIdArray.add(msgId);
            msgSequnceArray.add(seqNo);
            TaltevanLog.wtf("msgInfo", "MsgLongClickMenu(deleteMsg) : " + seqNo + " , " + msgId);
            pm_delmsg.setFingerprints(msgIdArray);
            pm_delmsg.setMsgServiceIds(msgSequnceArray);
            baseActivity.registerProcessMessage(pm_delmsg);
        }
    }

    /** A message added on this device rather than loaded from the server. */
    private boolean isLocal = false;

    public void setLocal(boolean newValue) {
        isLocal = newValue;
    }

    public void setMsgRead(boolean read) {
        // Stores 1 for read and 0 for unread, replacing any other read status value.
        readStatus = read ? 1 : 0;
    }

    /** Read status 0: the other side has not read it yet. */
    public boolean needReadReceipt() {
        return readStatus == 0;
    }

    /** A received message still unread here, whose read state goes back to the server. */
    public boolean needsUnreadSync() {
        return !isOutgoing && needReadReceipt();
    }

    public boolean isReceived() {
        return !isOutgoing;
    }

    /** Send state 3 is a failed send. */
    public boolean isFailed() {
        return sendState == 3;
    }

    /** A message still being sent (state 1) can't be deleted. */
    public boolean isDeletable() {
        return sendState != 1;
    }

    /** A burn-after-read message: not audio, with a lifetime counted from its start time. */
    public boolean isSnapChat() {
        return duration > 0 && !isAudio;
    }

    /** Messages with spans keep their rendered text in the memory cache. */
    public boolean needsMemoryCache() {
        return spanList != null && !spanList.isEmpty();
    }

    public boolean containsImage() {
        if (spanList != null) {
            for (SpanItem span : spanList) {
                if (span.getType() == 1 || span.getType() == 27) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A voice is not forwarded (menu mode 0), yet its menu switches earpiece and speaker. */
    public boolean hasMenu() {
        return getMenuMode() != 0 || isSpanKindOne() || isSpanKindTwo();
    }

    public boolean isSystemTip() {
        return (msgType == 10);
    }

    public boolean canCopy() {
        // canCopy, canSave and canEdit apply the same exclusions: span kind one, a location span,
        // a single name card, any video id, audio, and message types 8, 5 and 10.
        return !isSpanKindOne() && !hasLSpan() && !isSingleNameCard() &&
                !hasVideoIds() && !isAudio() &&
                !ArrayUtil.contains(msgType, 8, 5, 10);
    };

    public boolean canSave() {
        return !isSpanKindOne() && !hasLSpan() && !isSingleNameCard() &&
                !hasVideoIds() && !isAudio() &&
                !ArrayUtil.contains(msgType, 8, 5, 10);
    };

    public boolean canReply() {
        // Single name cards, special status codes and type 10 messages can't be replied to.
        return !isSingleNameCard() && !hasSpecialStatus() && msgType != 10;
    }

    public boolean canEdit() {
        return !hasLSpan() && !isSpanKindOne() && !isSingleNameCard() &&
                !hasVideoIds() && !isAudio() &&
                !ArrayUtil.contains(msgType, 8, 5, 10);
    }

    // actionFlags[0]: 可撤回, actionFlags[1]: 可删除
    public void updateActionFlags(@NonNull boolean[] actionFlags) {
        // Index 0 of the array is recall and index 1 is delete, so it needs at least two entries.
        // Both start false, and a failed send (state 3) allows delete only. Otherwise neither is
        // allowed while sending (state 1), for a business message, for a special status code or
        // for type 10. Beyond that, the user's own non-card, non-customer messages within 120
        // seconds get recall and the rest get delete: now 1000 and msgTime 900 give 100 seconds,
        // so recall.
        boolean isSender = false;
        boolean isCustomerMsg = false;
        boolean isBusinessMsg = false;
        UserViewData personalRecord = app.getUserViewData();//personal data
        int now = TimeUtil.getServerSeconds();
        String msgInfo = "CCMsgViewData(isAbleRecallOrDelete) currentTime= " + now + ", msgTime= " + msgTime + "," + " currentTimeFormat= " +
                ", minus(s)= " + (now - msgTime) + ", sendingState= " + sendState;
        if (personalRecord != null) {
            // Without user data, isSender stays false, so recall is never offered.
            isSender = chatIndex == personalRecord.getUserId();
            // The value comes first: a customer message has 5 as its chat or other index, and a
            // business message has 0.
            isCustomerMsg = ArrayUtil.contains(5, new int[] {chatIndex, otherIndex});
            isBusinessMsg = ArrayUtil.contains(0, new int[] {chatIndex, otherIndex});
        }
        actionFlags[1] = false;
        actionFlags[0] = false;
        if (sendState == 3) {
            actionFlags[1] = true;
        } else if (sendState != 1 && !isBusinessMsg && !hasSpecialStatus() &&
                getMsgType() != 10) {
            if (!isSingleNameCard() && !isCustomerMsg && isSender && ((now - msgTime) <= recallTimeLimit)) {
                actionFlags[0] = true;
            } else {
                actionFlags[1] = true;
            }
        }
        TaltevanLog.info("msgInfo", msgInfo + ", recall= " + actionFlags[0] + " , delete: " + actionFlags[1]);
    }
}
