package com.taltevan.objects.other;

import java.io.Serializable;

/**
 * A web attachment as a web page hands it over (type 4 for a file in a folder): its id and
 * name, size and creation time, and for a folder file the folder and sender ids. Passed in
 * intents and in attachment messages.
 */
public class WebDataHolder implements Serializable {
    public String m_fileID = "";
    public String m_fileName = "";
    public int m_fileSize = 0;
    public int m_createTime = 0;
    public int m_hDirID = 0;
    public int m_sendID = 0;
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
