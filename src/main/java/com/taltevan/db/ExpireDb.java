package com.taltevan.db;

public class ExpireDb extends DbTable {
}
