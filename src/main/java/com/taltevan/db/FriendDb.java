package com.taltevan.db;

public class FriendDb extends DbTable {
}
