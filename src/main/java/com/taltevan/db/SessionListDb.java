package com.taltevan.db;

public class SessionListDb extends DbTable {
}
