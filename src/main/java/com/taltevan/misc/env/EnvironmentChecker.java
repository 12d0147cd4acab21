package com.taltevan.misc.env;

public class EnvironmentChecker {
}
