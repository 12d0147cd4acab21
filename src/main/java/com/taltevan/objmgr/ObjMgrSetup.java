package com.taltevan.objmgr;

public class ObjMgrSetup {
}
