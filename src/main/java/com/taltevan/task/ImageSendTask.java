package com.taltevan.task;

public class ImageSendTask {
}
