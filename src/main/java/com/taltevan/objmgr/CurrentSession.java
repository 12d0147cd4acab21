package com.taltevan.objmgr;

public class CurrentSession {
}
