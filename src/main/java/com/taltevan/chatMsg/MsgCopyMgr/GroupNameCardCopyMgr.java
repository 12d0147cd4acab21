/*
 * Group card manager: each buildCardText call with a gid not yet cached makes a holder with gid,
 * group name and nick name, plus a bracketed display whose suffix is one character longer than the
 * one before. Holders are keyed by the gid as text. saveCards writes only the cards whose display
 * still appears in some edit state's content, and loadCards reads them back into this manager's
 * caches asynchronously.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import com.taltevan.chatMsg.EditState;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;

import java.util.List;

public class GroupNameCardCopyMgr extends BaseCopyMgr<Object>
{
    public int cardType = 0;
    public String cardName = null;
    public String cardDesc = "";

    GroupNameCardCopyMgr(MainApp app)
    {
        super(app, "\\[群名片[^\\]]+?\\]", 4);
    }

    public String buildCardText(String _ownerHashkey, int gid, String groupName, String nickName)
    {
        return obtainDisplay(_ownerHashkey, gid, groupName, nickName);
    }

    @Override
    protected String buildKey(Object... _args)
    {
        // The key is the gid as text, e.g. 42 gives "42", so a second call with the same gid
        // reuses the first holder and its names.
        return "" + _args[0];
    }

    @Override
    protected String buildDisplay(Object... _args)
    {
        // Each new display takes the current suffix and advances it, so no two cards made since
        // the last clear share a display string.
        return String.format("[群名片%s]", nextSuffix(true));
    }

    @Override
    protected void countMatch(Object data, CopyCount copyCount)
    {
        countCard((GroupNameCardDataHolder)data, copyCount);
    }

    @Override
    protected Object createHolder(Object[] _args)
    {
        return createCardHolder(_args);
    }

    protected GroupNameCardDataHolder createCardHolder(Object... _args)
    {
        GroupNameCardDataHolder dataHolder = new GroupNameCardDataHolder();
        // Argument order must match buildCardText: gid as an int, then group name, then nick name.
        dataHolder.setGid((int)_args[0]);
        dataHolder.setName((String)_args[1]);
        dataHolder.setHostName((String)_args[2]);

        return dataHolder;
    }

    protected void countCard(GroupNameCardDataHolder data, CopyCount copyCount)
    {
        copyCount.cardCount++;
    }

    public void saveCards(List<EditState> _states)
    {
        // Fresh maps hold only the cards whose display occurs in some state's content; other
        // cached cards are left out of what is saved, and a card found in several states is stored
        // once.
        IndexedMap dataCache = new IndexedMap<>();
        IndexedMap<String, String> displayCache = new IndexedMap<>();

        for(EditState es : _states)
        {
            String content = es.getContent();
            for(String disp : this.displayCache.keys())
            {
                if(content.contains(disp))
                {
                    String hashkey = this.displayCache.get(disp);
                    if(hashkey != null)
                    {
                        displayCache.put(disp, hashkey);
                        dataCache.put(hashkey, this.dataCache.get(hashkey));
                    }
                }
            }
        }

        saveCache("group_card_data_holder", dataCache, "group_card_display_map", displayCache);
    }

    public void loadCards()
    {
        loadCache("group_card_data_holder", "group_card_display_map");
    }

    public static class GroupNameCardDataHolder extends DataHolder
    {
        int m_gid = 0;
        String m_name = "";
        String m_hostname = "";

        void setGid(int _gid)
        {
            m_gid = _gid;
        }

        public int getGid()
        {
            return m_gid;
        }

        void setName(String _name)
        {
            m_name = _name;
        }

        public String getName()
        {
            return m_name;
        }

        void setHostName(String _hostname)
        {
            m_hostname = _hostname;
        }

        public String getHostName()
        {
            return m_hostname;
        }

        @Override
        protected String[] getRawData()
        {
            return new String[]{"" + m_gid, m_name, m_hostname};
        }

        @Override
        protected void setRawData(String[] data)
        {
            if(data == null || data.length != 3)
                return;

            // Fields come back in getRawData's order; Integer.valueOf turns the gid text back into
            // a number and throws on text that is not an integer.
            m_gid = Integer.valueOf(data[0]);
            m_name = data[1];
            m_hostname = data[2];
        }
    }
}
