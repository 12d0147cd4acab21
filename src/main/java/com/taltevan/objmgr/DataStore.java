package com.taltevan.objmgr;

public class DataStore {
}
