package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.NetdiskFile;
import com.taltevan.processPM.BoardMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the clients are told about the object board: its groups and their counts (
 * BoardMessage sub-command 13), the search filter on it, and the icon files kept for it.
 */
public class BoardInfoBG extends BackgroundMgr {
    /** The board's icon files in the service's cache directory. */
    public class FileCache {
        private final List<String> files = new ArrayList<>();

        public void load() {
            files.clear();
            File[] list = new File(m_service.getCacheDir(), "board").listFiles();
            if (list != null) {
                for (File f : list) {
                    files.add(f.getPath());
                }
            }
        }

        public List<String> getFiles() {
            return files;
        }
    }

    private final FileCache fileCache = new FileCache();

    /** The netdisk files last listed by the server, kept in memory (ObjectManager.cacheNetdiskFiles). */
    public static class MemoryCache {
        private final List<NetdiskFile> files = new ArrayList<>();

        public synchronized void put(List<NetdiskFile> list) {
            files.clear();
            if (list != null) {
                files.addAll(list);
            }
        }

        public synchronized List<NetdiskFile> getFiles() {
            return new ArrayList<>(files);
        }

        public synchronized void clear() {
            files.clear();
        }
    }

    private final MemoryCache memoryCache = new MemoryCache();

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
    private String[] filter;

    public BoardInfoBG(CoService service) {
        super(service);
    }

    /** Reads the board as stored for this user. */
    public void loadLocal() {
        m_service.getDataManager().getNoticeDb().read(m_service.getObjectManager());
    }

    /** Keys the board is limited to; null for none. */
    public void setFilter(String[] keys) {
        filter = keys;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public BoardMessage getPM(boolean full) {
        return m_service.getObjectManager().getObjectBoardBG().buildGroupInfo();
    }

    public void refresh() {
        m_service.getObjectManager().getObjectBoardBG().sendGroupInfo();
    }

    /** A chat's mention state changed: the clients get the chat again, and its notice (78). */
    public void refreshAtView(int type, int id, boolean atFlag) {
        m_service.refreshObject(m_service.getObjectManager().getChatObject(HashKeys.makeKey(type, id)));
        com.taltevan.processPM.ProcessMessage pm = com.taltevan.processPM.ProcessMessage.create(78);
        pm.setHashKey(HashKeys.makeKey(type, id));
        pm.setAtFlag(atFlag ? 1 : 0);
        m_service.sendPM(pm);
    }

    @Override
    public void clean() {
        filter = null;
        memoryCache.clear();
    }

    @Override
    public void registerActivityMsgHandlers() {
    }
}
