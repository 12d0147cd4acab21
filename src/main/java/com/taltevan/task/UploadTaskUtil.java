package com.taltevan.task;

public class UploadTaskUtil {
}
