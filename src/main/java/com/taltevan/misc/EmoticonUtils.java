package com.taltevan.misc;

import android.content.Context;

import com.taltevan.core.MainApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The face pictures (assets in png_face, named in messages "image-emotion-" + file name), the
 * emoji pictures (png_new_emoji), and face tags "@!#1&name#!@" in text. A face's label is its file
 * name without the extension.
 */
public class EmoticonUtils {
    private static final String FACE_PREFIX = "image-emotion-";
    private static final Pattern FACE_TAG = Pattern.compile("@!#1&([\\w\\$\\#\\=\\.\\-]+)#!@");
    private static ArrayList<String> faces = null;

    public static ArrayList<String> toList(String[] names) {
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    /** By the number in the name, then by name: "2.png" before "10.png". */
    public static void sortFaces(List<String> names) {
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long na = number(a), nb = number(b);
                return na != nb ? (na < nb ? -1 : 1) : a.compareTo(b);
            }
        });
    }

    private static long number(String name) {
        String digits = name.replaceAll("\\D", "");
        if (digits.isEmpty() || digits.length() > 18) {
            return Long.MAX_VALUE;
        }
        return Long.parseLong(digits);
    }

    private static synchronized List<String> faces() {
        if (faces == null) {
            faces = new ArrayList<>();
            MainApp app = MainApp.getInstance();
            if (app != null) {
                try {
                    faces = toList(app.getAssets().list("png_face"));
                } catch (IOException e) {
                    TaltevanLog.error("EmoticonUtils", e);
                }
                sortFaces(faces);
            }
        }
        return faces;
    }

    private static String fileName(String name) {
        if (name == null) {
            return "";
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return name.startsWith(FACE_PREFIX) ? name.substring(FACE_PREFIX.length()) : name;
    }

    /** Whether the face (with or without its prefix or folder) is among the face pictures. */
    public static boolean isFaceExist(String name) {
        return getFaceIndex(name) >= 0;
    }

    /** Position of the face in the face page; -1 when unknown. */
    public static int getFaceIndex(String name) {
        return faces().indexOf(fileName(name));
    }

    /** The label of the face at the position; "" when there is none. */
    public static String getFaceSign(Context context, int index) {
        List<String> list = faces();
        if (index < 0 || index >= list.size()) {
            return "";
        }
        String name = list.get(index);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Text with each face tag shown as "[label]"; with wrap the label is wrapped in U+202C, as the
     * other labels of summaries are.
     */
    public static String replaceEmoticons(Context context, String text, boolean wrap) {
        if (text == null) {
            return null;
        }
        Matcher m = FACE_TAG.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String label = "[" + getFaceSign(context, getFaceIndex(m.group(1))) + "]";
            m.appendReplacement(sb, Matcher.quoteReplacement(wrap ? "\u202C" + label + "\u202C" : label));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The emoji pictures' file names, e.g. "1f60a.png". */
    public static List<String> getEmojiList() {
        MainApp app = MainApp.getInstance();
        ArrayList<String> list = new ArrayList<>();
        if (app != null) {
            try {
                list = toList(app.getAssets().list("png_new_emoji"));
            } catch (IOException e) {
                TaltevanLog.error("EmoticonUtils", e);
            }
            Collections.sort(list);
        }
        return list;
    }
}
