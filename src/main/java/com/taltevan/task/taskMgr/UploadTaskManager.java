package com.taltevan.task.taskMgr;

public class UploadTaskManager {
}
