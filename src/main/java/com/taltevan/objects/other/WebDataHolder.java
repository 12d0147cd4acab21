package com.taltevan.objects.other;

public class WebDataHolder {
}
