/*
 * Shows a file message row. bind pairs the message with its file key in the shared file data
 * source, reads that file's info, and fills the type icon, name, size, state text and progress bar
 * from it. Tapping the row opens the file, and a long press opens a menu chosen by the type of the
 * hosting activity; both are guarded by the current user's file permission. The listeners read the
 * FileInfo and message that bind last stored, so a row without a bound file ignores touches.
 */
package com.taltevan.widget.chatrow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CCEllipszingTextView;
import com.taltevan.widget.menu.FileOptionMenu;
import com.taltevan.widget.menu.optionmenu.FileMessageMenu;

import im.taltevan.R;

public class FileMsgHolder extends ChatItemHolder {

    /**
     * Row direction from the caller, 0 for received and 1 for sent. It picks the background here
     * and which state text bind shows, while the base class always gets type 1.
     */
    private int viewType5 = -1;

    private RelativeLayout containerLayout = null;
    private ImageView fileTypeIcon = null;
    private CCEllipszingTextView fileNameText = null;
    private TextView fileSizeText = null;
    private TextView fileStateText = null;
    private ProgressBar progressBar = null;
    // 可用于保存消息的具体信息
    private FileDataSource.FileInfo fileInfo = null;
    private MsgViewData message = null;

    public FileMsgHolder(BaseActivity activity, View itemView, int viewType) {
        super(activity, itemView, 1);
        this.viewType5 = viewType;
        setupViews();
        setListeners();
    }

    private void setupViews() {
        containerLayout = (RelativeLayout) itemView;
        fileTypeIcon = (ImageView) itemView.findViewById(R.id.web_file_type);
        fileNameText = (CCEllipszingTextView) itemView.findViewById(R.id.web_file_name);
        fileSizeText = (TextView) itemView.findViewById(R.id.web_file_size);
        fileStateText = (TextView) itemView.findViewById(R.id.web_file_state);
        progressBar = (ProgressBar) itemView.findViewById(R.id.web_file_progress);

        int bgRes = 0;
        // Any direction other than 0 or 1 leaves bgRes at 0, and setBackgroundResource(0) removes
        // the background.
        switch (viewType5) {
            case 0:
                bgRes = R.drawable.cc_msg_item_bg_rec;
                break;
            case 1:
                bgRes = R.drawable.cc_msg_item_bg_send;
                break;
            default:
                break;
        }
        containerLayout.setBackgroundResource(bgRes);
    }

