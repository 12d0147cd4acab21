package com.taltevan.misc;

public class NotificationHelper {
}
