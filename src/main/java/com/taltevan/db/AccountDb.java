package com.taltevan.db;

public class AccountDb extends DbTable {
}
