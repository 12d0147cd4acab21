package com.taltevan.misc;

public class PendingChatClearTask {
}
