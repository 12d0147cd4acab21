package com.taltevan.objects;

public class ObjectDetail {
}
