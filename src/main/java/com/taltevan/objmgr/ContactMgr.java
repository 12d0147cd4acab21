package com.taltevan.objmgr;

public class ContactMgr {
}
