package com.taltevan.realTimeVoice;

public class DatabaseManager {
}
