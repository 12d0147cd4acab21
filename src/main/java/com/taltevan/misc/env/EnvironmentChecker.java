package com.taltevan.misc.env;

/**
 * The config EnvironmentChecker under another package.
 */
public class EnvironmentChecker extends com.taltevan.misc.config.EnvironmentChecker {
}
