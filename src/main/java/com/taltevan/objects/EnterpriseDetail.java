package com.taltevan.objects;

public class EnterpriseDetail {
}
