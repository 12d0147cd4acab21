package com.taltevan.db;

public class TagDb extends DbTable {
}
