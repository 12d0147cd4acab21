package com.taltevan.task;

public class AudioSendTask {
}
