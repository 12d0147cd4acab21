package com.taltevan.db;

public class ExtDb extends DbTable {
}
