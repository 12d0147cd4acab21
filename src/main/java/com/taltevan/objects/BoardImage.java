package com.taltevan.objects;

public class BoardImage {
}
