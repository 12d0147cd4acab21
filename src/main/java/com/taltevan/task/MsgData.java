package com.taltevan.task;

public class MsgData {
}
