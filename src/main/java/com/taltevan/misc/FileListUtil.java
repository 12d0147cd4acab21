package com.taltevan.misc;

/**
 * A message's file list: "name,url" items separated by "|".
 */
public class FileListUtil {

    /** The name of the first item; "" for an empty list. */
    public static String firstName(String fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return "";
        }
        String first = fileList.split("\\|")[0];
        int comma = first.indexOf(',');
        return comma < 0 ? first : first.substring(0, comma);
    }
}
