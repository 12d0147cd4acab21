package com.taltevan.db;

public class EnterpriseTable extends DbTable {
}
