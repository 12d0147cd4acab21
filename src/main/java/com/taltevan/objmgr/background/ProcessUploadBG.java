/*
 * Handles client image upload requests: each source file is either answered from a cache of
 * prepared paths or copied into the U_IMG directory, optionally compressed, and queued as an HTTP
 * upload task. Requests come in through the message type 29 handler, and results go back through
 * sendUploadResult as messages keyed by the source path. cachePath fills the cache that the
 * handler reads and getPendingPM lists, and clean empties it.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.PathUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.MediaUploadTask;
import com.taltevan.task.DownloadTask3;
import com.taltevan.task.ImageUploadTask;

public class ProcessUploadBG extends BackgroundMgr {
    /**
     * Source path to prepared path; filled only through cachePath and checked before any copy, so
     * a cached source is reported OK at once and is not uploaded again.
     */
    private IndexedMap<String, String> compressedPaths = null;


    public ProcessUploadBG(CoService service) {
        super(service);
        compressedPaths = new IndexedMap<>();
    }

    /*************************************** Message Handlers****************************************/
    @Override
    public void registerActivityMsgHandlers() {
        m_service.addMessageHandler(29, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                MediaUploadTask uploadTask = MediaUploadTask.fromBundle(msg.getData());
                switch (uploadTask.getSubCMD()) {
                    case 6: { // upload
                        String[] srcPaths = uploadTask.getFiles();
                        // An empty or missing list is ignored with no reply.
                        if (srcPaths == null || srcPaths.length < 1)
                            break;
                        // The whole source list is posted as sub-command 14 before any file is
                        // handled, so it includes sources that the cache answers.
                        MediaUploadTask uploadTaskTemp = MediaUploadTask.create(14);
                        uploadTaskTemp.setFiles(srcPaths);
                        CoService.postPM(uploadTaskTemp);
                        for(String srcPath : srcPaths) {
                            if(compressedPaths.containsKey(srcPath)) {
                                String compressedPath = compressedPaths.get(srcPath);
                                sendUploadResult(srcPath, MediaUploadTask.STATUS_OK, compressedPath);
                                continue;
                            }
                            // The file name is the text after the last slash, or the whole path
                            // when there is no slash, because lastIndexOf then gives -1 and
                            // substring starts at 0.
                            String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
                            String[] names = PathUtils.splitName(fileName);
                            TaltevanLog.wtf("WebBrowser", "UploadImageBG(onActivityMsg) : " + names[1] + " , " + fileName);
                            // The second part from splitName is the type checked here; an
                            // unsupported one is reported as failed, and sendUploadResult turns
                            // the null result into an empty string.
                            if (!PathUtils.isSupported(names[1], false)) {
                                sendUploadResult(srcPath, MediaUploadTask.STATUS_FAILED, null);
                            } else {
                                // The copy is named by a hash of the source path, so the same
                                // source always maps to the same file under U_IMG.
                                String tmpPath = DownloadTask3.hash(srcPath);
                                String destPath = m_service.getStorageManager().getDirectory("U_IMG") + tmpPath;
                                TaltevanLog.wtf("sign~", "compressPath: " + destPath);
                                FileUtils.copyFile(srcPath, destPath);
                                if (uploadTask.isCompress()) {
                                    // The leading character of the split part is dropped before
                                    // compressImage; when a compressed file is made, sub-command
                                    // 15 pairs it with the source.
                                    String dstPath = FileUtils.compressImage(names[1].substring(1), destPath);
                                    if (dstPath != null) {
                                        MediaUploadTask tempTask = MediaUploadTask.create(15);
                                        tempTask.setSrcPath(srcPath);
                                        tempTask.setDstPath(dstPath);
                                        CoService.postPM(tempTask);
                                    }

                                }
                                // The upload task receives the copied path, with quality 3 for
                                // high-quality requests and 0 otherwise.
                                ImageUploadTask imageUploadTask = new ImageUploadTask(m_service, srcPath, destPath, uploadTask.isHighQuality() ? 3 : 0);
                                m_service.getHttpUploadTasks().addTask(imageUploadTask);
                            }
                        }
                        break;
                    }
                    case 9: { // cancel upload
                        String path = uploadTask.getPath();
                        // Cancels by the single path carried in the message.
                        m_service.getHttpUploadTasks().cancelTask(path);
                        break;
                    }
                }
            }
        });
    }

    public void sendUploadResult(String path, int result, String td) {
        // The message is keyed by the path, and the status and result text travel with it.
        MediaUploadTask uploadTask = MediaUploadTask.create(path);
        uploadTask.setResult(td == null ? "" : td);
        uploadTask.setStatus(result);
        m_service.sendPM(uploadTask);

    }

    public void cachePath(String srcPath, String dstPath) {
        compressedPaths.put(srcPath, dstPath);
    }

    @Override
    public void clean() {
        compressedPaths.clear();
    }

    /** The sources already prepared for upload, as a sub-command 14 list for a new client. */
    public MediaUploadTask getPendingPM() {
        // Lists only the cached source paths, not their prepared paths, as the files of a
        // sub-command 14 message.
        MediaUploadTask task = MediaUploadTask.create(14);
        task.setFiles(compressedPaths.keys().toArray(new String[0]));
        return task;
    }
}
