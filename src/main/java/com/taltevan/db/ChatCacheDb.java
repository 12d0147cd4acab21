package com.taltevan.db;

public class ChatCacheDb extends DbTable {
}
