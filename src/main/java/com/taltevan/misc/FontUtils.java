package com.taltevan.misc;

public class FontUtils {
}
