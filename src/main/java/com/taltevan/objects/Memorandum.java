package com.taltevan.objects;

public class Memorandum {
}
