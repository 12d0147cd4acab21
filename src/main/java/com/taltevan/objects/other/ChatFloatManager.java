package com.taltevan.objects.other;

public class ChatFloatManager {
}
