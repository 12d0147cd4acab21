/*
 * Keeps in-memory propaganda-box Tags keyed by announcement id and moves box data between the
 * background service and the foreground through PropagandaBoxProcess packets. On the way out,
 * sendPropagandas packs a list of Tags into one sub-command 0 packet, and markRead updates a
 * stored Tag's enabled flag before pushing a sub-command 1 packet. On the way in, the handler
 * registered for message 33 answers sub-command 1 by reporting a box's read state to the server.
 * clean empties the map.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.Tag;
import com.taltevan.processPM.PropagandaBoxProcess;
import com.taltevan.protocol.PropagandaProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 *  @brief 宣传弹框信息管理类
 */
public class   PropagandaBoxManager extends BackgroundMgr
{

    /**
     * Tags keyed by announcement id; getPropaganda creates entries on demand and only clean drops
     * them.
     */
    private IndexedMap<Integer, Tag> propagandaBoxes = null;


    public PropagandaBoxManager(CoService core)
    {
        super(core);
        propagandaBoxes = new IndexedMap<Integer, Tag>();
    }

    /**
     *
     * @param adId                 所在公告的id
     * @return Tag
     */
    public Tag getPropaganda(int adId)
    {
        // A miss creates and stores an empty Tag, so every later call for the same id returns that
        // same instance and changes made by the caller persist.
        Tag version = propagandaBoxes.get(adId);
        if (version == null)
        {
            version = new Tag();
            propagandaBoxes.put(adId, version);
        }
        return version;
    }


    public void sendPropagandas(List<Tag> currentAdTags)
    {
        if (currentAdTags == null || currentAdTags.size() == 0)
            return;
        // Box slot i in the packet mirrors position i in the list: names become the URLs, name the
        // title, description the text, level the button count and enabled the already-read mark.
        PropagandaBoxProcess msg = PropagandaBoxProcess.create(0);
        for (int i=0;i<currentAdTags.size();i++)
        {
            msg.setBoxId(i, currentAdTags.get(i).getId());
            msg.setBoxUrls(i,currentAdTags.get(i).getNames());
            msg.setBoxTitle(i,currentAdTags.get(i).getName());
            msg.setBoxDescribe(i,currentAdTags.get(i).getDescription());
            msg.setBoxBtnNum(i,currentAdTags.get(i).getLevel());
            msg.setBoxAlreadyRead(i,currentAdTags.get(i).isEnabled());
        }
        m_service.sendPM(msg);
    }

    /**
     * 标记弹框已读
     * @param propagandaId
     */
    public void markRead(int propagandaId, boolean alreadyRead) {
        if (propagandaBoxes != null){
            Tag propagandaTag = propagandaBoxes.get(propagandaId);
            if (propagandaTag != null){
                propagandaBoxes.remove(propagandaId);
                propagandaTag.setEnabled(alreadyRead);
                propagandaBoxes.put(propagandaId, propagandaTag);
                // Only the sub-command is set, so the packet carries no box fields; nothing is
                // sent when the id has no stored Tag.
                PropagandaBoxProcess msg = PropagandaBoxProcess.create(1);
                m_service.sendPM(msg);
            }
        }
    }

    public void collectItems(List<Tag> adTags)
    {
        List<String> names = new ArrayList<String>();
        for (int i=0; i<adTags.size(); i++)
        {
            Tag adTag = adTags.get(i);
            for (int j=0; j<adTag.getNames().length;j++)
                names.add(adTag.getNames()[j]);
        }
    }

    @Override
    public void registerActivityMsgHandlers()
    {
        // 宣传弹框消息处理
        m_service.addMessageHandler(33,
            new MessageHub.MessageHandler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    PropagandaBoxProcess fgReq = PropagandaBoxProcess.fromBundle(msg.getData());
                    switch (fgReq.getSubCMD())
                    {
                        case 1:
                        {
                            // Only the first box slot is read, so one packet reports one box.
                            int propagandaId = fgReq.getBoxId(0);
                            boolean alreadyRead = fgReq.isBoxAlreadyRead(0);
                            AppLog.info("propagandaBox", "PropagandaBoxBG, 通知服务器某个宣传弹框已读, propagandaId= "+propagandaId+", alreadyRead= "+alreadyRead);
                            PropagandaProtocol.sendReadState(m_service, propagandaId, alreadyRead);
                            break;
                        }
                    }
                }
            }
        );
    }

    @Override
    public void clean()
    {
        if (propagandaBoxes != null)
            propagandaBoxes.clear();
    }
}
