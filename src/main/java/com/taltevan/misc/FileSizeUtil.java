package com.taltevan.misc;

import com.taltevan.core.FileUtils;

import java.io.File;

public class FileSizeUtil {

    /** The number of crash logs kept in the LOG_CRASH directory. */
    public static int getFileCount(FileUtils fileUtils) {
        File[] files = new File(fileUtils.getDirectory("LOG_CRASH")).listFiles();
        int count = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    count++;
                }
            }
        }
        return count;
    }
}
