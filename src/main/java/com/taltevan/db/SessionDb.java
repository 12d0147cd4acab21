package com.taltevan.db;

public class SessionDb extends DbTable {
}
