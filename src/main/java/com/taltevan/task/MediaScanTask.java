package com.taltevan.task;

public class MediaScanTask {
}
