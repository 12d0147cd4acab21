package com.taltevan.db;

public class ShareDb extends DbTable {
}
