package com.taltevan.misc;

public class JsonUtil {
}
