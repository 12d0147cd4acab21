package com.taltevan.db;

public class DelChatInfo {
}
