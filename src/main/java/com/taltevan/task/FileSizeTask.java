package com.taltevan.task;

public class FileSizeTask {
}
