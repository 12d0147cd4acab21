package com.taltevan.misc.config;

public class EnvironmentChecker {
}
