package com.taltevan.objects;

public class ContactGroup {
}
