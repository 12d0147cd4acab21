/*
 * Shows a file message: its type icon, name, size and transfer state. bind reads the message's key
 * id. With -1 it shows only the plain text as the name, and taps do nothing. Otherwise it links
 * the message id to the key in the app's FileDataSource, reads the file info, asks for it to be
 * requested, and fills the icon from the extension, plus the name, size and a state text. Received
 * rows (direction 0) use the receive state; other rows use the send state, which also takes the
 * message.
 */
package com.taltevan.widget.chatitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

/**
 * A file sent through the file service: its icon, name, size and state; a tap opens it.
 */
public class WebFileContentHolder extends MsgContentHolder {
    private final ImageView typeIcon;
    private final TextView nameText;
    private final TextView sizeText;
    private final TextView stateText;
    /**
     * -1 means the message has no file key. The value is kept from the last bind, so a tap opens
     * the file now shown.
     */
    private int keyId = -1;

    WebFileContentHolder(BaseActivity activity, View view, int direction) {
        super(activity, view, direction);
        typeIcon = (ImageView) view.findViewById(R.id.web_file_type);
        nameText = (TextView) view.findViewById(R.id.web_file_name);
        sizeText = (TextView) view.findViewById(R.id.web_file_size);
        stateText = (TextView) view.findViewById(R.id.web_file_state);
        if (bubble(direction) != 0) {
            view.setBackgroundResource(bubble(direction));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyId != -1) {
                    ActivitySwitcher.openWebFile(WebFileContentHolder.this.activity, keyId);
                }
            }
        });
    }

    @Override
    public void bind(MsgViewData msg) {
        keyId = msg.getKeyId();
        // Returning here leaves the icon, size and state texts from whatever message was bound
        // before.
        if (keyId == -1) {
            nameText.setText(msg.getPlainText());
            return;
        }
        FileDataSource files = activity.getMainApp().getFileDataSource();
        files.bindMsg(msg.getMsgId(), keyId);
        // The info is read before requestFileInfo is called, so this draw uses what the source
        // held at that moment.
        FileDataSource.FileInfo info = files.getFileInfo(keyId);
        // each redraw calls this, but the service is asked once (requestFileInfo keeps that it asked)
        files.requestFileInfo(activity, keyId, false);
        typeIcon.setImageResource(WebFileParser.getIconRes(info.getExt()));
        nameText.setText(info.getName());
        sizeText.setText(info.getSizeText());
        stateText.setText(activity.getString2(direction == 0
                ? WebFileParser.getStateText(info.getStatus(), info.getPrState())
                : WebFileParser.getSendStateText(info.getStatus(), info.getPrState(), msg)));
    }
}
