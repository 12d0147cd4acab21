package com.taltevan.task;

public class FileTask {
}
