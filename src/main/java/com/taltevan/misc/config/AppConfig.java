package com.taltevan.misc.config;

public class AppConfig {
}
