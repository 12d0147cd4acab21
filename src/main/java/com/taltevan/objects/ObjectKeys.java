package com.taltevan.objects;

public class ObjectKeys {
}
