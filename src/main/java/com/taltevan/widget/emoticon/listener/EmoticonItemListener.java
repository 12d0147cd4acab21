/*
 * Receives a click on an emoticon item with its position.
 */
package com.taltevan.widget.emoticon.listener;

import android.view.View;

public interface EmoticonItemListener {

    /**
     * 表情项点击回调
     */
    void onItemClick(View view, int position);

}
