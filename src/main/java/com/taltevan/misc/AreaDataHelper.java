package com.taltevan.misc;

public class AreaDataHelper {
}
