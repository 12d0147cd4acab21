package com.taltevan.db;

public class ExtraInfoDb extends DbTable {
}
