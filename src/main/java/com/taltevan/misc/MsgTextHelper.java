package com.taltevan.misc;

public class MsgTextHelper {
}
