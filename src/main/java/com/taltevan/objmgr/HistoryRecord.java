package com.taltevan.objmgr;

public class HistoryRecord {
}
