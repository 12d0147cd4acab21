package com.taltevan.misc;

public class PackageUtil {
}
