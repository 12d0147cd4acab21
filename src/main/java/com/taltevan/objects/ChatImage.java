package com.taltevan.objects;

public class ChatImage {
}
