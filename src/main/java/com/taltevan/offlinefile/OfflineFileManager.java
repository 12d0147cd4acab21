package com.taltevan.offlinefile;

import com.taltevan.core.CoService;
import com.taltevan.task.taskMgr.TaskManager;
import com.taltevan.task.taskMgr.TaskRunner;

/**
 * Offline file transfers: the file servers' addresses (from WebUrlProtocol sub 12), the
 * service's transfer queue and runner, and a retry of failed transfers when the network returns.
 */
public class OfflineFileManager {
    private final CoService service;
    private final IpManager ipManager = new IpManager();
    private final NetWatcher netWatcher = new NetWatcher();

    public OfflineFileManager(CoService service) {
        this.service = service;
    }

    public IpManager getIpManager() {
        return ipManager;
    }

    public NetWatcher getNetWatcher() {
        return netWatcher;
    }

    public TaskManager getTaskQueue() {
        return service.getOfflineFileTasks();
    }

    public TaskRunner getTaskRunner() {
        return service.getTaskRunner();
    }

    /** The file servers, in order of preference. */
    public static class IpManager {
        private String[] ips = new String[0];

        public synchronized void setIps(String[] ips) {
            this.ips = ips == null ? new String[0] : ips.clone();
        }

        public synchronized String[] getIps() {
            return ips.clone();
        }
    }

    public class NetWatcher {
        /** The network changed: failed transfers may run again once it is up. */
        public void onNetChanged() {
            if (service.getNetStateManager() != null && service.getNetStateManager().isConnected()) {
                getTaskQueue().resetError();
            }
        }
    }
}
