package com.taltevan.objects;

public class AddressData {
}
