package com.taltevan.db.safe;

import com.taltevan.db.DbTable;

public class FailMsgTable extends DbTable {
}
