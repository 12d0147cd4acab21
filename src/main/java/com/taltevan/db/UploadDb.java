package com.taltevan.db;

public class UploadDb extends DbTable {
}
