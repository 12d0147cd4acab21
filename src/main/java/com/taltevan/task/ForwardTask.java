package com.taltevan.task;

public class ForwardTask {
}
