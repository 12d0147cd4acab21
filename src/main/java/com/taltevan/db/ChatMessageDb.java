package com.taltevan.db;

public class ChatMessageDb extends DbTable {
}
