package com.taltevan.misc;

public class SendMsgHelper {
}
