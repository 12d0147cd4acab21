package com.taltevan.objects;

public class AppIcon {
}
