/*
 * Face manager: a face's display string is the text stored in its holder's FaceSpanData, which
 * createFaceHolder sets to the same string used as the key, so both caches map that text to itself
 * and its holder. The pattern accepts the @!#1&name#!@ tag form or any of the character
 * alternatives that follow it. replaceFaceTags turns each tag in a text into a styled span built
 * from the holder's FaceSpanData and then passes the whole text to
 * TextAnalysis.buildEmojiSpannable. applyFaces runs that on the contents of an EditText and puts
 * the result back.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.taltevan.chatMsg.SpanData.FaceSpanData;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TextAnalysis;

public class FaceCopyMgr extends BaseCopyMgr<Object>
{
    FaceCopyMgr(MainApp app)
    {
        // The first alternative matches the tag form, where the name between @!#1& and #!@ is one
        // or more word characters or any of $ # = . -.
        super(app, "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@|(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|" +
                "\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E" +
                "\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|" +
                "[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|" +
                "[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C" +
                "\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|" +
                "[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|" +
                "[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)", 3);
    }

    public String toFaceDisplay(String faceStr)
    {
        // Registers faceStr with an empty owner key and returns its display string.
        return obtainDisplay("", faceStr);
    }

    public void applyFaces(EditText edit, Context context)
    {
        if(edit == null || edit.getText() == null)
            return;

        // The cursor is read before the text is replaced, and it is put back only if it still lies
        // within the new, possibly shorter, text.
        String spanStr = edit.getText().toString();
        int selIndex = edit.getSelectionStart();

        edit.setText("");

        SpannableString spannableString = new SpannableString(spanStr);
        edit.setText(replaceFaceTags(spannableString, context));

        if(selIndex <= edit.length())
            edit.setSelection(selIndex);
    }

    public SpannableString replaceFaceTags(SpannableString spanStr, Context context)
    {
        int startIndex = 0;
        int endIndex = 0;
        int tagEnd = 0;
        String str = spanStr.toString();
        SpannableString faceSpan = null;

        if(spanStr.length() > 0)
        {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(spanStr);
            do
            {
                // Each pass searches for the next start marker and the next end marker from the
                // current positions; the loop stops when either one is missing.
                startIndex = str.indexOf("@!#1&", startIndex);
                endIndex = str.indexOf("#!@", endIndex);
                if(startIndex == -1 || endIndex == -1)
                    break;
                // An end marker lying before the start marker is skipped by moving endIndex just
                // past the start marker, and the search repeats.
                if(endIndex < startIndex)
                {
                    endIndex = startIndex + "@!#1&".length() + 1;
                }
                else
                {
                    // When another start marker comes before this end marker, the scan moves to
                    // it, so only the pair nearest the end marker is replaced.
                    int nextStartIndex = str.indexOf("@!#1&", startIndex + "@!#1&".length() + 1);
                    if(nextStartIndex == -1 || nextStartIndex > endIndex)
                    {
                        tagEnd = endIndex + "#!@".length();
                        faceSpan = getFaceSpan(toFaceDisplay(str.substring(startIndex + "@!#1&".length(), endIndex)));
                        // shift is how much the builder has shrunk relative to str; e.g. str of 20
                        // characters and a builder of 15 after one replacement give 5, so original
                        // index 12 maps to builder index 7.
                        int shift = str.length() - spannableString.length();
                        // A tag whose name has no holder once looked up keeps its original text.
                        if(faceSpan != null)
                            spannableString.replace(startIndex - shift, endIndex + "#!@".length() - shift, faceSpan);
                        startIndex = startIndex + "@!#1&".length() + 1;
                        endIndex = endIndex + "#!@".length() + 1;
                    }
                    else if(nextStartIndex < endIndex)
                        startIndex = nextStartIndex;
                }
            }
            while(tagEnd != str.length());

            // Any non-empty input is passed through buildEmojiSpannable, even when it held no tag.
            spanStr = TextAnalysis.buildEmojiSpannable(spannableString, context);
        }

        return spanStr;
    }

    @Override
    protected void countMatch(Object data, CopyCount copyCount)
    {
        countFace((FaceDataHolder)data, copyCount);
    }

    @Override
    protected String obtainDisplay(String _OwnerHashkey, Object... _args)
    {
        String hashkey = buildKey(_args);
        FaceDataHolder dataHolder = (FaceDataHolder)dataCache.get(hashkey);

        String display;
        if(dataHolder != null)
        {
            display = dataHolder.getDisplayString();
        }
        else
        {
            dataHolder = createFaceHolder(_args);
            display = dataHolder.getFaceSpanData().getText();
            dataHolder.setDisplayString(display);
            dataHolder.setOwnerHashkey(_OwnerHashkey);
            dataCache.put(hashkey, dataHolder);
            displayCache.put(display, hashkey);
        }

        return display;
    }

    @Override
    protected String buildKey(Object... _args)
    {
        return (String)_args[0];
    }

    @Override
    protected String buildDisplay(Object... _args)
    {
        return "";
    }

    @Override
    protected Object createHolder(Object[] _args)
    {
        return createFaceHolder(_args);
    }

    protected FaceDataHolder createFaceHolder(Object... _args)
    {
        FaceDataHolder dataHolder = new FaceDataHolder(app);
        FaceSpanData faceSpanData = dataHolder.getFaceSpanData();
        faceSpanData.setText((String)_args[0]);
        // The span covers the whole face text, from 0 to its length.
        faceSpanData.setRange(0, faceSpanData.getText().length());

        return dataHolder;
    }

    protected void countFace(FaceDataHolder data, CopyCount copyCount)
    {
        // The holder is not read, so a null holder passed in by parseSpans counts like any other
        // face.
        copyCount.faceCount++;
    }

    public SpannableString getFaceSpan(String display)
    {
        FaceDataHolder data = (FaceDataHolder)getData(display);
        return data == null? null: data.getSpanString();
    }

    protected static class FaceDataHolder extends DataHolder
    {
        private MainApp m_app = null;
        private String m_fileFn = "";
        private FaceSpanData m_faceSpanData = null;

        FaceDataHolder(MainApp app)
        {
            m_app = app;
            m_faceSpanData = new FaceSpanData(true);
        }

        public void setFileName(String _fileFn)
        {
            m_fileFn = _fileFn;
        }

        public String getFileName()
        {
            return m_fileFn;
        }

        FaceSpanData getFaceSpanData()
        {
            return m_faceSpanData;
        }

        /**
         * Builds a new SpannableString of the face text, applies the span data to it, and then
         * calls release on that data.
         */
        SpannableString getSpanString()
        {
            String str = m_faceSpanData.getText();
            SpannableString s = new SpannableString(str);
            m_faceSpanData.apply(m_app, s);
            m_faceSpanData.release();

            return s;
        }

        /**
         * The file name is the only raw field in the packed form; setRawData restores it only from
         * a one-element array.
         */
        @Override
        protected String[] getRawData()
        {
            return new String[]{m_fileFn};
        }

        @Override
        protected void setRawData(String[] data)
        {
            if(data.length == 1)
                m_fileFn = data[0];
        }
    }
}
