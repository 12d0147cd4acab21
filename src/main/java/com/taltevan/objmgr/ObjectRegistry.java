package com.taltevan.objmgr;

public class ObjectRegistry {
}
