package com.taltevan.objects;

public class ObjectAttribute {
}
