package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.viewData.ViewDataInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 1890: the user's custom emoticons kept on the server. The sub-commands are those of FileUploadPM
 * (command 51), and each reply goes to the clients as the FileUploadPM of its sub-command.
 * Wire (counts i16, times i32 seconds):
 *   send sub 0 (add uploaded files): n, [str name, str url]*
 *     reply: i8 result (0 = done), i32 time, n, [str name, str url]* (the names not kept before)
 *   send sub 1 (the list): (empty)        reply: n, [str name, str url, i32 time]*
 *   send sub 2 (compare the client's copy): n, [str name, i32 time]*
 *     reply: n, [str name, str url, i32 time]* (the kept ones that differ, time 0 for gone ones)
 *   send sub 3 (delete): n, [str name]*   reply: n, [str name]*
 *   send sub 4 (move to first): n, [str name]*   reply: i32 time, n, [str name]*
 */
public class CustomEmoticonProtocol extends BaseProtocol2 {
    public static final int ID = 1890;
    private List<String> names;
    private List<String> values;

    public CustomEmoticonProtocol(CoService service) {
        super(ID, service);
    }

    /** values: the URLs (sub 0) or add times (sub 2) of the names; null for subs 1, 3 and 4. */
    public static void send(CoService service, int sub, List<String> names, List<String> values) {
        CustomEmoticonProtocol p = (CustomEmoticonProtocol) service.getProtocolHandler().getCCProtocol(ID);
        synchronized (p) {
            p.names = names;
            p.values = values;
            p.send(sub);
        }
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeShort(names.size());
        for (int i = 0; i < names.size(); i++) {
            writer.writeString(names.get(i));
            if (sub == 0) {
                writer.writeString(values.get(i));
            } else if (sub == 2) {
                writer.writeInt(Integer.parseInt(values.get(i)));
            }
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        FileUploadPM pm;
        if (sub == 0) {
            boolean done = reader.readByte() == 0;
            long time = reader.readInt();
            pm = FileUploadPM.forTimedList(done, time, readItems(reader, false));
        } else if (sub == 1 || sub == 2) {
            LinkedList<ViewDataInfo> items = readItems(reader, true);
            pm = sub == 2 ? FileUploadPM.forItemList(items) : FileUploadPM.forStatus();
            for (int i = 0; sub == 1 && i < items.size(); i++) {
                pm.setFileName(i, items.get(i).getName());
                pm.setImageUrl(i, items.get(i).getSummary());
                pm.setAddTime(i, items.get(i).getAddTime());
            }
            pm.setUploadCount(items.size());
        } else {
            long time = sub == 4 ? reader.readInt() : 0;
            ArrayList<String> list = new ArrayList<>();
            for (int n = reader.readShort(); n > 0; n--) {
                list.add(reader.readString());
            }
            pm = sub == 4 ? FileUploadPM.forPathListWithTime(time, list) : FileUploadPM.forPathList(list);
        }
        m_service.sendPM(pm);
        return true;
    }

    private static LinkedList<ViewDataInfo> readItems(PacketReader reader, boolean timed) {
        LinkedList<ViewDataInfo> items = new LinkedList<>();
        for (int n = reader.readShort(); n > 0; n--) {
            ViewDataInfo item = new ViewDataInfo();
            item.setName(reader.readString());
            item.setSummary(reader.readString());
            if (timed) {
                item.setAddTime(reader.readInt());
            }
            items.add(item);
        }
        return items;
    }
}
