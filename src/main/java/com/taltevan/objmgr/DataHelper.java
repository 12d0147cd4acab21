package com.taltevan.objmgr;

public class DataHelper {
}
