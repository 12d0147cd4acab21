package com.taltevan.db;

public class ContentDb extends DbTable {
}
