package com.taltevan.misc.common;

public class CommonData {
}
