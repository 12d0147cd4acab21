package com.taltevan.misc;

public class UrlHelper {
}
