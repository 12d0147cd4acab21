package com.taltevan.db;

public class MediaRefTable extends DbTable {
}
