package com.taltevan.misc;

public class AppConfig {
}
