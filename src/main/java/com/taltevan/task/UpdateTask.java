package com.taltevan.task;

public class UpdateTask {
}
