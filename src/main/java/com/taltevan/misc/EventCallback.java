package com.taltevan.misc;

public class EventCallback {
}
