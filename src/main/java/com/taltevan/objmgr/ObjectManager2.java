package com.taltevan.objmgr;

import com.taltevan.core.MainApp;

/**
 * The UI side's app-update state. 0 none known, 1 downloaded (the path is the file to install),
 * 2 available, 3 downloading, 4 download failed.
 */
public class ObjectManager2 {
    private int updateState = 0;
    private String updatePath = null;

    public ObjectManager2(MainApp app) {
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    /** An update is being downloaded. */
    public boolean isUpdating() {
        return updateState == 3;
    }

    public boolean hasNewVersion() {
        return updateState != 0;
    }

    /** When the user last sent a face (emoticon), and how many were sent since start. */
    public static class FaceRecord {
        private long lastUsed = 0;
        private int count = 0;

        public synchronized void update() {
            lastUsed = System.currentTimeMillis();
            count++;
        }

        public synchronized int getCount() {
            return count;
        }
    }

    private final FaceRecord faceRecord = new FaceRecord();

    public FaceRecord getFaceRecord() {
        return faceRecord;
    }
}
