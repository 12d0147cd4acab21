package com.taltevan.misc;

public class IntentDeleteReceiver {
}
