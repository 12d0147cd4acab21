package com.taltevan.db;

public class GroupInfoDb extends DbTable {
}
