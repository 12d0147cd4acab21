package com.taltevan.misc.imageEngine;

public class ImageEngine {
}
