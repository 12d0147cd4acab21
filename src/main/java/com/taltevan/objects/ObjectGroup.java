package com.taltevan.objects;

public class ObjectGroup {
}
