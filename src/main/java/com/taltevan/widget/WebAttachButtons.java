package com.taltevan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objmgr.channel.FileDataSource;

import java.io.File;

import im.taltevan.R;

/**
 * The action buttons of a file page, in the row R.id.web_file_buttons of the page's root view.
 * Each button's tag is its action, which the page's click listener runs. An attachment offers
 * download (0), stop while it transfers (2) and open once its file is here (20). A web disk file
 * offers stop upload (10) while it is sent, upload (2) once that stopped or failed, a new version
 * (12) when its forward failed, else download (0) until it is here or on its way; then collect
 * (18) or uncollect (17), forward (16), share link (25) and delete (4).
 */
public class WebAttachButtons {

    private final Context context;
    private final LinearLayout row;
    private View.OnClickListener listener = null;

    public WebAttachButtons(View rootView, Context context) {
        this.context = context;
        this.row = (LinearLayout) rootView.findViewById(R.id.web_file_buttons);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void updateAttachment(WebAttachment attachment) {
        row.removeAllViews();
        if (attachment == null) {
            return;
        }
        int state = attachment.getState();
        String path = attachment.getFilePath();
        if (state == 2 || state == 3) {
            addButton(2, R.string.stop_download);
        } else if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            addButton(20, R.string.widget_open);
        } else {
            addButton(0, R.string.download);
        }
    }

    /** fileState: 0 not here, 1 on its way, 2 here. */
    public void updateWebFile(FileDataSource.FileInfo fileInfo) {
        row.removeAllViews();
        if (fileInfo == null) {
            return;
        }
        int state = fileInfo.getStatus();
        if (state == 6) {
            addButton(10, R.string.stop_upload);
        } else if (state == 7 || state == 9) {
            addButton(2, R.string.upload);
        } else if (state == 13) {
            addButton(12, R.string.new_version);
        } else if (fileInfo.getFileState() == 0) {
            addButton(0, R.string.download);
        }
        addButton(fileInfo.isCollected() ? 17 : 18, fileInfo.isCollected() ? R.string.cancel_collect : R.string.collect);
        addButton(16, R.string.transmit);
        addButton(25, R.string.widget_share_link);
        addButton(4, R.string.delete);
    }

    private void addButton(int action, int textRes) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setTag(action);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
