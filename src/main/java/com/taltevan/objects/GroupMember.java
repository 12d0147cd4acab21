package com.taltevan.objects;

public class GroupMember {
}
