package com.taltevan.task;

public class PreviewTask {
}
