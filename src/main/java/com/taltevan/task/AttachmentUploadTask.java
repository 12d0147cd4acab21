package com.taltevan.task;

public class AttachmentUploadTask {
}
