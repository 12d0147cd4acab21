package com.taltevan.task.taskMgr;

/**
 * How a task manager knows a task: its kind and its key.
 */
public interface TaskMgrEntry {
    int getType();

    String getTaskId();
}
