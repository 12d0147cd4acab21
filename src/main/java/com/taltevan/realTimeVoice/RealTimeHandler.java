package com.taltevan.realTimeVoice;

public class RealTimeHandler {
}
