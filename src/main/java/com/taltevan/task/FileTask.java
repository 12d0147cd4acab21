package com.taltevan.task;

import com.taltevan.core.CoService;

/**
 * Records where a message's file can be fetched (its URL under the file name in the chat's URL
 * table), so a later download or forward finds it.
 */
public class FileTask extends TaskBase {
    private final CoService service;
    private final String hashKey;
    private final String url;
    private final String fileName;

    public FileTask(CoService service, String hashKey, String url, String fileName) {
        super("FileTask");
        this.service = service;
        this.hashKey = hashKey;
        this.url = url;
        this.fileName = fileName;
        setKey(0, "url:" + fileName);
    }

    @Override
    public void doInBackground() {
        service.getDataManager().getChatTable(hashKey).insert(fileName, hashKey, url, "");
    }
}
