package com.taltevan.db;

public class PinDb extends DbTable {
}
