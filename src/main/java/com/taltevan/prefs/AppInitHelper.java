package com.taltevan.prefs;

public class AppInitHelper {
}
