package com.taltevan.db;

public class ReadRecordDb extends DbTable {
}
