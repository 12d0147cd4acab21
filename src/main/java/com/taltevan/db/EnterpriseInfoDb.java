package com.taltevan.db;

public class EnterpriseInfoDb extends DbTable {
}
