package com.taltevan.objects;

public class AbstractInfo {
}
