package com.taltevan.misc;

public class ShortcutUtil {
}
