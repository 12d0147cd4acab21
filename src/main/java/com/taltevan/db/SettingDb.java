package com.taltevan.db;

public class SettingDb extends DbTable {
}
