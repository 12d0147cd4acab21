package com.taltevan.task;

public class DownloadTask {
}
