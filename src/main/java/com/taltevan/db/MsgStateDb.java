package com.taltevan.db;

public class MsgStateDb extends DbTable {
}
