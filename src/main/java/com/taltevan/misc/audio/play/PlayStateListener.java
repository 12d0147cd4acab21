package com.taltevan.misc.audio.play;

public class PlayStateListener {
}
