/*
 * Works as an Android InputFilter on a chat input and caps two things: the number of face emojis
 * and the text length, measured in GBK bytes. filter first counts face marker sequences in the
 * combined text. It then walks the chat indexes that the message parser finds in the inserted
 * source, sending plain runs through limitTextLength and face tags through limitFaceCount.
 * Accepted pieces are copied into a shared SpannableStringBuilder. Once a limit is hit, the
 * accepted prefix is returned and the rest of the insertion is dropped. Each limit notice is
 * either shown as a toast or handed to InputCallback as a flag.
 */
package com.taltevan.misc;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgIndex;

import im.taltevan.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {

    private BaseActivity activity = null;
    private InputCallback callback = null;
    private Pattern emojiPattern = null;
    /**
     * Face limit. Counting starts with the marker sequences found in the combined text and
     * continues with the face tags in the inserted source, so both share this one cap.
     */
    private final int maxFaceCount;
    /**
     * Measured in GBK bytes, so an ASCII character costs 1 and a CJK character 2. The toast shows
     * half this value as a character count.
     */
    private final int maxTextLength;
    //使用SpannableStringBuilder进行拼接，用以包裹并处理 emoji tag
    private SpannableStringBuilder spannableBuffer = null;

    public EmojiInputFilter(BaseActivity activity, InputCallback callback, int maxFaceCount, int maxTextLength) {
        this.activity = activity;
        this.callback = callback;
        this.maxFaceCount = maxFaceCount;
        this.maxTextLength = maxTextLength;
        this.emojiPattern = Pattern.compile("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@|(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)");
        this.spannableBuffer = new SpannableStringBuilder();
    }

    /**
     * Uses the whole source and ignores start and end. It returns source itself when nothing was
     * cut, which keeps its spans. Otherwise it returns the rebuilt buffer, or an empty string to
     * reject the whole insertion.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (activity == null || source.toString().equals("")) {
            return source;
        }

        // The buffer is a field reused on every call, so it must be emptied before a new result is
        // built.
        spannableBuffer.clear();
        //构造新文本
        String newText = dest.toString() + source.toString();

        //校验表情数量
        int faceCount = 0;
        // Each marker occurrence counts as one face and is removed with replaceFirst, so the loop
        // always ends. Going past maxFaceCount rejects the whole insertion with a toast.
        while (newText.contains("\u202c\u202c\u202c\u202c\u202c]")) {
            faceCount++;
            if (faceCount > maxFaceCount) {
                activity.showToast(String.format(activity.getString(R.string.max_face_count_can_be_input), maxFaceCount));
                return "";
            }
            newText = newText.replaceFirst("\u202c\u202c\u202c\u202c\u202c]", "");
        }

        while (newText.contains("\u202c\u202c\u202c\u202c\u202c\u202c]")) {
            faceCount++;
            if (faceCount > maxFaceCount) {
                activity.showToast(String.format(activity.getString(R.string.max_face_count_can_be_input), maxFaceCount));
                return "";
            }
            newText = newText.replaceFirst("\u202c\u202c\u202c\u202c\u202c\u202c]", "");
        }

        //去掉 dest 中被替换的字符
        String withoutRemoveWord = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        // The starting length is the GBK size of dest after the parser's hashText pass, so the
        // running total begins from the text that remains after the replaced range is cut out.
        String newText2 = activity.getMainApp().getChatMsgManager().getMsgParser().hashText(withoutRemoveWord);
        int currentTextLength = 0;
        currentTextLength += getGbkLength(newText2);

        int prevMatchEnd = 0;
        //整个过程中，我们会把那些非法的 charSequence 置成 ""
        for (ChatMsgIndex idx : activity.getMainApp().getChatMsgManager().getMsgParser().getChatIndexes(source)) {
            // getIndex is the segment start and getOffset its end. A getTotal of 3 is what sends a
            // segment into the face-count branch.
            int matchStart = idx.getIndex();
            int matchEnd = idx.getOffset();
            int matchBytes = idx.getTotal();

            //校验当前普通文字的长度，如果过长就截掉了
            CharSequence prev = source.subSequence(prevMatchEnd, matchStart);
            CharSequence onlyTextLimitedSuffix = limitTextLength(prev, currentTextLength);
            //如果拆分了左侧的非法输入，则直接返回吧，后面的也都非法了
            if (!prev.toString().equals(onlyTextLimitedSuffix.toString())) {
                spannableBuffer.append(onlyTextLimitedSuffix);
                return spannableBuffer;
            }

            //更新文本的长度
            int matchLength = getGbkLength(onlyTextLimitedSuffix.toString());
            if (matchLength == -1) {
                //如果检测不出，则认为完全非法，所以丢掉这一部分
                onlyTextLimitedSuffix = "";
            }
            // Only plain runs add to currentTextLength. Matched segments are appended without
            // being measured.
            currentTextLength += matchLength;
            spannableBuffer.append(onlyTextLimitedSuffix);

            CharSequence match = source.subSequence(matchStart, matchEnd);
            //如果当前是表情文字，则需要检验表情数量
            if (matchBytes == 3) {
                faceCount++;
                //当出现空字符串时，后面的关键字部分就舍去了，直接返回吧
                CharSequence spanMatch = limitFaceCount(source.subSequence(matchStart, matchEnd), faceCount);
                if ("".equals(spanMatch.toString())) {
                    return spannableBuffer;
                }
                match = spanMatch;
            }

            //加上匹配的字符串
            spannableBuffer.append(match);
            prevMatchEnd = matchEnd;
        }

        //处理最后一个 tag 之后可能还带有的非法文字内容
        CharSequence lastFree = source.subSequence(prevMatchEnd, source.length());
        // The text after the last segment gets the same length limit. When the parser finds no
        // segments, this is the whole source.
        CharSequence lastFreeLimited = limitTextLength(lastFree, currentTextLength);
        spannableBuffer.append(lastFreeLimited);
        if (!spannableBuffer.toString().equals(source.toString())) {
            return spannableBuffer;
        }
        return source;
    }

    /**
     * 获取文本对应的 gbk 长度，不支持 GBK 编码时返回-1
     */
    private static int getGbkLength(@NonNull String originText) {
        // Example: "ab中" encodes to 1+1+2 = 4 bytes.
        try {
            byte[] b = originText.getBytes("GBK");
            return b.length;
        } catch (UnsupportedEncodingException e) {
            TaltevanLog.error("get Bytes from text error");
        }
        return -1;
    }

    /**
     * Drops a face tag once currentCount passes maxFaceCount. When callback.shouldShowToast() is
     * true, the notice is deferred by setting the callback's face flag; otherwise a toast is shown
     * at once.
     */
    private CharSequence limitFaceCount(CharSequence source, int currentCount) {
        //关键字这里是采取直接丢弃的方式来实现限制的
        if (currentCount > maxFaceCount) {
            if (callback.shouldShowToast()) {
                callback.setNeedShowFaceToast(true);
            } else {
                activity.showToast(String.format(activity.getString(R.string.max_face_count_can_be_input), maxFaceCount));
            }
            source = "";
        }
        return source;
    }

    /**
     * Trims characters from the end of source until currentLen plus its GBK size fits
     * maxTextLength, and returns the kept prefix. Example: with max 10, currentLen 6 and source
     * "abcdef", the excess is 2. The first try cuts 1 char, "f" = 1 byte, which is short by 1. The
     * next try cuts "ef" = 2 bytes, so it returns "abcd".
     */
    private CharSequence limitTextLength(CharSequence source, int currentLen) {

        int srcEnd = source.length();
        //source 的 gbk 长度
        String srcStr = source.toString();
        int len = getGbkLength(srcStr);
        len += currentLen;

        if (len == -1) {
            //无效的 input，直接丢弃
            source = "";
        } else {
            //超过长度的部分
            int overLength = len - maxTextLength;
            if (overLength > 0) {
                // Rounds overLength / 2 upward, assuming two bytes per character.
                int tryChars = overLength / 2 + overLength % 2;
                // overLength never changes inside the loop, so the loop ends only through the
                // break or the early return. tryChars grows by at least 1 on each pass, and
                // reaching srcEnd forces the break.
                while (overLength > 0) {
                    srcStr = source.subSequence(Math.max(srcEnd - tryChars, 0), srcEnd).toString();
                    int s = getGbkLength(srcStr);
                    if (s == -1) {
                        //无效的 input，直接丢弃
                        source = "";
                        return source;
                    }
                    if (s >= overLength || tryChars >= srcEnd) {

                        break;
                    } else {
                        int diff = overLength - s;
                        tryChars += diff / 2 + diff % 2;
                    }
                }
                if (callback.shouldShowToast()) {
                    callback.setNeedShowTextToast(true);
                } else {
                    activity.showToast(String.format(activity.getString(R.string.max_text_count_can_be_input), maxTextLength / 2));
                }
                // Math.max keeps the end index at or above zero when the cut covers the whole
                // source, which yields an empty result.
                source = source.subSequence(0, Math.max(srcEnd - tryChars, 0));
            }
        }

        return source;
    }

    /**
     * Host hook. When shouldShowToast returns true, the filter sets the matching need-toast flag
     * instead of showing a toast itself.
     */
    public interface InputCallback {

        void showMaxCount(int currentCnt, int maxLen);

        boolean shouldShowToast();

        void setNeedShowFaceToast(boolean need);

        void setNeedShowTextToast(boolean need);
    }
}
