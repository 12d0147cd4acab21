package com.taltevan.misc;

public class FingerprintHelper {
}
