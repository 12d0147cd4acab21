package com.taltevan.db;

public class ContactDb extends DbTable {
}
