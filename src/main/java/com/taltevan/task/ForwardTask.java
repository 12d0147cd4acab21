/*
 * Looks up a web disk file by its server id in the background and sends its message again with the
 * file's handle.
 */
package com.taltevan.task;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.objmgr.background.WebFileListManager;

/**
 * Sends the message of a web disk file (by its server id) again.
 */
public class ForwardTask extends TaskBase {
    private final CoService service;
    private final int nsId;

    public ForwardTask(CoService service, int nsId) {
        super("ForwardTask");
        this.service = service;
        this.nsId = nsId;
        setKey(0, "forward:" + nsId);
    }

    @Override
    public void doInBackground() {
        WebFileListManager files = service.getObjectManager().getWebFileListManager();
        ChatMsgBase file = files.getFile(nsId);
        // Nothing is sent when the id is unknown or the file has no handle.
        if (file != null && file.getFileHandle() != null) {
            files.sendChatMsg(file.getMessage(), file.getFileHandle());
        }
    }
}
