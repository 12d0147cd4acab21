package com.taltevan.db;

public class StickerDb extends DbTable {
}
