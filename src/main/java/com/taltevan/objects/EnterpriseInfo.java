package com.taltevan.objects;

public class EnterpriseInfo {
}
