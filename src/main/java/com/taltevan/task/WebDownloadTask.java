package com.taltevan.task;

public class WebDownloadTask {
}
