/*
 * Describes one saved recording: where the file is stored locally, its file name and its record
 * time, all fixed at construction. Because it implements Serializable, the whole object can go
 * through Java serialization, and toString lists all three fields.
 */
package com.taltevan.viewData;

import java.io.Serializable;

public class RTVRecordItemData implements Serializable{

    private String mLocalPath;
    private String mFileName;
    private long mRecordTime;

    public RTVRecordItemData(String mLocalPath, String mFileName, long mRecordTime) {
        this.mLocalPath = mLocalPath;
        this.mFileName = mFileName;
        this.mRecordTime = mRecordTime;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    @Override
    public String toString() {
        return "RTVRecordItemData{" +
                "mLocalPath='" + mLocalPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mRecordTime=" + mRecordTime +
                '}';
    }
}
