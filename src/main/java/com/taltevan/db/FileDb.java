package com.taltevan.db;

public class FileDb extends DbTable {
}
