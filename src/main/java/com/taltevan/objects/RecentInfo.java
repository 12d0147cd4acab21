package com.taltevan.objects;

public class RecentInfo {
}
