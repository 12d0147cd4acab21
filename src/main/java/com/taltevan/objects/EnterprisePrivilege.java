package com.taltevan.objects;

public class EnterprisePrivilege {
}
