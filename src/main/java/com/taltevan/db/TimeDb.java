package com.taltevan.db;

public class TimeDb extends DbTable {
}
