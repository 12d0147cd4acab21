package com.taltevan.misc;

public class OsUtil {
}
