package com.taltevan.objects;

public class SimpleAddressData {
}
