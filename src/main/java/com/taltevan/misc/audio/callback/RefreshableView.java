package com.taltevan.misc.audio.callback;

public interface RefreshableView {
}
