package com.taltevan.objects.other;

public class MsgViewCache {
}
