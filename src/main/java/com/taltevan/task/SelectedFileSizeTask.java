package com.taltevan.task;

public class SelectedFileSizeTask {
}
