package com.taltevan.objects;

public class InputCode {
}
