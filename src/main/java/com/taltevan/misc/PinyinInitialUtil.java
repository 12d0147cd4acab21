package com.taltevan.misc;

public class PinyinInitialUtil {
}
