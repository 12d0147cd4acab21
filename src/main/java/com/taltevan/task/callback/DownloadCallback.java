package com.taltevan.task.callback;

public class DownloadCallback {
}
