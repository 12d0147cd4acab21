package com.taltevan.misc;

public class Reporter {
}
