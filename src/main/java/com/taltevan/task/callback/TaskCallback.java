package com.taltevan.task.callback;

public class TaskCallback<T0> {
}
