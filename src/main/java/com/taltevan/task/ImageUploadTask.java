package com.taltevan.task;

public class ImageUploadTask {
}
