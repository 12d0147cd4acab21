package com.taltevan.db;

public class AccessChecker extends DbTable {
}
