package com.taltevan.storage;

public class PrefsHelper {
}
