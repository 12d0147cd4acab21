package com.taltevan.task;

public class VideoTask {
}
