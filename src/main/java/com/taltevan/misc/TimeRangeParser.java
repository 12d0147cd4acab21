package com.taltevan.misc;

public class TimeRangeParser {
}
