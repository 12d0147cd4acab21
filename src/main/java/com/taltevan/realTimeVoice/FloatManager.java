package com.taltevan.realTimeVoice;

public class FloatManager {
}
