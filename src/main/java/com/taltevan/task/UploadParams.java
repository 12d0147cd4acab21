package com.taltevan.task;

public class UploadParams {
}
