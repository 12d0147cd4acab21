package com.taltevan.chatMsg;

import android.text.TextUtils;

import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.core.MainApp;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.TextAnalysis;

public class EmojiTextDecoder
{

    // pairs of (code, tag text)
    private static String[] emojiTable =
	{
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", ""
	};

    // pairs of (hex code points, alt text)
    private static String[] altEmojiTable =
	{
	    "", "", "", "", "",
	    "", "", "", "", "", "",
	    "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "",
	    "", "", "", "", ""
	};

    /**
     * Replaces every tag in the string with the tag looked up by its code.
     *
     * @param oriEmojiString source string which need to be decoded.
     * @return decoded string
     */
    public String decodeTags(String oriEmojiString)
    {
	while (true)
	{
	    int startIndex = oriEmojiString.indexOf("");
	    if (startIndex == -1)
	    {
		return oriEmojiString;
	    }
	    int endIndex = oriEmojiString.indexOf("");

	    if (startIndex + 5 < endIndex)
	    {
		String code = oriEmojiString.substring(startIndex + 5, endIndex);
		endIndex += 7;
		String tag = oriEmojiString.substring(startIndex, endIndex);
		oriEmojiString = oriEmojiString.replace(tag, lookupEmojiByCode(code));
	    }
	    else
	    {
		// no tag left to close: nothing more can change
		return oriEmojiString;
	    }
	}

    }

    /**
     * Replaces emoji characters in the message with their alt codes.
     *
     * @param msg
     * @return
     */
    public String decodeMessageEmojis(String msg)
    {
	if (TextUtils.isEmpty(msg) || !TextAnalysis.containsEmoji(msg))
	    return msg;

	final String[] result = {
		msg
	};
	TextAnalysis.scanLinks(msg, new TextAnalysis.AnalysisListener()
	{
	    @Override
	    public void onMatch(String s, int start, int end, int uriCode)
	    {
		String lu = toEmojiCode(s);
		String altCode = lookupAltEmojiByCode(lu);
		result[0] = result[0].replace(s, altCode);
	    }
	});
	return result[0];
    }

    /**
     * Converts both kinds of marked spans in the string.
     *
     * @param oriEmojiString source string which need to be decoded.
     * @return decoded string
     */
    public String decodeAll(String oriEmojiString)
    {
	String markerString = "";
	String converted = convertMarkedSpans(oriEmojiString, markerString);
	markerString = "";
	converted = convertMarkedSpans(converted, markerString);
	return converted;
    }

    private String convertMarkedSpans(String oriEmojiString, String markerString)
    {
	// spans before fromIndex are done (an unknown one is put back as it was)
	int fromIndex = 0;
	for (;;)
	{
	    int leftIndex = oriEmojiString.indexOf("", fromIndex);
	    if (leftIndex == -1)
	    {
		// no need to continue, no more tags to do
		return oriEmojiString;
	    }
	    int rightIndex = oriEmojiString.indexOf(markerString, fromIndex);
	    if (rightIndex == -1)
	    {
		// no need to continue
		return oriEmojiString;
	    }

	    if (leftIndex < rightIndex)
	    {
		while (true)
		{
		    String str_between = oriEmojiString.substring(leftIndex + 1, rightIndex);

		    // check if symbol is present inside
		    if (str_between.contains(""))
		    {
			final int PREC = 1;
			int innerLeftSymIndex = str_between.indexOf("");

			leftIndex += PREC + innerLeftSymIndex;
		    }
		    else
		    {
			break;
		    }
		}

		// got something in io range we can process
		String ioText = oriEmojiString.substring(leftIndex + 1, rightIndex);
		String surroundingText = oriEmojiString.substring(leftIndex, rightIndex + markerString.length());
		String decoded = surroundingText;

		if ("".equals(markerString))
		{
		    // decode tag
		    decoded = lookupEmojiByText(ioText);
		}
		else if ("".equals(markerString))
		{
		    // decode alt
		    decoded = lookupAltEmojiByText(ioText);
		}
		oriEmojiString = oriEmojiString.replace(surroundingText, decoded);
		fromIndex = leftIndex + decoded.length();
	    }
	    else
	    {
		// no span left to close: nothing more can change
		return oriEmojiString;
	    }
	}
    }    //convertMarkedSpans

