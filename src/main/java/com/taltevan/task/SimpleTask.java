package com.taltevan.task;

public class SimpleTask {
}
