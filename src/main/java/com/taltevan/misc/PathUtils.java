package com.taltevan.misc;

import java.util.Locale;

/**
 * Splits paths and file names; getFileName comes from FileUtils.
 */
public class PathUtils extends FileUtils {

    /** {base name, extension with its dot}; the extension is "" when there is none. */
    public static String[] splitName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{fileName, ""};
        }
        return new String[]{fileName.substring(0, dot), fileName.substring(dot)};
    }

    /** {parent path with its separator, last name}; a trailing separator is kept with the name. */
    public static String[] splitPath(String path) {
        int end = path.length() - 1;
        while (end > 0 && (path.charAt(end) == '/' || path.charAt(end) == '\\')) {
            end--;
        }
        int cut = Math.max(path.lastIndexOf('/', end), path.lastIndexOf('\\', end)) + 1;
        return new String[]{path.substring(0, cut), path.substring(cut)};
    }

    /** Whether an image with this extension (".jpg") can be uploaded; GIFs only when allowGif. */
    public static boolean isSupported(String extension, boolean allowGif) {
        String ext = extension.toLowerCase(Locale.ROOT);
        if (ext.equals(".gif")) {
            return allowGif;
        }
        return ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png") || ext.equals(".bmp")
                || ext.equals(".webp");
    }
}