    /**
     * convenient method.
     * if not found, give back empty.
     *
     * @param code
     * @return constructed tag
     */
    public String lookupEmojiByCode(String code)
    {
	if (code.contains(""))
	{
	    code = code.replaceAll("", "");
	}
	String tag = "";

	for (int i = 0; i < emojiTable.length; i += 2)
	{
	    if (emojiTable[i].equals(code))
	    {
		return "" + emojiTable[i + 1] + "";
	    }
	}
	return tag;
    }


    public String lookupAltEmojiByCode(String code)
    {
	if (code.contains(""))
	{
	    code = code.replaceAll("", "");
	}
	String tag = "";

	for (int i = 0; i < altEmojiTable.length; i += 2)
	{
	    if (altEmojiTable[i].equals(code))
	    {
		return "" + altEmojiTable[i + 1] + "";
	    }
	}
	return tag;
    }

    /**
     * if found, returns the matching code surrounded with the tag symbols.
     * if not found, returns the given text surrounded with the tag symbols.
     *
     * @param oriCodeText
     * @return
     */
    private String lookupEmojiByText(String oriCodeText)
    {
	for (int i = 1; i < emojiTable.length; i += 2)
	{
	    if (emojiTable[i].equals(oriCodeText))
	    {
		return "" + emojiTable[i - 1] + "";
	    }
	}
	return "" + oriCodeText + "";
    }

    /**
     * if found, returns the emoji characters of the matching code.
     * if not found, returns the given text surrounded with the alt symbols.
     *
     * @param oriCodeText
     * @return
     */
    private String lookupAltEmojiByText(String oriCodeText)
    {
	for (int i = 1; i < altEmojiTable.length; i += 2)
	{
	    if (altEmojiTable[i].equals(oriCodeText))
	    {
		String unicodeStr = hexToUnicodeString(altEmojiTable[i - 1]);
		return unicodeStr;
	    }
	}
	return "" + oriCodeText + "";
    }

    private String hexToUnicodeString(String code)
    {
	String[] tt = code.split("");
	StringBuilder retval = new StringBuilder();

	for (String t : tt)
	{
	    // code points above 0xFFFF become surrogate pairs
	    int codePoint = Integer.valueOf(t, 16);
	    String str = new String(Character.toChars(codePoint));
	    retval.append(str);
	}
	return retval.toString();
    }

    // widens the span start to the opening symbol when the text ends with a marker
    public int[] adjustSpanIndices(CharSequence chs, int[] indArry)
    {
	int n_start = indArry[0];
	int n_end = indArry[1];

	// check if last character is marker, extend search algo if needed
	if (n_start != 0)
	{
	    String tryFull = chs.toString();
	    int n_lastChar = tryFull.length() - 1;
	    char lastChar = tryFull.charAt(n_lastChar);

	    // lastChar is a match for marker or tag symbols
	    if (lastChar == ']')
	    {
		// search for closing chars:
		final int n_closerAlt = tryFull.lastIndexOf("");
		final int n_closerTag = tryFull.lastIndexOf("");

		if (n_closerAlt + "".length() == tryFull.length() || "".length() + n_closerTag == tryFull.length())
		{
		    int n_opener = tryFull.lastIndexOf("");

		    if (n_opener != -1){
			indArry = new int[]{
				n_opener, n_end
			};
		    }
		}
	    }
	}

	return indArry;
    }
    /** The hex code points of an emoji joined by '-', as its picture in png_new_emoji is named. */
    public String toEmojiCode(String emoji)
    {
	StringBuilder code = new StringBuilder();
	for (int i = 0; i < emoji.length(); i += Character.charCount(emoji.codePointAt(i)))
	{
	    if (code.length() > 0)
	    {
		code.append('-');
	    }
	    code.append(Integer.toHexString(emoji.codePointAt(i)));
	}
	return code.toString();
    }

    /** The text an emoji picked in the panel puts into a message: the emoji's own characters. */
    public String convertEmoji(String emoji)
    {
	return emoji == null ? "" : emoji;
    }

    /** The face tag (EmojiTagBuilder kind 1) of a face picture named with or without its prefix. */
    public String convertFace(String name)
    {
	int index = EmoticonUtils.getFaceIndex(name);
	String label = index < 0 ? name : EmoticonUtils.getFaceSign(MainApp.getInstance(), index);
	return EmojiTagBuilder.build(1, label);
    }
}
