package com.taltevan.widget.rtv.buttons;

/**
 * Told which button of a call's bottom bar (RTVBottomButtons) was tapped.
 */
public interface RTVButtonListener {
    void onMuteClick();

    void onMicClick();

    void onRefuseClick();

    void onRecordClick();

    void onAcceptClick();

    void onHangUpClick();

    void onChangeVoiceClick();
}
