package com.taltevan.db;

public class GroupDb extends DbTable {
}
