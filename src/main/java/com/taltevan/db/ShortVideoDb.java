package com.taltevan.db;

public class ShortVideoDb extends DbTable {
}
