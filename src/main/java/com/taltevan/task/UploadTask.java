package com.taltevan.task;

public class UploadTask {
}
