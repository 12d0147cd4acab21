package com.taltevan.task.taskMgr;

public class TaskMgrEntry {
}
