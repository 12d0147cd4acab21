package com.taltevan.objmgr;

public class PmSessionInfo {
}
