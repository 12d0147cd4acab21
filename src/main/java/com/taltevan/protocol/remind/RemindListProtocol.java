package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1157: the user's whole reminder list, pushed after login; it replaces the list the service
 * holds and answers the reminder screen (RemindPM 0). The reminder codec below is shared by
 * the reminder protocols.
 * Wire:
 *   push: u16 n, [reminder]*n
 *   reminder = i32 itemId, i32 id, i32 start, i32 interval, i32 offset, i32 mode, str title,
 *              str url, i32 step, i32 count, i32 flags, i32 slot, i32 weight, i32 priority,
 *              str note, i8 n, [str targetHashKey]*n
 *   (field names are Reminder's; itemId is the server's id, kept in Reminder.limit)
 */
public class RemindListProtocol extends BaseProtocol {

    public RemindListProtocol(CoService service) {
        super(1157, service);
    }

    static RemindManager manager(CoService service) {
        ObjectManager objects = service.getObjectManager();
        return objects.getRemindManager();
    }

    public static void write(PacketWriter writer, Reminder r) {
        writer.writeInt(r.getLimit());
        writer.writeInt(r.getId());
        writer.writeInt(r.getStart());
        writer.writeInt(r.getInterval());
        writer.writeInt(r.getOffset());
        writer.writeInt(r.getMode());
        writer.writeString(r.getTitle());
        writer.writeString(r.getUrl());
        writer.writeInt(r.getStep());
        writer.writeInt(r.getCount());
        writer.writeInt(r.getFlags());
        writer.writeInt(r.getSlot());
        writer.writeInt(r.getWeight());
        writer.writeInt(r.getPriority());
        writer.writeString(r.getNote());
        writer.writeByte(r.getTags().size());
        for (String tag : r.getTags()) {
            writer.writeString(tag);
        }
    }

    /** Reads one reminder into the manager's entry for its item id. */
    public static Reminder read(PacketReader reader, RemindManager manager) {
        Reminder r = manager.getOrCreateRemind(reader.readInt());
        r.setId(reader.readInt());
        r.setStart(reader.readInt());
        r.setInterval(reader.readInt());
        r.setOffset(reader.readInt());
        r.setMode(reader.readInt());
        r.setTitle(reader.readString());
        r.setUrl(reader.readString());
        r.setStep(reader.readInt());
        r.setCount(reader.readInt());
        r.setFlags(reader.readInt());
        r.setSlot(reader.readInt());
        r.setWeight(reader.readInt());
        r.setPriority(reader.readInt());
        r.setNote(reader.readString());
        int n = reader.readByte();
        r.getTags().clear();
        for (int i = 0; i < n; i++) {
            r.addTag(reader.readString());
        }
        r.setLevel(n);
        return r;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        RemindManager manager = manager(m_service);
        manager.clean();
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            read(reader, manager);
        }
        manager.setSyncEnabled(true);
        manager.sendAllReminds();
    }
}
