/*
 * Builds short bracketed placeholder strings that stand for one quoted message or a batch of them,
 * and keeps the quote data behind each one in a QuoteDataHolder. buildQuoteText gathers the chosen
 * messages into an ordered map of message id to sender label, with summed content counts, and
 * hands them to buildMultiQuote; buildSingleQuote handles a single message. Both set mode and then
 * call the inherited obtainDisplay, and the buildKey, buildDisplay and createQuoteHolder overrides
 * read their arguments by that mode. QuoteDataHolder converts itself to and from a string array,
 * and loadQuotes and restoreQuotes write and read the cache under two fixed names.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.SpanData.BaseQuoteDataInfo;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuoteCopyMgr extends BaseCopyMgr<Object> {

    /**
     * Only the entries and comFrom go through getRawData, so a holder rebuilt by setRawData keeps
     * its four content counts at 0.
     */
    public static class QuoteDataHolder extends DataHolder {
        private ArrayList<BaseQuoteDataInfo> m_info = new ArrayList<>();
        private int m_textCount = 0;
        private int m_imgCount = 0;
        private int m_faceCount = 0;
        private int m_atCount = 0;
        private int m_comFrom = 0;
        void addQuoteDataInfo(BaseQuoteDataInfo info) { m_info.add(info); }
        void setQuoteContentCount(int textCount, int imgCount, int faceCount, int atCount) {
            m_textCount = textCount;
            m_imgCount = imgCount;
            m_faceCount = faceCount;
            m_atCount = atCount;
        }
        void setQuoteComFrom(int comFrom) {
            m_comFrom = comFrom;
        }
        public ArrayList<BaseQuoteDataInfo> getBaseQuoteInfo() { return m_info; }
        public int getTextCount() { return m_textCount; }
        public int getImgCount() { return m_imgCount; }
        public int getFaceCount() { return m_faceCount; }
        public int getAtCount() { return m_atCount; }
        public int getComFrom() { return m_comFrom; }

        /**
         * With one entry, writes five strings: "1", fingerprint, chat name, quote index and
         * comFrom. Otherwise writes the count, then a fingerprint and name pair for each entry,
         * then comFrom. Two entries give length 6 with comFrom at index 5, and an empty holder
         * gives just "0" and comFrom.
         */
        @Override protected String[] getRawData() {
            String[] result;
            if (m_info.size() == 1) {
                BaseQuoteDataInfo dataInfo = m_info.get(0);
                result = new String[5];
                result[0] = "1";
                result[1] = dataInfo.getFingerprint();
                result[2] = dataInfo.getChatObjName();
                result[3] = String.valueOf(dataInfo.getQuoteIndex());
                result[4] = String.valueOf(m_comFrom);
            } else {
                result = new String[2 + m_info.size() * 2];
                result[0] = String.valueOf(m_info.size());
                for (int i = 0; i < m_info.size(); ++i) {
                    BaseQuoteDataInfo dataInfo = m_info.get(i);
                    result[i * 2 + 1] = dataInfo.getFingerprint();
                    result[i * 2 + 2] = dataInfo.getChatObjName();
                }
                result[m_info.size() * 2 + 1] = String.valueOf(m_comFrom);
            }
            return result;
        }
        /**
         * Tells the two layouts apart by the count in element 0 and takes the last element as
         * comFrom in both. A count of 0 returns before comFrom is read, and a non-numeric count or
         * index throws NumberFormatException.
         */
        @Override protected void setRawData(String[] rawDataStrings) {
            if (rawDataStrings == null || rawDataStrings.length <= 0) {
                return;
            }
            int count = Integer.valueOf(rawDataStrings[0]);
            if (count == 0) {
                return;
            } else if (count == 1) {
                BaseQuoteDataInfo dataInfo = new BaseQuoteDataInfo(rawDataStrings[1], rawDataStrings[2],
                                                                    Integer.parseInt(rawDataStrings[3]));
                addQuoteDataInfo(dataInfo);
            } else {
                // The multi-entry layout stores no quote index, so every entry is rebuilt with 0,
                // the same as createQuoteHolder mode 1.
                for (int i = 0; i < count; ++i) {
                    BaseQuoteDataInfo dataInfo = new BaseQuoteDataInfo(rawDataStrings[i * 2 + 1],
                                                                        rawDataStrings[i * 2 + 2],
                                                                        0);
                    addQuoteDataInfo(dataInfo);
                }
            }
            setQuoteComFrom(Integer.valueOf(rawDataStrings[rawDataStrings.length - 1]));
        }
    }

    /**
     * This selects how buildKey, buildDisplay and createQuoteHolder read their args: 0 for the single
     * layout, 1 for the multi layout. It is set right before each obtainDisplay call.
     */
    private int mode = 0;
    @Override protected void countMatch(Object dataHolder, CopyCount countResult) {
        // The cast is unchecked, so every holder reaching this method must be a QuoteDataHolder,
        // the type createHolder returns.
        QuoteDataHolder quoteDataHolder = (QuoteDataHolder)dataHolder;
        accumulateCounts(quoteDataHolder, countResult);
    }
    @Override protected Object createHolder(Object[] args) { return createQuoteHolder(args); }

    public QuoteCopyMgr(MainApp app) {
        // The pattern matches '[', the quote label, one or more characters other than ']', and
        // then ']'. buildDisplay turns brackets in the preview into parentheses so the preview
        // cannot end a match early. The 2 is the same number dispatchTag routes to QuoteTagCodec.
        super(app, "\\[\u5f15\u7528\uff1a[^\\]]+?\\]", 2);
    }
    /**
     * The order of the args array must stay in step with the fixed indexes read in buildKey,
     * buildDisplay and createQuoteHolder case 0.
     */
    public String buildSingleQuote(String fingerprint, String uuid, String content, int type, String url, int textCount, int imgCount, int faceCount, int atCount, int comFrom) {
        mode = 0;
        return obtainDisplay(fingerprint,
                            new Object[]{uuid, content, type, url, textCount, imgCount, faceCount, atCount, comFrom});
    }
    /**
     * Private and called only from buildQuoteText, which passes a LinkedHashMap so the entry order
     * follows the messages.
     */
    private String buildMultiQuote(String fingerprint, HashMap<String, String> _multiQuotes, int _type, String _content, int _textCount, int _imgCount, int _faceCount, int _atCount, int _comFrom) {
        mode = 1;
        return obtainDisplay(fingerprint,
                new Object[]{_multiQuotes, _type, _content, _textCount, _imgCount, _faceCount, _atCount, _comFrom});
    }
    /**
     * Mode 0 joins args[0] and args[2] with a comma, so "abc" and 3 give "abc,3". Mode 1 joins
     * each map key in iteration order and then the type, so keys a and b with type 0 give "a,b,0".
     * Any other mode gives "".
     */
    @Override protected String buildKey(Object... args) {
        String result = "";
        switch (mode) {
            case 0: {
                String fingerprint = (String)args[0];
                int type = (Integer)args[2];
                result = fingerprint + ',' + type;
                break;
            }
            case 1: {
                StringBuilder sb = new StringBuilder();
                @SuppressWarnings("unchecked")
                HashMap<String, String> _multiQuotes = (HashMap<String, String>)args[0];
                for (String fingerprint : _multiQuotes.keySet()) {sb.append(fingerprint).append(',');}
                int _type = (Integer)args[1];
                sb.append(_type);
                result = sb.toString();
                break;
            }
        }
        return result;
    }
    @Override protected String buildDisplay(Object... args) {
        String result = "";
        switch (mode) {
            case 0: {
                // The preview goes through replaceImageTokens, is trimmed, and then cut to five
                // characters plus ".." when longer. So "hello world" shows as "hello.." and "hi"
                // stays "hi". Mode 1 shows no preview.
                String text = (String) args[3];
                text = MsgViewData.replaceImageTokens(app, text).trim();
                text = text.replaceAll("\n", " ");
                text = text.replaceAll("\\[", "(");
                text = text.replaceAll("\\]", ")");
                String cutText = text.length() > 5 ? text.substring(0, 5) + ".." : text;
                result = String.format("[\u5f15\u7528\uff1a%s%s]", cutText, nextSuffix(true));
                break;
            }
            case 1: {
                result = String.format("[\u5f15\u7528\uff1a%s%s]", "", nextSuffix(true));
                break;
            }
        }
        return result;
    }

    protected QuoteDataHolder createQuoteHolder(Object... args) {
        QuoteDataHolder result = new QuoteDataHolder();
        switch (mode) {
            // Uses args[2] as the entry's quote index, counts from args 4 to 7 and comFrom from
            // args 8.
            case 0: {//String uuid, String content, int type, String url, int textCount, int imgCount, int faceCount, int atCount, int comFrom
                BaseQuoteDataInfo dataInfo = new BaseQuoteDataInfo((String) args[0], (String) args[1], (Integer) args[2]);
                result.addQuoteDataInfo(dataInfo);
                result.setQuoteContentCount((Integer) args[4], (Integer) args[5], (Integer) args[6], (Integer) args[7]);
                result.setQuoteComFrom((Integer) args[8]);
                break;
            }
            case 1: {//HashMap<String, String> _multiQuotes, int _type, String _content, int _textCount, int _imgCount, int _faceCount, int _atCount, int _comFrom
                @SuppressWarnings("unchecked")
                HashMap<String, String> _multiQuotes = (HashMap<String, String>)args[0];
                // Adds one entry for each map entry, key then value, each with index 0.
                for(Map.Entry<String, String> entry : _multiQuotes.entrySet()) {
                    BaseQuoteDataInfo dataInfo = new BaseQuoteDataInfo(entry.getKey(), entry.getValue(), 0);
                    result.addQuoteDataInfo(dataInfo);
                }
                result.setQuoteContentCount((Integer)args[3], (Integer)args[4], (Integer)args[5], (Integer)args[6]);
                result.setQuoteComFrom((Integer)args[7]);
                break;
            }
        }
        return result;
    }

    /**
     * The quote itself counts as one image on top of the images it holds, and its text count goes
     * to otherCount. Example: img 2, at 1, face 0, text 3 adds 3 images, 1 at, 0 faces and 3
     * others.
     */
    protected void accumulateCounts(QuoteDataHolder dataHolder, CopyCount countResult) {
        countResult.imageCount++;
        countResult.imageCount += dataHolder.getImgCount();
        countResult.atCount += dataHolder.getAtCount();
        countResult.faceCount += dataHolder.getFaceCount();
        countResult.otherCount += dataHolder.getTextCount();
    }

    public void loadQuotes(List<EditState> sourceText) {
        IndexedMap saveMap = new IndexedMap<>();
        IndexedMap<String, String> saveKeyMap = new IndexedMap<>();
        // For each state, every displayCache key found in its text is saved with its value, and
        // that value with its dataCache holder; null values are skipped. These two cache names
        // must match the ones restoreQuotes reads.
        for (EditState state : sourceText) {
            String text = state.getContent();
            for (String fingerprint : displayCache.keys()) {
                if (text.contains(fingerprint)) {
                    String key = displayCache.get(fingerprint);
                    if (key == null) {
                        continue;
                    }
                    saveKeyMap.put(fingerprint, key);
                    Object holder = dataCache.get(key);
                    saveMap.put(key, holder);
                }
            }
        }
        saveCache("quote_data_holder", saveMap, "quote_display_map", saveKeyMap);
    }
    public void restoreQuotes() { loadCache("quote_data_holder", "quote_display_map"); }

    @Override
    public void clear() { super.clear(); }

    public String buildQuoteText(BaseActivity activity, IndexedMap<String,MsgViewData> _msgs, int _type) {
        LinkedHashMap<String, String> _multiQuotes = new LinkedHashMap<String, String>();

        int _textCount = 0;
        int _imgCount = 0;
        int _faceCount = 0;
        int _atCount = 0;

        StringBuilder sb = new StringBuilder();
        MainApp mainApp = activity.getMainApp();
        ChatMsgManager chatMsgMgr = mainApp.getChatMsgManager();
        String _uuid = chatMsgMgr.getCurrentHashKey();
        // Walks _msgs by index, appends plain texts with no separator and sums countSpanTypes
        // slots 0 to 3 as text, image, face and at counts. The current hash key becomes the
        // fingerprint, the type is fixed at 0, and _type is passed on as comFrom.
        for (int i = 0; i < _msgs.size(); i++) {
            MsgViewData curData = _msgs.valueAt(i);
            String _fingerprint = curData.getMsgId();
            String _display = curData.getPlainText();
            int[] curCounts = curData.countSpanTypes();
            // A repeated message id keeps its first position in the map with the later label,
            // while its text and counts are still added again.
            _multiQuotes.put(_fingerprint, HashKeys.getType(chatMsgMgr.getChatHashKey()) == 8
                    ? chatMsgMgr.getMembers().contains(curData.getChatIndex()) ? chatMsgMgr.getDisplayName(activity, curData.getChatIndex(), true, false) : chatMsgMgr.getChatName()
                    : curData.getChatIndex() == 24 ? activity.getString(R.string.group_channel) : chatMsgMgr.getDisplayName(activity, curData.getChatIndex(), true, false)
            );
            sb.append(_display);
            _textCount += curCounts[0];
            _imgCount += curCounts[1];
            _faceCount += curCounts[2];
            _atCount += curCounts[3];
        }
        return buildMultiQuote(_uuid, _multiQuotes, 0, sb.toString(), _textCount, _imgCount, _faceCount, _atCount, _type);
    }
}
