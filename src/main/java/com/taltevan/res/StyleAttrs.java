package com.taltevan.res;

public class StyleAttrs {
}
