package com.taltevan.task;

public class StringTask {
}
