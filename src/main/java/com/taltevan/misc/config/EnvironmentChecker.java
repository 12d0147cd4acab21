package com.taltevan.misc.config;

/**
 * Which kind of server the app talks to, from AppConfig.serverType.
 */
public class EnvironmentChecker {

    /** The public test server (type 2). */
    public static boolean isTestEnv() {
        return AppConfig.serverType == 2;
    }

    /** An internal preview server (types 3 and 4). */
    public static boolean isPreviewEnv() {
        return AppConfig.serverType == 3 || AppConfig.serverType == 4;
    }
}
