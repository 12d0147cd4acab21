/*
 * Declares the msg_state table of message state and time, keyed by fingerprint, where a repeated
 * fingerprint replaces its row.
 */
package com.taltevan.db;

/**
 * The read/delivery state of sent messages.
 */
public class MsgStateDb extends DbTable {
    public MsgStateDb(DatabaseManager manager) {
        super(manager, "msg_state", "create table if not exists msg_state (fingerprint nvarchar(36) primary key, state integer, time integer);",
                "replace into msg_state values (?,?,?)", 1, MsgStateDb.class.getName());
    }
}
