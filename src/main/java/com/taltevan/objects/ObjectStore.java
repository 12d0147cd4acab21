package com.taltevan.objects;

public class ObjectStore {
}
