/*
 * Holds reminders in remindMap keyed by integer id and turns foreground RemindPM requests into
 * server calls. The message 16 handler builds a fresh Reminder per item for creation (sub-command
 * 1), removal (2) and update (3), and passes it to the save, remove or update protocol.
 * Sub-command 0 replays all stored reminders when sync is enabled, 7 and 8 set the selection, and
 * 10 deletes by item id. The send methods build RemindPM packets for the foreground from stored or
 * given reminders, and getOrCreateRemind fills the map, using the key as each new Reminder's
 * limit.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.RemindPM;
import com.taltevan.protocol.RemindDeleteProtocol;
import com.taltevan.protocol.remind.RemindRemoveProtocol;
import com.taltevan.protocol.remind.RemindSaveProtocol;
import com.taltevan.protocol.remind.RemindUpdateProtocol;

public class RemindManager extends BackgroundMgr
{

    private ObjectManager objManager = null;
    private IndexedMap<Integer, Reminder> remindMap = null;
    private IndexedMap<Integer, IndexedMap<String, String>> remindExtras = null;

    /**
     * Item id from sub-command 7, or -1 after sub-command 8.
     */
    private int selectedId = 0;
    /**
     * Gates sub-command 0: while this is false, the foreground's request for the full list gets no
     * reply.
     */
    private boolean syncEnabled = false;


    public RemindManager(CoService core, ObjectManager mgr)
    {
        super(core);
        objManager = mgr;

        remindMap = new IndexedMap<Integer, Reminder>();
        remindExtras = new IndexedMap<Integer, IndexedMap<String, String>>();
    }

    public void setSyncEnabled(boolean enabled)
    {
        syncEnabled = enabled;
    }

    @Override
    public void registerActivityMsgHandlers()
    {
        m_service.addMessageHandler(16, new MessageHub.MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                RemindPM remindPM = RemindPM.fromBundle(msg.getData());
                switch (remindPM.getSubCMD())
                {
                    case 0:
                        if (syncEnabled)
                        {
                            sendAllReminds();
                        }
                        break;
                    case 1:
                        for (int i = 0; i < remindPM.getSize(); i++)
                        {
                            // A created reminder is only sent to the server, not stored in
                            // remindMap. Its id is the foreground's temporary id and its start is
                            // the current server time.
                            Reminder remind = new Reminder();
                            remind.setId(remindPM.getTempId(i));
                            remind.setStart(TimeUtil.getServerSeconds());
                            remind.setInterval(remindPM.getLoopType(i));
                            remind.setOffset(remindPM.getTime(i));
                            remind.setTitle(remindPM.getDetailText(i));
                            remind.setUrl("");
                            // Level records the target count and bounds the tag loop. Step becomes
                            // 1 when there is at least one target, and count holds the push flag
                            // as 1 or 0.
                            remind.setLevel(remindPM.getTargetNum(i));
                            for (int j = 0; j < remindPM.getTargetNum(i); j++)
                            {
                                remind.addTag(remindPM.getTargetHashkey(i, j));
                            }
                            remind.setCount(remindPM.getPush(i) ? 1 : 0);
                            remind.setStep(remind.getLevel() > 0 ? 1 : 0);
                            // Weight is the start time truncated to the hour.
                            remind.setWeight(TimeUtil.truncateToHour(remind.getStart()));
                            remind.setFlags(0);
                            remind.setNotifyDays(remindPM.getNotifyDays(i));
                            // Loop type 10 moves the reminder to the next day before it is saved;
                            // the update path does the same.
                            if (remind.getInterval() == 10)
                            {
                                remind.advanceToNextDay();
                            }
                            RemindSaveProtocol.send(m_service, remind);
                        }
                        break;
                    case 2:
                        for (int i = 0; i < remindPM.getSize(); i++)
                        {
                            Reminder remind = new Reminder();
                            // Removal needs only the item id, carried in limit.
                            remind.setLimit(remindPM.getItemId(i));
                            RemindRemoveProtocol.send(m_service, remind);
                        }
                        break;
                    case 3:
                        for (int i = 0; i < remindPM.getSize(); i++)
                        {
                            Reminder remind = new Reminder();
                            remind.setLimit(remindPM.getItemId(i));
                            remind.setInterval(remindPM.getLoopType(i));
                            remind.setOffset(remindPM.getTime(i));
                            remind.setTitle(remindPM.getDetailText(i));
                            // The item id must already be in remindMap: the stored entry supplies
                            // the URL, and its limit and slot become the new flags and weight.
                            remind.setUrl(remindMap.get(remind.getLimit()).getUrl());
                            // On this path the done mark is stored in slot.
                            remind.setSlot(remindPM.getDone(i) ? 1 : 0);
                            remind.setLevel(remindPM.getTargetNum(i));
                            for (int j = 0; j < remindPM.getTargetNum(i); j++)
                            {
                                remind.addTag(remindPM.getTargetHashkey(i, j));
                            }
                            remind.setStep(remind.getLevel() > 0 ? 1 : 0);
                            remind.setCount(remindPM.getPush(i) ? 1 : 0);
                            remind.setFlags(remindMap.get(remind.getLimit()).getLimit());
                            remind.setWeight(remindMap.get(remind.getLimit()).getSlot());
                            remind.setNotifyDays(remindPM.getNotifyDays(i));
                            if (remind.getInterval() == 10)
                            {
                                remind.advanceToNextDay();
                            }
                            RemindUpdateProtocol.send(m_service, remind);
                        }
                        break;
                    case 7:
                        setSelectedId(remindPM.getItemId(0));
                        break;

                    case 8:
                        setSelectedId(-1);
                        break;

                    case 10:
                        // Delete sends only the item id from slot 0.
                        RemindDeleteProtocol.send(m_service, remindPM.getItemId(0));
                        break;
                }
            }
        });
    }

    /**
     * 前台通知后台，选中的提醒
     */
    private void setSelectedId(int objId)
    {
        selectedId = objId;
    }

    /**
     * Field mapping to the packet: priority becomes result, limit the item id, step 1 the push
     * flag, flags 1 the done mark, note the notify days. Each reminder's tag list is read up to
     * its level.
     */
    public void sendAllReminds()
    {
        RemindPM remindPM = RemindPM.createWithSubCmd(0);
        remindPM.setSize(remindMap.size());
        for (int i = 0; i < remindMap.size(); i++)
        {
            remindPM.setResult(i, remindMap.valueAt(i).getPriority());
            remindPM.setItemId(i, remindMap.valueAt(i).getLimit());
            remindPM.setLoopType(i, remindMap.valueAt(i).getInterval());
            remindPM.setTime(i, remindMap.valueAt(i).getOffset());
            remindPM.setDetailText(i, remindMap.valueAt(i).getTitle());
            remindPM.setTargetNum(i, remindMap.valueAt(i).getLevel());
            // getTags must hold at least level entries, since every index below level is read.
            for (int j = 0; j < remindMap.valueAt(i).getLevel(); j++)
            {
                remindPM.setTargetHashkey(i, j,
                        remindMap.valueAt(i).getTags().get(j));
            }
            remindPM.setPush(i, remindMap.valueAt(i).getStep() == 1);
            remindPM.setDone(i, remindMap.valueAt(i).getFlags() == 1);
            remindPM.setNotifyDays(i, remindMap.valueAt(i).getNote());
        }
        m_service.sendPMForce(remindPM);
    }

    public void sendRemind(Reminder remind)
    {
        // Pushes one reminder to the foreground under sub-command 10, the same sub-command the
        // handler uses for incoming deletes.
        RemindPM remindPM = RemindPM.createWithSubCmd(10);
        remindPM.setSize(1);
        remindPM.setResult(0, remind.getPriority());
        // Here the item id comes from count and the current notify time from mode.
        remindPM.setItemId(0, remind.getCount());
        remindPM.setLoopType(0, remind.getInterval());
        remindPM.setTime(0, remind.getOffset());
        remindPM.setCurrentNotifyTime(0, remind.getMode());
        remindPM.setDetailText(0, remind.getTitle());
        remindPM.setTargetNum(0, remind.getLevel());
        for (int j = 0; j < remind.getLevel(); j++)
        {
            remindPM.setTargetHashkey(0, j, remind.getTags().get(j));
        }
        remindPM.setPush(0, remind.getStep() == 1);
        remindPM.setDone(0, remind.getFlags() == 1);
        remindPM.setNotifyDays(0, remind.getNote());

        m_service.sendPM(remindPM);
    }

    public void sendRemindStatus(int tempId, int result)
    {
        // Sub-command 1 with only the temporary id and the result set.
        RemindPM remindPM = RemindPM.createWithSubCmd(1);
        remindPM.setSize(1);
        remindPM.setTempId(0, tempId);
        remindPM.setResult(0, result);
        m_service.sendPM(remindPM);
    }

    public void sendLastRemind()
    {
        RemindPM remindPM = RemindPM.createWithSubCmd(1);
        remindPM.setSize(1);
        // Reads remindMap.first(), so the map must hold at least one reminder. This also uses
        // sub-command 1 but fills every field, with the temp id taken from id and the item id from
        // count.
        remindPM.setResult(0, remindMap.first().getPriority());
        remindPM.setDone(0, remindMap.first().getFlags() == 1);

        AppLog.info("RemindBG add doneMark = " + remindMap.first().getFlags());
        remindPM.setTempId(0, remindMap.first().getId());
        remindPM.setItemId(0, remindMap.first().getCount());
        remindPM.setLoopType(0, remindMap.first().getInterval());
        remindPM.setTime(0, remindMap.first().getOffset());
        remindPM.setDetailText(0, remindMap.first().getTitle());
        remindPM.setTargetNum(0, remindMap.first().getLevel());
        for (int j = 0; j < remindMap.first().getLevel(); j++)
        {
            remindPM.setTargetHashkey(0, j, remindMap.first().getTags().get(j));
        }
        remindPM.setPush(0, remindMap.first().getStep() == 1);
        remindPM.setNotifyDays(0, remindMap.first().getNote());

        m_service.sendPM(remindPM);
    }

    public Reminder getOrCreateRemind(int id)
    {
        Reminder remind;
        // A new reminder gets the requested id as its limit, the same value it is keyed by in
        // remindMap.
        if (remindMap.containsKey(id))
        {
            remind = remindMap.get(id);
        } else
        {
            remind = new Reminder();
            remind.setLimit(id);
            remindMap.put(id, remind);
        }
        return remind;
    }

    public void removeRemind(int id)
    {
        if (remindMap != null)
            remindMap.remove(id);
    }

    @Override
    public void clean()
    {
        // The selection and the sync flag are not reset here.
        remindMap.clear();
        remindExtras.clear();
    }

}
