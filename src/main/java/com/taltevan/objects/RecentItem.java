package com.taltevan.objects;

public class RecentItem {
}
