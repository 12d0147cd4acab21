/*
 * Carries upload requests and replies for command 51 as bundle fields, and the sub-command tells
 * them apart. Each factory sets the sub-command and, except forStatus, the upload count, then
 * writes one entry per item under a key such as "file_name" plus the index. An item's name, url
 * and time therefore share its index. getExistFlag and getState both read the upload count field,
 * and isSuccess reads the result flag.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.viewData.ViewDataInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class FileUploadPM extends SubCmdMessage {
    private FileUploadPM(int cmd) { super(cmd); }
    private FileUploadPM(Bundle bundle) { super(bundle); }
    public static FileUploadPM fromBundle(Bundle bundle) { return new FileUploadPM(bundle); }

    /**
     * Sub-command 0 with a count of 1 and a single path at index 0; forImageList writes the same
     * keys for many paths.
     */
    public static FileUploadPM forSingleImage(String hashKey, String path) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(0);
        pm.setUploadCount(1);
        pm.setImagePath(0, path);
        pm.setHashKey(hashKey);
        return pm;
    }
    /**
     * paths must not be null, because its size is read with no check, unlike the items in
     * forItemList.
     */
    public static FileUploadPM forImageList(String hashKey, ArrayList<String> paths) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(0);
        pm.setUploadCount(paths.size());

        for (int i = 0; i < paths.size(); ++i) {
            pm.setImagePath(i, paths.get(i));
        }
        pm.setHashKey(hashKey);
        return pm;
    }

    /**
     * Also sub-command 0, but it fills file names and urls instead of image paths. Each url comes
     * from the item's getSummary, and every entry gets the same time. No hash key is written, so
     * getHashKey returns null.
     */
    public static FileUploadPM forTimedList(boolean result, long time, LinkedList<ViewDataInfo> items) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(0);
        pm.setUploadCount(items.size());

        for (int i = 0; i < items.size(); ++i) {
        	pm.setFileName(i, items.get(i).getName());
        	pm.setImageUrl(i, items.get(i).getSummary());
        	pm.setAddTime(i, time);
        }
        pm.setResult(result);
        return pm;
    }

    

    /**
     * A null list writes no count, so getUploadCount returns 0 and the message carries no entries;
     * each entry otherwise keeps its item's own add time.
     */
    public static FileUploadPM forItemList(LinkedList<ViewDataInfo> items) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(2);
        if(items!=null){
            pm.setUploadCount(items.size());

            for (int i = 0; i < items.size(); ++i) {
                pm.setFileName(i, items.get(i).getName());
                pm.setImageUrl(i, items.get(i).getSummary());
                pm.setAddTime(i, items.get(i).getAddTime());
            }
        }
        return pm;
    }

    /**
     * Stores each path as a file name and writes no add time, so getAddTime reads 0 for every
     * index.
     */
    public static FileUploadPM forPathList(ArrayList<String> paths) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(3);
        pm.setUploadCount(paths.size());

        for (int i = 0; i < paths.size(); ++i) {
            pm.setFileName(i, paths.get(i));
        }
        return pm;
    }


    public static FileUploadPM forPathListWithTime(long time, ArrayList<String> paths) {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(4);
        pm.setUploadCount(paths.size());

        for (int i = 0; i < paths.size(); ++i) {
            pm.setFileName(i, paths.get(i));
            pm.setAddTime(i, time);
        }
        return pm;
    }

    /**
     * Sub-command 1 carries no count and no entries.
     */
    public static FileUploadPM forStatus() {
        FileUploadPM pm = new FileUploadPM(51);
        pm.setSubCMD(1);
        return pm;
    }

    private void setResult(boolean flag) { m_bundle.putBoolean("result", flag); }
    public boolean isResult() { return m_bundle.getBoolean("result", false); }

    private void setImagePath(int index, String path) { m_bundle.putString("image_path" + index, path); }
    public String getImagePath(int index) { return m_bundle.getString("image_path" + index); }

    private void setHashKey(String hashKey) { m_bundle.putString("hash_key", hashKey); }
    public String getHashKey() { return m_bundle.getString("hash_key"); }

    public void setAddTime(int index, long time) { m_bundle.putLong("add_time" + index, time); }
    public long getAddTime(int index) { return m_bundle.getLong("add_time" + index, 0L); }
    
    public void setFileName(int index, String name) { m_bundle.putString("file_name" + index, name); }
    /**
     * Absent names and urls read as "" rather than null, so a caller gets a string for any index,
     * even one past the count.
     */
    public String getFileName(int index) { return m_bundle.getString("file_name" + index, ""); }

    public void setImageUrl(int index, String summary) { m_bundle.putString("image_url" + index, summary); }
    public String getImageUrl(int index) { return m_bundle.getString("image_url" + index, ""); }

    public void setUploadCount(int count) { m_bundle.putInt("upload_count", count); }
    public int getUploadCount() { return m_bundle.getInt("upload_count", 0); }

    /** The number of pictures an add reply added: 0 when they were kept already. */
    public int getExistFlag() {
        return getUploadCount();
    }

    /**
     * Reads the upload count field, the same one getExistFlag reads.
     */
    public int getState() {
        return getUploadCount();
    }

    public boolean isSuccess() {
        return isResult();
    }
}
