package com.taltevan.widget.menu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.FileDataSource;

import im.taltevan.R;

/**
 * The menu behind the failure mark of a file message whose sending stopped: send it again or
 * give it up. remote is true for a web file shared from the disk (sent again by the server),
 * false for a file this device uploads.
 */
public class MsgTipMenu extends BaseButtonsMenu {

    private static final int ACTION_RESEND = 0;
    private static final int ACTION_CANCEL = 1;
    private static final int[] actionIds = new int[]{ACTION_RESEND, ACTION_CANCEL};
    private static final int[] actionTitles = new int[]{R.string.resend, R.string.cancel_send};

    private final int fileId;
    private final boolean remote;

    public static MsgTipMenu show(BaseActivity activity, int fileId, boolean remote) {
        MsgTipMenu menu = new MsgTipMenu(activity, fileId, remote);
        menu.show();
        return menu;
    }

    private MsgTipMenu(BaseActivity activity, int fileId, boolean remote) {
        super(activity);
        this.fileId = fileId;
        this.remote = remote;
        setItems(actionIds, actionTitles);
    }

    @Override
    protected void performAction(int actionId) {
        FileDataSource files = activity.getMainApp().getFileDataSource();
        switch (actionId) {
            case ACTION_RESEND:
                if (remote) {
                    files.resendRemote(activity, fileId);
                } else {
                    files.resumeSending(activity, fileId);
                }
                break;
            case ACTION_CANCEL:
                files.cancelSend(activity, fileId);
                break;
            default:
                break;
        }
    }
}
