package com.taltevan.misc;

public class LoginHelper {
}
