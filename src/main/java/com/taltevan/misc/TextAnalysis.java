/*
 * Finds links, phone-like numbers and emoji in message text and reports each match to an
 * AnalysisListener with its text, start and end offsets, and a flag. scanLinks runs one combined
 * pattern and sorts each hit into flag 20 (digits), 3 (URL or group/channel path) or 26 (anything
 * else, such as emoji). findEmoji reports emoji only, with flag 26. buildEmojiSpannable and
 * replaceEmojiWith drive findEmoji through listeners to attach drawable spans or swap emoji for
 * tag strings. The three patterns live in static fields, compiled on first use and then reused.
 */
package com.taltevan.misc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.taltevan.core.MainApp;
import com.taltevan.widget.emoticon.EmojiAssetIndex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextAnalysis {
    public interface AnalysisListener {
        /**
         * start is inclusive and end exclusive, as given by Matcher.
         */
        void onMatch(String match, int start, int end, int flag);
    }

    private static Pattern datePattern = null;
    private static Pattern linkPattern = null;
    private static Pattern emojiPattern = null;

    /**
     * Matcher.find walks the text left to right, so matches never overlap, and at a given start
     * position the earliest alternative in the pattern that matches wins.
     */
    public static void scanLinks(CharSequence text, AnalysisListener listener) {
        int length = text.length();
        String regex = "(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/: ])+" // 网址
                + "|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])" // 网站地址
                + "|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))" // IP
                + "(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)" // 端口 与 后续资源网址
                + "|([+]?([0-9][-\\t\\x0B\\f\\r]?){6,14}[0-9])" // 电话、邮编号码
                + "|(12((1(21|1[07]))|(3([91]5|33|58|6[569]))))" // 国家普通话客服电话
                + "|(955(0[018]|1[1289]|2[28]|33|5[589]|6[1678]|77|88|9[958]))" // 银行
                + "|(100([01]0|86))|(11[68]114)" // 国家特殊服务号码
                // unicode emoji
                + "|(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)"
                + "|chat\\.example/group/[a-zA-Z0-9]{6,15}|chat\\.example/channel/[a-zA-Z0-9]{6,15}";
        // The regex string is built on every call but compiled only while linkPattern is null,
        // with case-insensitive matching.
        if (linkPattern == null) {
            linkPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
        Matcher matcher = linkPattern.matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            // Strips dash, tab, vertical tab, form feed and carriage return separators, so
            // "12-345-6789" becomes "123456789". If only '+' and digits remain, the hit is treated
            // as a number.
            String phoneNumber = link.replaceAll("[-\\t\\x0B\\f\\r]", "");
            if ("".equals(phoneNumber.replaceAll("[+0-9]", ""))) {
                boolean isPhoneNumber = true;
                // A dash-separated run of four digits, then one or two, then one or two, standing
                // alone between spaces counts as a date, not a number. A leading '+' skips the
                // check on the characters before the match.
                if (isDateString(link))
                    isPhoneNumber = false;
                else if (link.charAt(0) == '+') { // 国际电话号码
                } else {
                    // The defaults 'a' and 'b' stand for positions outside the text and count as a
                    // boundary, so a match at index 0 always passes. At index 1, only one real
                    // preceding character exists.
                    char before = 'a', before2 = 'b';
                    if (start > 1) {
                        before = text.charAt(start - 1);
                        before2 = text.charAt(start - 2);
                    } else if (start == 1)
                        before = text.charAt(start - 1);
                    isPhoneNumber = isBoundary(before, before2);
                }
                if (isPhoneNumber) {
                    // Same test after the match: when end equals length both defaults stay, and
                    // when end is length - 1 only the next character is read.
                    char after = 'a', after2 = 'b';
                    if (end < length - 1) {
                        after = text.charAt(end);
                        after2 = text.charAt(end + 1);
                    } else if (end == length - 1)
                        after = text.charAt(end);
                    isPhoneNumber = isBoundary(after, after2);
                }
                if (isPhoneNumber)
                    listener.onMatch(phoneNumber, start, end, 20);
            } else {
                // Non-numeric hits are lower-cased after separator removal and matched in full
                // against the URL alternatives or the group/channel paths. Those report the
                // original link with flag 3; the rest, such as emoji, get flag 26.
                String lcLink = phoneNumber.toLowerCase();
                if (lcLink.matches("(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/: ])+|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])" // 网站地址
                        + "|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))" // IP
                        + "(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)")
                        || phoneNumber.matches("chat\\.example/group/[a-zA-Z0-9]{6,15}")
                        || phoneNumber.matches("chat\\.example/channel/[a-zA-Z0-9]{6,15}")) {
                    listener.onMatch(link, start, end, 3);
                } else {
                    listener.onMatch(link, start, end, 26);
                }
            }
        }
    }

    /**
     * When the text contains emoji, each match gets the drawable span from the app's
     * EmojiAssetIndex; an emoji with no drawable is logged and left as plain text.
     */
    public static SpannableString buildEmojiSpannable(CharSequence text, final Context context) {
        // 处理emoji
        SpannableString spannable;
        if (!TextUtils.isEmpty(text) && TextAnalysis.containsEmoji(text.toString())) {
            spannable = new SpannableString(text);
            final SpannableString finalSpannable = spannable;
            TextAnalysis.findEmoji(text.toString(), new TextAnalysis.AnalysisListener() {
                @Override
                public void onMatch(String match, int start, int end, int flag) {
                    Object span = MainApp.getInstance().getEmojiAssetIndex().getEmojiDrawable(match, context);
                    if (span != null)
                        finalSpannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    else
                        TaltevanLog.trace("CCTextAnalysisUtil", "analysisEmoji emoji span is null:" + match);
                }
            });
        } else
            spannable = new SpannableString(text);
        return spannable;
    }

    // 将内置emoji替换为emojiTag
    public static String replaceEmoji(String text) {
        return replaceEmojiWith(text, MainApp.getInstance().getEmojiAssetIndex());
    }

    public static String replaceEmojiWith(String text, final EmojiAssetIndex assetIndex) {
        // 处理emoji
        if (!TextUtils.isEmpty(text) && TextAnalysis.containsEmoji(text)) {
            // A one-element array holds the result because the anonymous listener cannot reassign
            // a captured local. String.replace swaps every copy of a match at once, so a repeated
            // emoji is already gone before its later callbacks. The offsets are ignored because
            // they refer to the original text.
            final String[] results = new String[1];
            results[0] = text;
            TextAnalysis.findEmoji(text, new TextAnalysis.AnalysisListener() {
                @Override
                public void onMatch(String match, int start, int end, int flag) {
                    String emojiTag = EmojiMapper.toEmojiTag(assetIndex.getFileName(match));
                    results[0] = results[0].replace(match, emojiTag);
                }
            });
            return results[0];
        }
        return text;
    }

    /**
     * containsEmoji and findEmoji each compile emojiPattern if it is still null, so either may be
     * called first.
     */
    static public boolean containsEmoji(String text) {
        if (emojiPattern == null) {
            String regex = "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)";
            emojiPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
        Matcher matcher = emojiPattern.matcher(text);
        return matcher.find();
    }

    static public void findEmoji(String text, AnalysisListener listener) {
        if (emojiPattern == null) {
            String regex = "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)";
            emojiPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()) {
            String emoji = matcher.group();
            int start = matcher.start();
            int end = matcher.end();

            if (listener != null)
                listener.onMatch(emoji, start, end, 26);
        }
    }

    /**
     * Only the first such run is checked. It must start the string or follow a space, and must end
     * the string or be followed by a space.
     */
    private static boolean isDateString(String link) {
        boolean result = false;
        if (datePattern == null)
            datePattern = Pattern.compile("([0-9]{4}-[0-9]{1,2}-[0-9]{1,2})");
        int length = link.length();
        Matcher matcher = datePattern.matcher(link);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            result = start == 0 || link.charAt(start - 1) == ' ';
            if (result && end < length)
                result = link.charAt(end) == ' ';
        }
        return result;
    }

    /**
     * True when before is not a digit and is not a dash or space preceded by a digit. For "x
     * 1234567" the pair is ' ' and 'x', a boundary. For "5 1234567" it is ' ' and '5', so the
     * match is rejected as part of a longer number.
     */
    private static boolean isBoundary(char before, char before2) {
        return ('0' > before || before > '9') &&
                (before != '-' && before != ' ' || '0' > before2 || before2 > '9');
    }
}
