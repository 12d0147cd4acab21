/*
 * Keeps two linked caches that let chat text carry short display strings in place of richer
 * objects: obtainDisplay builds or reuses one holder per key and records it in dataCache (key to
 * holder) and displayCache (display to key), and getData follows that chain back from a display
 * string. Subclasses supply the regex for their display form, the key, the display text and the
 * holder. Text is then scanned with that regex to count matches, widen a selection, list match
 * positions, strip matches, or swap each known display for a packed tag. saveCache and loadCache
 * move both maps to and from file storage on a background AsyncTask.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.taltevan.chatMsg.ChatMsgIndex;
import com.taltevan.codec.MapFileStore;
import com.taltevan.core.MainApp;
import com.taltevan.misc.CrashReport;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TaltevanLog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class BaseCopyMgr<T>
{
    public MainApp app = null;
    /**
     * Type value set by the subclass; findMatches writes it into each ChatMsgIndex and packSpans
     * passes it to CopyMgrHub.makeTag.
     */
    private int type = -1;
    protected IndexedMap<String, T> dataCache = null;
    protected IndexedMap<String, String> displayCache = null;
    /**
     * Regex that finds this manager's display strings; parseSpans, adjustSelection and packSpans
     * compile it case-insensitively, while findMatches compiles it case-sensitively.
     */
    private String pattern = null;
    /**
     * Grows by one character on each nextSuffix(true) call, so each display built with it is
     * longer than the one before and gets its own displayCache entry.
     */
    private String suffix = "\u202c";

    protected BaseCopyMgr(MainApp _app, String _pattern, int _type)
    {
        app = _app;
        pattern = _pattern;
        type = _type;
        dataCache = new IndexedMap<String, T>();
        displayCache = new IndexedMap<String, String>();
        suffix = "\u202c";
    }

    public void clear()
    {
        dataCache.clear();
        displayCache.clear();
        // The suffix is reset together with both caches, so display strings made after a clear may
        // repeat earlier ones without clashing with stale entries.
        suffix = "\u202c";
    }

    T getData(String _display)
    {
        if(_display == null)
            return null;

        // Two-step lookup: display to key, then key to holder; an unknown display, or a key with
        // no holder, gives null.
        String hashkey = displayCache.get(_display);
        return hashkey == null? null: dataCache.get(hashkey);
    }

    protected String nextSuffix(boolean _step)
    {
        // Returns the suffix as it was before this call; with _step the next call returns one
        // character more, e.g. the first call gives one character and the second gives two.
        String curSuffix = suffix;
        if(_step)
            suffix += "\u202c";

        return curSuffix;
    }

    protected String obtainDisplay(String _ownerHashkey, Object... _args)
    {
        // One holder per key: a repeat call with the same key returns the cached display and keeps
        // the owner key set on the first call, even if _ownerHashkey now differs.
        String hashkey = buildKey(_args);
        T dataHolder = dataCache.get(hashkey);

        String display;
        if(dataHolder != null)
            display = ((DataHolder)dataHolder).getDisplayString();
        else
        {
            // Only a key seen for the first time builds a display, so a subclass that calls
            // nextSuffix(true) in buildDisplay advances the suffix once per distinct key, not once
            // per call.
            display = buildDisplay(_args);
            dataHolder = createHolder(_args);
            ((DataHolder)dataHolder).setDisplayString(display);
            ((DataHolder)dataHolder).setOwnerHashkey(_ownerHashkey);
            // Both maps are written together; getData needs the display entry to reach the holder.
            dataCache.put(hashkey, dataHolder);
            displayCache.put(display, hashkey);
        }

        return display;
    }

    /** The display string for item (held for the chat ownerKey), made on first use. */
    protected String loadMsg(String item, String ownerKey)
    {
        return obtainDisplay(ownerKey, item);
    }

    public int[] adjustSelection(CharSequence _text, int[] _selection)
    {
        int selStart = _selection[0];
        int selEnd = _selection[1];

        // With no cached holders no match can be known, so the caller's selection comes back
        // unchanged; the same happens when no pattern was given.
        if(dataCache.size() != 0 && pattern != null)
        {
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(_text);

            int matchStart = -1;
            int matchEnd = -1;

            // Only matches that are known display strings count; the first such match covering
            // selStart fixes matchStart and the first covering selEnd fixes matchEnd.
            while(m.find())
            {
                String curTxt = m.group();
                T dataHolder = getData(curTxt);
                if(dataHolder != null)
                {
                    int start = m.start();
                    int end = m.end();

                    if(matchStart == -1)
                    {
                        if(start <= selStart && selStart < end)
                            matchStart = start;
                    }

                    if(matchEnd == -1)
                    {
                        if(start <= selEnd && selEnd < end)
                            matchEnd = end;
                    }
                }
            }

            if(matchStart != -1 || matchEnd != -1)
            {
                matchStart = (matchStart == -1)? selStart: matchStart;
                matchEnd = (matchEnd == -1)? selEnd: matchEnd;

                // Worked trace: a known display at 2..5 and selection [3,4] give matchStart 2,
                // matchEnd 5 and newSelEnd 5 - (4 - 3 + 1) = 3; the test below passes, so [2,3] is
                // returned.
                int newSelEnd = matchEnd - (selEnd - selStart + 1);
                // A new array is made only when matchStart moved or matchEnd is not selEnd + 1,
                // and matchStart stays below a positive newSelEnd; otherwise the caller's own
                // array is returned.
                if((matchStart != selStart || matchEnd != selEnd + 1) && matchStart < newSelEnd && newSelEnd > 0)
                {
                    _selection = new int[2];
                    _selection[0] = matchStart;
                    _selection[1] = newSelEnd;
                }
            }
        }

        return _selection;
    }

    abstract protected void countMatch(T data, CopyCount copyCount);

    /**
     * Counts each known display string in _str through the subclass's countMatch and adds its
     * length to charLength; a null input gives a tally of all zeros.
     */
    public CopyCount parseSpans(String _str)
    {
        CopyCount copyCount = new CopyCount();
        if(_str != null)
        {
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(_str);
            while(m.find())
            {
                String curTxt = m.group();
                T dataHolder = getData(curTxt);

                boolean contains = true;
                if(dataHolder == null)
                {
                    // For FaceCopyMgr an emoji with no holder is still counted, and countMatch
                    // then receives null as its holder.
                    if(this instanceof FaceCopyMgr && TextAnalysis.containsEmoji(curTxt))
                    {
                        // plain emoji without a cached holder still counts
                    }
                    else
                        contains = false;
                }

                if(contains)
                {
                    countMatch(dataHolder, copyCount);
                    copyCount.charLength += curTxt.length();
                }
            }
        }

        return copyCount;
    }

    /**
     * Lists every regex match, whether cached or not, with index set to the match start, offset to
     * its end and total to this manager's type; a null input gives an empty list.
     */
    public List<ChatMsgIndex> findMatches(CharSequence str)
    {
        List<ChatMsgIndex> result = new ArrayList<ChatMsgIndex>();

        if(str != null)
        {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(str);

            while(m.find())
            {
                ChatMsgIndex mi = new ChatMsgIndex();
                mi.setIndex(m.start());
                mi.setOffset(m.end());
                mi.setTotal(type);

                result.add(mi);
            }
        }

        return result;
    }

    /**
     * Removes every substring the pattern matches, whether or not it has a cached holder.
     */
    public String stripTags(@NonNull String str)
    {
        return str.replaceAll(pattern, "");
    }

    // Replaces every known display string in the text with its packed span data
    public String packSpans(String _str, String _newerHashkey)
    {
        // A null input becomes an empty string rather than null.
        if(_str == null)
            _str = "";
        else if(pattern != null)
        {
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            // The matcher keeps scanning the original string while _str is rebuilt, so each match
            // position is shifted by offset, the total growth from earlier replacements.
            Matcher m = p.matcher(_str);
            int offset = 0;

            while(m.find())
            {
                String curTxt = m.group();
                int start = m.start();
                int end = m.end();
                T data = getData(curTxt);
                if(data != null)
                {
                    DataHolder dataHolder = (DataHolder)data;
                    // The cached holder itself is changed, so the newer key stays on it after this
                    // call and shows up in later packs of the same display.
                    dataHolder.setNewerHashkey(_newerHashkey);
                    String spanStr = CopyMgrHub.makeTag(type, dataHolder.packSpanStr());
                    // Example: a 3-character display at 3..6 replaced by a 10-character tag makes
                    // offset 7, so a later match at 11..14 is replaced at 18..21.
                    _str = _str.substring(0, start + offset) + spanStr + _str.substring(end + offset);
                    offset += spanStr.length() - curTxt.length();
                }
            }
        }

        return _str;
    }

    protected abstract String buildDisplay(Object... _args);
    protected abstract T createHolder(Object... _args);
    abstract protected String buildKey(Object... _args);

    /**
     * Payload kept in dataCache for one display string; each subclass turns its own fields into a
     * string array through getRawData and back through setRawData for the packed text form.
     */
    public abstract static class DataHolder implements Serializable
    {
        static final String DIVIDE = "\n";
        static final String INNER_DIVIDE = "\t\u202c";
        private static final long serialVersionUID = -1589128551534011669L;
        private final String m_divide = DIVIDE;
        private String m_displayString = "";
        private String m_ownerHashkey = "";
        private String m_newerHashkey = "";

        public DataHolder()
        {

        }

        void setDisplayString(String _displayString)
        {
            m_displayString = _displayString;
        }

        String getDisplayString()
        {
            return m_displayString;
        }

        void setOwnerHashkey(String _ownerHashkey)
        {
            m_ownerHashkey = _ownerHashkey;
        }

        public String getOwnerHashkey()
        {
            return m_ownerHashkey;
        }

        void setNewerHashkey(String _newerHashkey)
        {
            m_newerHashkey = _newerHashkey;
        }

        public String getNewerHashkey()
        {
            return m_newerHashkey;
        }

        /**
         * Packed form is the owner key, INNER_DIVIDE, the newer key, then each raw field after a
         * newline, e.g. owner a, newer b and fields {x, y} give a + INNER_DIVIDE + b + "\nx\ny".
         */
        String packSpanStr()
        {
            String[] data = getRawData();
            String str = m_ownerHashkey + INNER_DIVIDE + m_newerHashkey;
            if(data == null || data.length == 0)
            {
                return str;
            }

            for(int i = 0; i < data.length; ++i)
            {
                str += (m_divide + data[i]);
            }

            return str;
        }

        /**
         * Reverses packSpanStr: the text after the first newline becomes the raw fields, and the
         * head is split on INNER_DIVIDE; two parts are the owner and newer keys, three parts put
         * the display string first, and any other count leaves all three unchanged.
         */
        public void parseSpanStr(String _spanStr)
        {
            if(_spanStr == null || _spanStr.length() == 0)
                return;

            int firstDivide = _spanStr.indexOf(m_divide);
            if(firstDivide != -1)
            {
                String spanStr = _spanStr.substring(0, firstDivide);
                String[] data = _spanStr.substring(firstDivide + m_divide.length()).split(m_divide);
                setRawData(data);
                _spanStr = spanStr;
            }

            String[] strs = _spanStr.split(INNER_DIVIDE);
            if(strs.length == 2)
            {
                m_ownerHashkey = strs[0];
                m_newerHashkey = strs[1];
            }
            else if(strs.length == 3)
            {
                m_displayString = strs[0];
                m_ownerHashkey = strs[1];
                m_newerHashkey = strs[2];
            }
        }

        protected abstract String[] getRawData();

        protected abstract void setRawData(String[] data);
    }

    /**
     * Tally of matches by kind plus total matched characters; add sums another tally into this one
     * field by field.
     */
    public static class CopyCount
    {
        int imageCount = 0;
        int urlCount = 0;
        public int atCount = 0;
        public int faceCount = 0;
        int otherCount = 0;
        int cardCount = 0;
        public int charLength = 0;

        public void add(CopyCount copyCount)
        {
            imageCount += copyCount.imageCount;
            urlCount += copyCount.urlCount;
            atCount += copyCount.atCount;
            faceCount += copyCount.faceCount;
            otherCount += copyCount.otherCount;
            cardCount += copyCount.cardCount;
            charLength += copyCount.charLength;
        }
    }

    /**
     * Keys are prefixed with CrashReport.publicUserId so each user gets separate files. The write
     * runs in the background with no callback.
     */
    protected void saveCache(String dataCacheId, IndexedMap dataCache,
                             String displayCacheId, IndexedMap displayCache)
    {
        new CopyTask(app, null).execute("w", CrashReport.publicUserId + dataCacheId, dataCache,
                CrashReport.publicUserId + displayCacheId, displayCache);
    }

    protected void loadCache(final String dataKey, String displayKey)
    {
        // The read ends later on the main thread, where both caches are replaced outright by the
        // loaded maps; calls made before then still see the old maps.
        new CopyTask(app, new CopyTask.Callback() {
            @Override
            public void onResult(Object[] result)
            {
                BaseCopyMgr.this.dataCache = (IndexedMap)result[0];
                BaseCopyMgr.this.displayCache = (IndexedMap)result[1];

                // The log label is the part of dataKey before its first underscore, e.g.
                // name_card_data_holder gives name.
                TaltevanLog.debug(dataKey.split("_")[0] + " message cache :data " + BaseCopyMgr.this.dataCache.size()
                        + " map " + BaseCopyMgr.this.displayCache.size());
            }
        }).execute("r", CrashReport.publicUserId + dataKey, CrashReport.publicUserId + displayKey);
    }

    /**
     * Runs one file read or write off the main thread. Parameters are positional: a read takes
     * "r", data key, display key; a write takes "w", data key, data map, display key, display map.
     * The result is always a three-element array whose first element echoes the action.
     */
    private static class CopyTask extends AsyncTask<Object, Void, Object>
    {
        /**
         * Held as a weak reference, so a pending task does not keep the app from being collected.
         */
        WeakReference<MainApp> appRef;
        Callback callback;
        MapFileStore store;

        CopyTask(MainApp app, Callback callback)
        {
            appRef = new WeakReference<>(app);
            this.callback = callback;
            this.store = new MapFileStore();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            String action = (String)params[0];
            Object[] result = null;

            if("r".equals(action))
            {
                String dataKey = (String)params[1];
                String displayKey = (String)params[2];

                // Returned as [action, data map, display map] so onPostExecute can pass the two
                // maps on in that order.
                result = new Object[]{action, store.loadMap(appRef.get().getApplicationContext(), dataKey),
                        store.loadMap(appRef.get().getApplicationContext(), displayKey)};
            }
            else if("w".equals(action))
            {
                String dataKey = (String)params[1];
                String displayKey = (String)params[3];
                IndexedMap dataMap = (IndexedMap)params[2];
                IndexedMap displayMap = (IndexedMap)params[4];

                store.saveMap(appRef.get().getApplicationContext(), dataMap, dataKey);
                store.saveMap(appRef.get().getApplicationContext(), displayMap, displayKey);

                result = new Object[]{action, null, null};
            }
            else
                result = new Object[]{action, null, null};

            return result;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Object[] data = (Object[])result;
            // Only reads report back; writes are built with a null callback, which this branch
            // never touches.
            if("r".equals((String)data[0]))
            {
                this.callback.onResult(new Object[]{data[1], data[2]});
            }
        }

        interface Callback
        {
            void onResult(Object[] result);
        }
    }
}
