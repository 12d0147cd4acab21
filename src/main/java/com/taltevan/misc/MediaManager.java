package com.taltevan.misc;

public class MediaManager {
}
