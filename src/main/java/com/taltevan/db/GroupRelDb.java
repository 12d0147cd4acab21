package com.taltevan.db;

public class GroupRelDb extends DbTable {
}
