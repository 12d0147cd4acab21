package com.taltevan.misc;

public class StringHasher {
}
