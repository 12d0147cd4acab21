package com.taltevan.task;

public class OfflineFileTask {
}
