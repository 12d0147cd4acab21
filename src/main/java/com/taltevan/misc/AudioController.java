package com.taltevan.misc;

public class AudioController {
}
