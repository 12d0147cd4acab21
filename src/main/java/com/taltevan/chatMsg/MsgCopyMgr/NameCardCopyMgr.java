/*
 * Personal card manager built like the group card one: buildNameCardText makes one holder per
 * digitID holding ten fields, and each new card gets a bracketed display with a longer suffix. The
 * ten fields travel through the packed span text as strings in a fixed order. saveCards and
 * loadCards store and reload the cards still referenced by edit states, under their own file keys.
 */
package com.taltevan.chatMsg.MsgCopyMgr;

import com.taltevan.chatMsg.EditState;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;

import java.util.List;

public class NameCardCopyMgr extends BaseCopyMgr<Object>
{
    public int cardType = 0;
    public int cardVersion = 0;
    public String cardKey = null;
    public String cardSuffix = "";

    NameCardCopyMgr(MainApp app)
    {
        super(app, "\\[名片[^\\]]+?\\]", 0);
    }

    public String buildNameCardText(String _ownerHashkey, int version, int uid, String name, String digitID,
                                    boolean isComplete, String department, String job, String email, String phone, int incID)
    {
        return obtainDisplay(_ownerHashkey, version, uid, name, digitID, isComplete, department, job, email, phone, incID);
    }

    @Override
    protected String buildKey(Object... _args)
    {
        // The key is the fourth argument, digitID; two calls with the same digitID share one
        // holder, so the fields passed on the later call are not stored.
        return (String)_args[3];
    }

    @Override
    protected String buildDisplay(Object... _args)
    {
        // Each new display takes the current suffix and advances it, so no two cards made since
        // the last clear share a display string.
        return String.format("[名片%s]", nextSuffix(true));
    }

    @Override
    protected void countMatch(Object data, CopyCount copyCount)
    {
        countCard((NameCardDataHolder)data, copyCount);
    }

    @Override
    protected Object createHolder(Object[] _args)
    {
        return createNameCardHolder(_args);
    }

    protected NameCardDataHolder createNameCardHolder(Object... _args)
    {
        NameCardDataHolder dataHolder = new NameCardDataHolder();
        // Reads the arguments in buildNameCardText's order; the casts need version, uid and incID
        // boxed as Integer, isComplete as Boolean and the rest as String.
        int ind = 0;
        dataHolder.setVersion((int)_args[ind++]);
        dataHolder.setUid((int)_args[ind++]);
        dataHolder.setName((String)_args[ind++]);
        dataHolder.setDigitID((String)_args[ind++]);
        dataHolder.setIsComplete((boolean)_args[ind++]);
        dataHolder.setDepartment((String)_args[ind++]);
        dataHolder.setJob((String)_args[ind++]);
        dataHolder.setEmail((String)_args[ind++]);
        dataHolder.setPhone((String)_args[ind++]);
        dataHolder.setIncID((int)_args[ind++]);

        return dataHolder;
    }

    protected void countCard(NameCardDataHolder data, CopyCount copyCount)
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

        saveCache("name_card_data_holder", dataCache, "name_card_display_map", displayCache);
    }

    public void loadCards()
    {
        loadCache("name_card_data_holder", "name_card_display_map");
    }

    /**
     * Card payload; its fields stay zero, false or empty text until createNameCardHolder or
     * setRawData fills them.
     */
    public static class NameCardDataHolder extends DataHolder
    {
        int m_version = 0;
        int m_uid = 0;
        String m_name = "";
        String m_digitID = "";
        boolean m_isComplete = false;
        String m_department = "";
        String m_job = "";
        String m_email = "";
        String m_phone = "";
        int m_incID = 0;

        public int getVersion()
        {
            return m_version;
        }

        void setVersion(int _version)
        {
            m_version = _version;
        }

        void setUid(int _uid)
        {
            m_uid = _uid;
        }

        public int getUid()
        {
            return m_uid;
        }

        void setName(String _name)
        {
            m_name = _name;
        }

        public String getName()
        {
            return m_name;
        }

        public String getDigitID()
        {
            return m_digitID;
        }

        void setDigitID(String _digitID)
        {
            m_digitID = _digitID;
        }

        public String getDepartment()
        {
            return m_department;
        }

        void setDepartment(String _department)
        {
            m_department = _department;
        }

        public boolean getIsComplete()
        {
            return m_isComplete;
        }

        void setIsComplete(boolean _isComplete)
        {
            m_isComplete = _isComplete;
        }

        public String getJob()
        {
            return m_job;
        }

        void setJob(String _job)
        {
            m_job = _job;
        }

        public String getEmail()
        {
            return m_email;
        }

        void setEmail(String _email)
        {
            m_email = _email;
        }

        public String getPhone()
        {
            return m_phone;
        }

        void setPhone(String _phone)
        {
            m_phone = _phone;
        }

        public int getIncID() { return m_incID; }

        void setIncID(int _incID)
        {
            m_incID = _incID;
        }

        @Override
        protected String[] getRawData()
        {
            // The order is fixed: version, uid, name, digitID, isComplete, department, job, email,
            // phone, incID; setRawData reads the same positions.
            return new String[]
                    {"" + m_version, "" + m_uid, m_name, m_digitID, m_isComplete ? "true" : "false",
                            m_department, m_job, m_email, m_phone, "" + m_incID};
        }

        @Override
        protected void setRawData(String[] data)
        {
            // Anything other than exactly ten fields leaves the holder unchanged.
            if(data == null || data.length != 10)
                return;

            int ind = 0;
            // Integer.valueOf throws NumberFormatException on text that is not an integer, e.g. an
            // empty version field.
            m_version = Integer.valueOf(data[ind++]);
            m_uid = Integer.valueOf(data[ind++]);
            m_name = data[ind++];
            m_digitID = data[ind++];
            // Boolean.valueOf gives true only for the text true, in any letter case, which matches
            // the true or false that getRawData writes.
            m_isComplete = Boolean.valueOf(data[ind++]);
            m_department = data[ind++];
            m_job = data[ind++];
            m_email = data[ind++];
            m_phone = data[ind++];
            m_incID = Integer.valueOf(data[ind++]);
        }
    }
}
