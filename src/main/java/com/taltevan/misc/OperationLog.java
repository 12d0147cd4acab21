package com.taltevan.misc;

/**
 * Notes an operation that ended abnormally in the log.
 */
public class OperationLog {
    public static void record(String operation) {
        TaltevanLog.warn("OperationLog", "operation ended abnormally: " + operation);
    }
}
