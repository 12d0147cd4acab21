package com.taltevan.misc;

/**
 * FileUtils under another name.
 */
public class FileUtil extends FileUtils {
}
