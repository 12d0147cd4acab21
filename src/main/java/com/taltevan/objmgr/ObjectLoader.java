package com.taltevan.objmgr;

public class ObjectLoader {
}
