package com.taltevan.objects;

public class CounterItem {
}
