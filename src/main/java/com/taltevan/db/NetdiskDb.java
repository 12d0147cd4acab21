package com.taltevan.db;

public class NetdiskDb extends DbTable {
}
