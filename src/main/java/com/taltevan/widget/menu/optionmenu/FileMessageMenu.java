/*
 * Builds the option list for a file message from the file's record in FileDataSource, and turns
 * each picked option into a file-service call, a screen switch or a confirmation dialog. The
 * constructor looks up the file info by the message's key id and fills menuItems through initMenu.
 * Only then does it build and show the dialog, whose item clicks come back into onButtonClick. The
 * action constants are both the menuItems keys and the switch cases, so each entry and its handler
 * are paired by number. The msgId field is written by initMenu and read again when the set-top
 * option is handled.
 */
package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.serialization.selectMember.transponder.TransponderWebFileItem;
import com.taltevan.view.BaseView;
import com.taltevan.view.ChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.menu.OptionSelectListener;
import com.taltevan.widget.menu.TitledTwoOptionMenu;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class FileMessageMenu extends BaseOptionMenu {

    /**
     * Each id is a constant variable, a private final int with a literal, which is what lets it
     * serve as a case label in onButtonClick; it is also the key under which initMenu stores that
     * entry's label.
     */
    private final int actionDownload = 0;
    private final int actionStopDownload = 1;
    private final int actionRestartDownload = 2;
    private final int actionOpenFolder = 3;
    private final int actionOpenWithOtherApp = 4;
    private final int actionOpenDownloadDir = 5;
    private final int actionStopSending = 6;
    private final int actionContinueSending = 7;
    private final int actionResend = 8;
    private final int actionCancelSend = 9;
    private final int actionRetry = 10;
    private final int actionTransmit = 11;
    private final int actionDrawback = 12;
    private final int actionResendRemote = 14;
    private final int actionCancelRemote = 15;
    private final int actionDelete = 16;
    private final int actionSetTop = 17;

    private FileDataSource fileService = null;
    /**
     * The message's key id, used as the file id for every FileDataSource call and for the screens
     * opened from this menu.
     */
    private int fileId = -1;
    /**
     * Id of the chat's current top message, 0 when there is none, recorded by initMenu while it
     * considers the set-top entry; onButtonClick compares it with the message's sequence number to
     * tell pin from unpin.
     */
    private int msgId;
    /**
     * File record fetched in the constructor; initMenu reads its URL, status, pr-state and owner
     * from it.
     */
    private FileDataSource.FileInfo fileInfo = null;
    private MsgViewData msgData = null;

    private FileMessageMenu(BaseActivity ownerActivity, MsgViewData msgData) {
        super(ownerActivity);
        fileId = msgData.getKeyId();
        fileService = ownerActivity.getMainApp().getFileDataSource();
        // Must be fetched before initMenu runs, since every entry decision reads fileInfo.
        fileInfo = fileService.getFileInfo(fileId);
        this.msgData = msgData;
        // 初始化Menu
        initMenu();

        // The dialog is built after initMenu so that setItems receives the filled map; a click
        // forwards the chosen option to onButtonClick.
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int option) {
                        onButtonClick(option);
                    }
                })
                .show();
    }

    /**
     * Constructing the menu also shows it, so callers need nothing beyond this call.
     */
    public static FileMessageMenu create(BaseActivity activity, MsgViewData msgData) {
        return new FileMessageMenu(activity, msgData);
    }

    @Override
    protected void initMenu() {
        // A file whose URL is null or empty gets no entries at all, not even delete.
        if (fileInfo.getUrl() != null && fileInfo.getUrl().length() != 0) {
            int status = fileInfo.getStatus();

            int recordStatus = fileInfo.getStatus();
            int fileType = fileInfo.getPrState();
            // 这些记录状态或文件类型只提供删除
            if (ArrayUtil.contains(recordStatus, new int[]{5, 10}) || 3 == fileType) {
            	// Even here delete is withheld while the message's send state is 1, the same rule
            	// applied at the end of the method; the early return skips every other entry.
            	if(msgData.getSendState()!=1){
                    menuItems.put(actionDelete, activity.getString2(R.string.delete));
            	}
                return;
            }

            // 文件所有者id
            int fileOwnerId = fileInfo.getOwnerId();
            // 当前用户id
            int currentUserId = -1;
            // currentUserId stays -1 when there is no user view data, so the drawback owner check
            // then matches only an owner id of -1.
            if (activity.getMainApp().getUserViewData() != null) {
                currentUserId = activity.getMainApp().getUserViewData().getUserId();
            }

            // Each status check below adds its entries independently. For example, status 2 yields
            // stop download, restart download and transmit, possibly set top and drawback, then
            // delete when the send state is not 1.
            if (status == 0 || status == 4) {
                // 显示下载文件
                menuItems.put(actionDownload, activity.getString2(R.string.download));
            }

            if (status == 2) {
                // 显示停止下载
                menuItems.put(actionStopDownload, activity.getString2(R.string.stop_download));
            }

            if (status == 2) {
                // 显示重新下载
                menuItems.put(actionRestartDownload, activity.getString2(R.string.restart_download));
            }

            if (status == 1) {
                menuItems.put(actionOpenWithOtherApp, activity.getString2(R.string.open_with_other_app));
            }

            if (status == 6) {
                menuItems.put(actionStopSending, activity.getString2(R.string.stop_sending));
            }

            if (status == 7) {
                menuItems.put(actionContinueSending, activity.getString2(R.string.continue_send));
            }

            if (status == 9) {
                menuItems.put(actionResend, activity.getString2(R.string.resend));
            }

            // Cancel send goes with all three sending statuses 6, 7 and 9, so status 9 shows both
            // resend and cancel.
            if (status == 6 || status == 7 || status == 9) {
                // 放弃上传
                menuItems.put(actionCancelSend, activity.getString2(R.string.cancel_send));
            }

            // Web文件分享的转发
            if (status == 1 || status == 2 || status == 3 || status == 0 || status == 4 || status == 8) {
                menuItems.put(actionTransmit, activity.getString2(R.string.transmit));
            }

            // Web文件分享的置顶
            if (status == 1 ||
            		status == 2 ||
            		status == 3 ||
            		status == 0 ||
            		status == 4 ||
            		status == 8) {

                // Pinning needs a ChatView. The id of its current top message, or 0 when there is
                // none, is saved in msgId for onButtonClick.
                BaseView bv = activity.getBaseView();
                if (bv instanceof ChatView) {
                    ChatView cv = (ChatView) bv;
                    msgId = cv.getTopMsgBean() == null ? 0 : cv.getTopMsgBean().getId();
                    ChatMsgManager manager = activity.getMainApp().getChatMsgManager();
                    int[] keys = HashKeys.parse(manager.getHashKey());
                    boolean isAdmin = manager.isAdminOrHost(activity.getMainApp().getUserViewData().getUserId());
                    // Offered only when the first value parsed from the chat's hash key is 1 or 8
                    // and the current user is admin or host; the label is the cancel text when
                    // this message's sequence number equals the top message id, and set top
                    // otherwise.
                    if ((keys[0] == 1 || keys[0] == 8) && isAdmin) {
                    	menuItems.put(actionSetTop, activity.getString2(msgData.getSeqNo() != msgId ? R.string.setting_top : R.string.cancel_chat_top));
                    }
                }
            }

            // Web文件分享的取回
            if ((status == 1 || status == 2 || status == 3 || status == 0 || status == 4 || status == 8) && fileOwnerId == currentUserId) {
                // Only the file's owner gets this entry: the owner id in the file record must
                // equal the logged-in user's id.
                menuItems.put(actionDrawback, activity.getString2(R.string.web_file_sharing_time_drawback));
            }

            // Web文件分享的发送失败后重发
            if (status == 13) {
                // 失败重发
                menuItems.put(actionResendRemote, activity.getString2(R.string.resend));
            }

            // Status 13 shows both resend and cancel, while status 12 shows only cancel.
            if (status == 12 || status == 13) {
                // 放弃重发
                menuItems.put(actionCancelRemote, activity.getString2(R.string.cancel_send));
            }
            // Delete is the last entry and is left out while the message's send state is 1.
            if (msgData.getSendState() != 1) {
                menuItems.put(actionDelete, activity.getString2(R.string.delete));
            }
        }
    }

    @Override
    protected void onButtonClick(int option) {
        // option is the key chosen in the dialog, matched against the same constants initMenu
        // used; an unknown key falls to default and does nothing.
        switch (option) {
            case actionDownload:
                fileService.download(activity, fileId);
                break;
            case actionStopDownload:
                fileService.stopDownload(activity, fileId);
                break;
            // Restart issues the same download call as a first download.
            case actionRestartDownload:
                fileService.download(activity, fileId);
                break;
            case actionOpenFolder:
                ActivitySwitcher.openWebFilePreviewById(activity, fileId);
                break;
            case actionOpenWithOtherApp:
                fileService.openWithOtherApp(activity, fileId);
                break;
            // Opens the file picker on the directory the file utils return for U_DOWNLOAD, under
            // the downloaded-file title.
            case actionOpenDownloadDir:
                String folder = activity.getMainApp().getFileUtils().getDirectory("U_DOWNLOAD");
                String title = activity.getString2(R.string.downloaded_file);
                ActivitySwitcher.openFileSelect(activity, 1, 2, folder, title, folder);
                break;
            case actionStopSending:
                fileService.stopSending(activity, fileId);
                break;
            case actionContinueSending:
                fileService.resumeSending(activity, fileId);
                break;
            // Resend and continue both resume the send; only their labels differ, chosen by status
            // in initMenu.
            case actionResend:
                fileService.resumeSending(activity, fileId);
                break;
            case actionCancelSend:
                fileService.cancelSend(activity, fileId);
                break;
            case actionRetry:
                fileService.retry(activity, fileId, -1);
                break;
            case actionTransmit:
                // Forwarding goes through member selection, carrying the file id in a
                // TransponderWebFileItem.
                ActivitySwitcher.openSelectMember(activity, new TransponderWebFileItem(fileId));
                break;
            case actionDrawback:// 取回
                // Drawback asks first. Option 0, the first label (confirm), calls drawback with 3
                // and -1, while cancel or any other option does nothing.
                TitledTwoOptionMenu.show(activity, activity.getString2(R.string.whether_to_drawback_this_file), activity.getString2(R.string.confirm), activity.getString2(R.string.cancel), new OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        switch (option) {
                            case 0:
                                fileService.drawback(activity, fileId, 3, -1);
                                break;
                            case 1:
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case actionResendRemote:
                fileService.resendRemote(activity, fileId);
                break;
            case actionCancelRemote:
                // Cancelling a remote resend uses the same cancelSend call as cancelling a local
                // upload.
                fileService.cancelSend(activity, fileId);
                break;
            case actionDelete:
                // 删除
                if (msgData != null) {
                    // The positive button deletes only the message. When checkLocalFile finds a
                    // local copy, an extra button deletes the message together with the file, and
                    // the buttons switch to a vertical layout.
                    Dialog.DialogBuilder builder=new Dialog.DialogBuilder(activity)
                            .setStyle(2)
                            .setTitle(R.string.confirm_delete_selected_msg)
                            .setMessage(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            if (msgData != null) {
                                msgData.showDeleteMenu(activity, false);
                            }
                            return true;
                        }
                    });
                    if(msgData.checkLocalFile(activity, false)){
                    	builder.setExtraButton(R.string.delete_msg_and_loaded_file,new Dialog.ButtonClickListener(){
							public boolean onClick(Dialog dialog) {
								 if (msgData != null) {
									msgData.showDeleteMenu(activity, true);
                                }
                                return true;
							}})
                    			.setButtonOrientation(ButtonOrientation.VERTICAL);
                    }
                    // Cancel is added after the optional extra button and triggers no action.
                    builder.setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            return true;
                        }
                    });
                    builder.show();

                }
                break;
            case actionSetTop:
                // 置顶OR取消置顶
                Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
                // Example: with sequence number 42 and a top message id of 42, the message is
                // pinned, so rank 0 is sent to unpin it; with a top id of 7, rank 42 is sent to
                // pin it.
                final boolean isTopped = msgData.getSeqNo() == msgId; // 判断消息是否被置顶了
                final int rank = isTopped ? 0 : msgData.getSeqNo();
                // A hash type of 1 selects the group wording for the pin prompt and any other
                // value the channel wording; the same type is also sent with the request.
                final int hashType = HashKeys.getType(activity.getMainApp().getChatMsgManager().getHashKey());
                if(isTopped){
                	builder.setTitle(R.string.top_msg_cancel_title)
                    .setMessage(R.string.top_msg_cancel_content);
                }else{
                	builder.setTitle(R.string.top_msg_title)
                    .setMessage(hashType == 1 ? R.string.top_msg_group_content : R.string.top_msg_channel_content);
                }
                builder.setNegativeListener(null)
                    .setPositiveListener(new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                        // Confirming registers a group-info request with sub-command 57, carrying
                        // the chat type, the message's other index as group id, and the rank
                        // computed above.
                        GroupInfoPM gpm = GroupInfoPM.forSubCmd(57);
                        gpm.setType(hashType);
                        gpm.setGroupId(msgData.getOtherIndex());
                        gpm.setRank(rank);
                        activity.registerProcessMessage(gpm);
                        return true;
                    }}).show();
                break;
            default:
                break;
        }
    }
}
