package com.taltevan.misc;

public class StatsHelper {
}
