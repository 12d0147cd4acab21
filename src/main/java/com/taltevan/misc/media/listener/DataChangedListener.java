package com.taltevan.misc.media.listener;

public interface DataChangedListener {
}
