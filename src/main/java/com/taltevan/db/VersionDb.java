package com.taltevan.db;

public class VersionDb extends DbTable {
}
