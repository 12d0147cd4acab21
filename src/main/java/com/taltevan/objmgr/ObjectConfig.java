package com.taltevan.objmgr;

public class ObjectConfig {
}
