package com.taltevan.misc;

public class ScreenUtil {
}
