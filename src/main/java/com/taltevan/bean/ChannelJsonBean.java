package com.taltevan.bean;

public class ChannelJsonBean {
}
