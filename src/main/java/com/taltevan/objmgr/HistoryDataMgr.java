package com.taltevan.objmgr;

public class HistoryDataMgr {
}
