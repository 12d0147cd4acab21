package com.taltevan.task;

public class FileTransferTask {
}
