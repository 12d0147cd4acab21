/*
 * Wraps a bundle as a command-17 message with a sub-command, carrying a file path and an int
 * progress under plain keys; create builds an outgoing one and fromBundle rewraps a received one.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class FileTransferMessage extends SubCmdMessage {

    public static FileTransferMessage create(int sub) {
        FileTransferMessage message = new FileTransferMessage(17);
        message.setSubCMD(sub);
        return message;
    }

    public static FileTransferMessage fromBundle(Bundle b) {
        return new FileTransferMessage(b);
    }

    private FileTransferMessage(int cmd) {
        super(cmd);
    }

    private FileTransferMessage(Bundle b) {
        super(b);
    }

    public void setFilePath(String filePath) {
        m_bundle.putString("file_path",filePath);
    }

    public String getFilePath() {
        return m_bundle.getString("file_path");
    }

    public void setProgress( int progress ){
        m_bundle.putInt("progress",progress);
    }

    /**
     * Returns 0 when no progress was stored.
     */
    public int getProgress(){
        return m_bundle.getInt("progress");
    }
}
