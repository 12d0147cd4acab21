package com.taltevan.objects;

public class NameIndex {
}
