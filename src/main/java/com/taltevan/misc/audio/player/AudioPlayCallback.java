package com.taltevan.misc.audio.player;

public class AudioPlayCallback {
}
