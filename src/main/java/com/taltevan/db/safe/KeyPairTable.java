/*
 * Declares the key_pair table, one row per session id holding a public and a private key blob; its
 * insert statement is a replace, so a second pair for a session overwrites the first.
 */
package com.taltevan.db.safe;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;

/**
 * The safe chat key pair of each session.
 */
public class KeyPairTable extends DbTable {
    public KeyPairTable(DatabaseManager manager) {
        super(manager, "key_pair", "create table if not exists key_pair (session_id integer primary key, pub_key blob, pri_key blob);",
                "replace into key_pair values (?,?,?)", 1, KeyPairTable.class.getName());
    }
}
