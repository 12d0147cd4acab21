package com.taltevan.task;

public class ImageCompressTask {
}
