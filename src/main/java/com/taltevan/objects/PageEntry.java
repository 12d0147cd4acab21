package com.taltevan.objects;

public class PageEntry {
}
