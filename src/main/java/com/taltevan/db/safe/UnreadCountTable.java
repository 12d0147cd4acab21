package com.taltevan.db.safe;

import com.taltevan.db.DbTable;

public class UnreadCountTable extends DbTable {
}
