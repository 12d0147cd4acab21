package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.misc.ObjectList;

import java.util.List;

/**
 * A list of people the user keeps (type 100, e.g. an sp's staff or a moved-contacts record):
 * the member ids in order, and the number the record is linked to.
 */
public class ContactRecord extends HashKeys {
    /** The record of shielded contacts (WebVisitorShieldProtocol); every other record is a friend group. */
    public static final int SHIELD_LIST = 103;

    private final ObjectList<Integer> members = new ObjectList<>();
    private int qNumber = 0;
    private String digitId = "";

    public ContactRecord(CoService service, int objectId) {
        super(service, 100, objectId);
    }

    public int getMemberId(int index) {
        return members.get(index);
    }

    public int getMemberCount() {
        return members.size();
    }

    public ContactInfo2 getContact(int index) {
        return service.getObjectManager().getContact(getMemberId(index));
    }

    public boolean contains(int uid) {
        return members.contains(uid);
    }

    public void add(int uid) {
        if (!members.contains(uid)) {
            members.add(uid);
        }
    }

    public void addAll(List<Integer> uids) {
        for (Integer uid : uids) {
            add(uid);
        }
    }

    public void remove(int uid) {
        members.remove(Integer.valueOf(uid));
    }

    /** Drops the members' contact info from memory; it is read again when needed. */
    public void unload() {
        for (Integer uid : members) {
            service.getObjectManager().removeContactInfo(uid);
        }
    }

    public int getQNumber() {
        return qNumber;
    }

    public void setQNumber(int qNumber) {
        this.qNumber = qNumber;
    }

    public String getDigitId() {
        return digitId;
    }
}
