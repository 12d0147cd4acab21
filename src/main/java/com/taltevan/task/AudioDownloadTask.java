package com.taltevan.task;

public class AudioDownloadTask {
}
