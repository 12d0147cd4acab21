package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.FileUtils;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.protocol.CustomEmoticonProtocol;
import com.taltevan.task.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The clients' custom emoticon requests (command 51): pictures to add are copied into the custom
 * emoticon folder under their file name, uploaded to the file server and then added to the list
 * the server keeps; the list, its comparison, deletes and moves go to the server as they are.
 */
public class CustomEmoticonBG extends BackgroundMgr {

    public CustomEmoticonBG(CoService service) {
        super(service);
    }

    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.addMessageHandler(51, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                FileUploadPM pm = FileUploadPM.fromBundle(msg.getData());
                int sub = pm.getSubCMD();
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> times = new ArrayList<>();
                for (int i = 0; i < pm.getUploadCount(); i++) {
                    if (sub == 0) {
                        upload(pm.getImagePath(i));
                    } else if (sub != 2 || !pm.getImageUrl(i).isEmpty()) {
                        // the grid's add tile has no address and is no emoticon of the server's
                        names.add(pm.getFileName(i));
                        times.add(String.valueOf(pm.getAddTime(i)));
                    }
                }
                if (sub != 0) {
                    CustomEmoticonProtocol.send(m_service, sub, names, times);
                }
            }
        });
    }

    private void upload(String path) {
        final String name = new File(path).getName();
        final String dest = m_service.getStorageManager().getDirectory("U_CUSTOM_EMOTICON") + name;
        if (!FileUtils.copyFile(path, dest)) {
            m_service.sendPM(FileUploadPM.forTimedList(false, 0, new LinkedList<>()));
            return;
        }
        m_service.getHttpUploadTasks().addTask(new UploadTask(m_service, dest, new UploadTask.Callback() {
            @Override
            public void onUploaded(String url) {
                CustomEmoticonProtocol.send(m_service, 0, Collections.singletonList(name), Collections.singletonList(url));
            }
        }));
    }
}
