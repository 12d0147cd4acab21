package com.taltevan.objmgr;

public class LoginInfo {
}