    private void setListeners() {
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileInfo != null) {
                    UserViewData user = activity.getMainApp().getUserViewData();
                    // With no user data the check is skipped and the file opens; only a user who
                    // exists and fails canProcessFile gets the toast.
                    if (user != null && !user.canProcessFile(activity)) {
                        activity.showToast(activity.getString(R.string.has_no_permission_to_process_file));
                        return;
                    }
                    int keyId = fileInfo.getKeyId();
                    ActivitySwitcher.openWebFile(activity, keyId);
                }
            }
        });

        containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fileInfo != null) {
                    UserViewData user = activity.getMainApp().getUserViewData();
                    if (user != null && !user.canProcessFile(activity)) {
                        activity.showToast(activity.getString(R.string.has_no_permission_to_process_file));
                        // Returning true even when refused marks the long press as handled.
                        return true;
                    }
                    int keyId = fileInfo.getKeyId();
                    int fileState = fileInfo.getStatus();
                    int filePrState = fileInfo.getPrState();
                    TaltevanLog.info("离线文件测试", "onLongClick, fp="+fileInfo.getFingerprint()+", keyID="+keyId);
                    // In the chat screen the menu is withheld when the file status is 5 or 10, or
                    // its pr state is 3, while the message send state is 1; e.g. status 10 with
                    // send state 1 returns at once. Any other case first dismisses an open option
                    // menu, then builds the file message menu.
                    if (activity instanceof SafeChatActivity) {
                        if ((ArrayUtil.contains(fileState, new int[]{5, 10})
                                || (filePrState == 3))
                                && (message.getSendState() == 1))
                            return true;

                        SafeChatView headMenu = (SafeChatView) activity.getBaseView();
                        headMenu.dismissOptionMenu();

                        FileMessageMenu.create(activity, message);
                    } else if (activity instanceof ChatMsgRecordActivity) {
                        if (!((fileState == 5
                                || fileState == 10)
                                || (filePrState == 3))) {
                            FileOptionMenu.create(activity, keyId);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setVisible(boolean isVisible) {
        containerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(MsgViewData message) {
        // A null message is ignored, so the row keeps what it showed before.
        if(message!=null) {
            int keyId = message.getKeyId();
            // Key id -1 means no file is attached. The row then holds no file.
            if (keyId != -1) {
                // The message id is paired with the key in the data source before the file info is
                // read.
                activity.getMainApp().getFileDataSource().bindMsg(message.getMsgId(), keyId);
                fileInfo = activity.getMainApp().getFileDataSource().getFileInfo(keyId);
                this.message = message;

                int fileState = fileInfo.getStatus();
                int filePrState = fileInfo.getPrState();
                String ext = fileInfo.getExt();
                String name = fileInfo.getName();
                String text = message.getPlainText();
                String size = fileInfo.getSizeText();
                int percent = fileInfo.getProgress();

                int gray = activity.getColorCompat(R.color.black);
                int red = activity.getColorCompat(R.color.red);

                fileTypeIcon.setImageResource(WebFileParser.getIconRes(ext));
                fileNameText.setMaxLines(2);
                // When the file info has no name, it is taken from the message plain text after
                // the localized hint prefix; e.g. the prefix followed by report.pdf gives
                // report.pdf. That name is also saved into the FileInfo so later binds find it. If
                // the prefix is absent, the whole text is shown and nothing is saved.
                if (!TextUtils.isEmpty(name)) {
                    fileNameText.setText(name);
                } else {
                    String hint = activity.getString2(R.string.webfile_msg_hint_prefix);
                    if (text.indexOf(hint) >= 0) {
                        int index = text.indexOf(hint);
                        text = text.substring(index + hint.length());
                        fileInfo.setName(text);
                    }

                    fileNameText.setText(text);
                }

                fileSizeText.setText(size);
                // Received rows (direction 0) show the receive state text; every other direction
                // uses the send state text, which also takes the message.
                fileStateText.setText((viewType5 == 0) ? activity.getString2(WebFileParser.getStateText(fileState, filePrState))
                        : activity.getString2(WebFileParser.getSendStateText(fileState, filePrState, message)));
                // Status 9 or 13 is drawn in red, any other status in black.
                fileStateText.setTextColor((fileState == 9 ||
                        fileState == 13) ? red : gray);

                // The bar shows progress only for status 2 or 6. Otherwise it is INVISIBLE,
                // keeping its layout space, and reset to 0 so a reused row shows no old value.
                boolean loadingFlag = fileState == 2
                        || fileState == 6;
                progressBar.setVisibility(loadingFlag ? View.VISIBLE : View.INVISIBLE);
                progressBar.setProgress(loadingFlag ? percent : 0);

                // The flag is set before the request, so each FileInfo is requested once however
                // often the row is rebound. The last argument is true unless the message send
                // state is 1.
                if(!fileInfo.isRequested()){
                    fileInfo.setRequested(true);
                    activity.getMainApp().getFileDataSource().requestFileInfo(activity, keyId, message.getSendState() != 1);
                }
            } else {
                // A message without a file clears the stored file info, so taps and long presses
                // do nothing. It also blanks the texts and progress so a reused row shows no
                // earlier file.
                fileInfo = null;
                this.message = message;
                fileNameText.setText("");
                fileSizeText.setText("");
                fileStateText.setText("");
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
            }
        }
    }

}
