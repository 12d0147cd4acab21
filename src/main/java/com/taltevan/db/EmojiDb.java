package com.taltevan.db;

public class EmojiDb extends DbTable {
}
