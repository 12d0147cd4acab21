package com.taltevan.db;

public class FriendSpDb extends DbTable {
}
