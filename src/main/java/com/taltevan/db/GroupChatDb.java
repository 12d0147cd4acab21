package com.taltevan.db;

public class GroupChatDb extends DbTable {
}
