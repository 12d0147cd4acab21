/*
 * Long-press menu for a message in the safe chat. initMenu picks entries from the message's kind,
 * content and link, and onButtonClick carries out the chosen one. Entries are keyed by plain
 * numbers 0 to 5, shared between the two methods. The constructor fills menuItems before building
 * the dialog, and it takes the system clipboard service, which the copy entries use once an item
 * is clicked. Adding an emoticon registers an upload request with the activity, while the other
 * entries act locally or through dialogs.
 */
package com.taltevan.widget.menu.optionmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.chatMsg.SpanData;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.view.BaseView;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

public class SafeChatLongClickMenu extends BaseOptionMenu {
	private MsgViewData msgData;
	/**
	 * Link passed in by the caller; when it is null or empty, the menu offers copy instead of copy
	 * link.
	 */
	private String url;
	/**
	 * Final and set once in the constructor. It is read only after a click, so assigning it after
	 * initMenu is enough.
	 */
	private final ClipboardManager clipboard;

    /**
     * Constructing the menu shows it straight away.
     */
    public static SafeChatLongClickMenu create (BaseActivity activity, MsgViewData msgData, String url) {
        return new SafeChatLongClickMenu(activity, msgData, url);
    }

	/** 聊天消息的长按菜单 */
	private SafeChatLongClickMenu(BaseActivity activity, MsgViewData msgData, String url) {
		super(activity);
		this.msgData = msgData;
		this.url = url;
		// 初始化Menu
		initMenu();
		clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// Built after initMenu so setItems sees every entry; each click is forwarded to
		// onButtonClick with the entry key.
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

	@Override
	protected void initMenu() {
		if (msgData.getSendState() != -1 && msgData.getSendState() == 2) {
		}
        activity.getMainApp().getUserViewData();
		TaltevanLog.wtf("msgInfo", "SafeChatLongClickMenu(initMenu) : ");
		// Only messages of the two span kinds get the playback mode entry; its label names the
		// mode the audio controller switches to.
		if (msgData.isSpanKindOne() || msgData.isSpanKindTwo()) {
            boolean micMode = activity.getMainApp().getAudioController().isEarphoneMode();
            menuItems.put(0, activity.getString2(micMode ? R.string.play_mic_mode : R.string.play_earphone_mode));
		}

		// 是否显示菜单
		final boolean[] actionFlags = new boolean[2];
		msgData.updateActionFlags(actionFlags);
		ArrayList<SpanData.SpanItem> spanList = msgData.getSpanList();
		// The add-to-emoticon entry, key 5, appears only for a single image message whose first
		// span is a face span and whose first file name the emoticon manager reports as absent.
		if (msgData.isSingleImageText() && spanList != null && spanList.size() > 0) {
            SpanData.SpanItem spanItem = spanList.get(0);
			if (spanItem instanceof SpanData.FaceSpan) {
				String path = msgData.getFileNames().get(0);
                if (activity.getMainApp().getEmoticonManager().isAbsent(path)) {
					menuItems.put(5, activity.getString2(R.string.add_to_emoticon));
				}
			}
		}
		// Copy (key 1) and copy link (key 2) exclude each other: a non-empty url always gives copy
		// link, and otherwise copy appears only if the message can be saved.
		if (TextUtils.isEmpty(url)) {
			if (msgData.canSave()) {
				menuItems.put(1, activity.getString2(R.string.copy));
			}
		} else {
			menuItems.put(2, activity.getString2(R.string.copy_link));
		}
		// 增加删除
		menuItems.put(3, activity.getString2(R.string.delete));
		// Key 4, which enters multi-select, is offered only for recallable messages, while delete
		// (key 3) is always present.
		if (msgData.isRecallable()) {
			menuItems.put(4, activity.getString2(R.string.more));
		}
	}

	@Override
	protected void onButtonClick(int option) {
        // The fragment is fetched before the switch, but only case 5 reads its last hash key.
        SafeChatFragment fragment = activity.getMainApp().getSafeChatFragment();
        msgData.getSendState();
        switch (option) {
            case 0:
                // The mode toggle acts only inside SafeChatActivity; elsewhere the click does
                // nothing.
                if (activity instanceof SafeChatActivity) {
                    AudioController controller = activity.getMainApp().getAudioController();
                    if (controller.isEarphoneMode()) {
                        controller.switchToSpeaker();
                    } else {
                        controller.switchToEarphone();
                    }
                }
                break;
            case 1:
                // 复制
                StatsReporter.report(10222, 0);
                // When getCopyText returns empty text, the clipboard is left unchanged and a toast
                // says the message cannot be copied.
                String copyText = MsgCopyUtil.getCopyText(activity, msgData, 0);
                if (copyText.length() == 0) {
                    activity.showToastRes(R.string.pure_image_msg_cannot_be_copied);
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, copyText));
                    activity.showToastRes(R.string.the_msg_content_has_been_copied_to_board);
                }
                break;
            case 2:
                // 复制链接
                if (TextUtils.isEmpty(url)) {
                    // An empty url here only produces a log entry and leaves the clipboard
                    // untouched.
                    TaltevanLog.wtf("msgInfo", "MsgLongClickMenu(onButtonClick) :url is " + "null ");
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                    activity.showToastRes(R.string.the_link_has_been_copied_to_board);
                }
                break;
            case 3:
                // 删除
                if (msgData != null) {
                    StatsReporter.report(10219, 0);
                    // Delete confirms first. The positive button calls showSafeDeleteMenu with
                    // false, and when checkLocalFile finds a local file, an extra button calls it
                    // with true and the buttons switch to a vertical layout.
                    Dialog.DialogBuilder builder=new Dialog.DialogBuilder(activity)
                            .setStyle(2)
                            .setTitle(R.string.confirm_delete_selected_msg)
                            .setMessage(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    if (msgData != null) {
                                        msgData.showSafeDeleteMenu(activity, false);
                                    }
                                    return true;
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    return true;
                                }
                            });
                    if(msgData.checkLocalFile(activity, false)){
                    	builder.setExtraButton(R.string.delete_msg_and_loaded_file,new Dialog.ButtonClickListener(){
							public boolean onClick(Dialog dialog) {
								 if (msgData != null) {
                                     msgData.showSafeDeleteMenu(activity, true);
	                              }
                                 return true;
							}})
                    			.setButtonOrientation(ButtonOrientation.VERTICAL);
                    }
                    builder.show();

                }
                break;
            case 4:
                // 更多
                BaseView bv = activity.getBaseView();
                // Hands this message to the SafeChatView's multi-select mode; under any other view
                // nothing happens.
                if (bv instanceof SafeChatView) {
                    ((SafeChatView) bv).enterMultiSelect(msgData);
                }
                break;
            case 5:
                // 添加到表情
                if (msgData != null) {
                    // At the emoticon limit, a toast shows the max_add text filled with 100 and
                    // the method returns without uploading.
                    if (!activity.getMainApp().getEmoticonManager().canAddEmoticon()) {
                        ClipboardHelper.showToast(activity.getMainApp(), String.format(activity.getString2(R.string.max_add), 100));
                        return;
                    }
                    ArrayList<String> files = msgData.getFileNames();
                    if (files != null && files.size() > 0) {
                        String hashKey = fragment.getLastHashKey();
                        // The first file name, as the picture is kept, gives its local path; the
                        // upload goes under the fragment's last hash key.
                        String decode = files.get(0);
                        String imagePath = activity.getMainApp().getUserImagePath(decode);
                        TaltevanLog.verbose("MsgLongClickMenu ADD_TO_EMOTICON imagePath =" + files.get(0) + ",decode =" +
                                decode + ",imagePath=" + imagePath);
                        FileUploadPM uploadPM = FileUploadPM.forSingleImage(hashKey, imagePath);

                        activity.registerProcessMessage(uploadPM);
                    }
                }
                break;
            default:
                break;
        }
	}

    /**
     * Returns the message id, or an empty string when no message is held.
     */
    public String getContent() {
        if (msgData != null) {
            return msgData.getMsgId();
        } else {
			return "";
        }
    }
}
