package com.taltevan.task.taskMgr;

import android.content.Context;

/**
 * A piece of work for a TaskManager: doInBackground() runs on one of its worker threads, then
 * onPostExecute() on the main thread. A task is known by its kind and key (its name unless
 * set); stop() asks it to give up, which a long task checks through isStopped().
 */
public abstract class Task implements TaskMgrEntry {
    private final String name;
    private int type = 0;
    private String taskId;
    private volatile boolean stopped = false;

    public Task() {
        this(null);
    }

    public Task(String name) {
        this.name = name == null ? getClass().getSimpleName() : name;
        this.taskId = this.name;
    }

    public abstract void doInBackground();

    /** Runs on the main thread after doInBackground (also after a failure or stop). */
    public void onPostExecute(Context context) {
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    protected void setKey(int type, String taskId) {
        this.type = type;
        this.taskId = taskId;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
