package com.taltevan.misc;

public class SearchFilter {
}
