/*
 * Callbacks through which an emoticon panel reports: choosing an emoticon or sticker, sending
 * typed text with its send and template types, page changes, and clicks or long clicks on views.
 */
package com.taltevan.widget.emoticon.listener;

import android.view.View;

import com.taltevan.viewData.ViewDataInfo;

public interface EmoticonCallback {

    // 选择了表情
    void onEmoticonSelected(View view, int position, CharSequence emoText, String typeFlag);

    // 发送消息内容
    void onTextSend(String text, int sendType, int emoTemplType, boolean needSaveFont);

    // 页面改变
    void onPageSelected(int page);

    // 选择贴纸
    void onEmoticonPicked(ViewDataInfo info);

    // 点击
    void onViewClick(View view);

    // 长按
    void onViewLongClick(View view);
}
