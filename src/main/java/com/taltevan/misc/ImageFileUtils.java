package com.taltevan.misc;

/**
 * FileUtils under another name.
 */
public class ImageFileUtils extends FileUtils {
}
