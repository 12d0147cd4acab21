package com.taltevan.objects.other;

public class WebAttachment {
}
