package com.taltevan.db;

public class NoticeDb extends DbTable {
}
