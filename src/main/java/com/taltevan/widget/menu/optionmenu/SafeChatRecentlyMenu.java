/*
 * Long-press menu for an entry in the safe chat recent list, with two entries: pin or unpin (key
 * 0) and remove (key 1). Each confirmed choice becomes a RecentlyListPM registered with the
 * activity, addressed by the entry's delegate title as object hash key 0. The constructor fills
 * menuItems before building and showing the dialog that routes clicks to onButtonClick.
 */
package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.viewData.ViewDataWrapper;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class SafeChatRecentlyMenu extends BaseOptionMenu {
	private ViewDataWrapper chatItem = null;
	/**
	 * Whether another entry may be pinned; it is decided by the caller and checked only when
	 * pinning.
	 */
	private boolean canSetTop = false;

    public static SafeChatRecentlyMenu create (BaseActivity activity, ViewDataWrapper chatItem, boolean canSetTop) {
        return new SafeChatRecentlyMenu(activity, chatItem, canSetTop);
    }

	private SafeChatRecentlyMenu(BaseActivity activity, ViewDataWrapper chatItem, boolean canSetTop) {
		super(activity);
		this.chatItem = chatItem;
		this.canSetTop = canSetTop;
		// The delegate count is only logged here.
		int type = chatItem.getDelegateCount();
		TaltevanLog.debug("SafeChatRecentlyMenu, 最近联系人, type= " + type);
		// 初始化Menu
		initMenu();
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
	protected void onButtonClick(int option) {
		switch (option) {
		case 0:
			//置顶/取消置顶	
			if(chatItem.hasUnread()){
				StatsReporter.report(10246, 0);
				RecentlyListPM pm = RecentlyListPM.createWithSubCmd(10);
				pm.setObjHashKey(0, chatItem.getDelegateTitle());
				activity.registerProcessMessage(pm);
			}else{
				StatsReporter.report(10247, 0);
				// When canSetTop is false, no request is sent and a toast shows the pin-limit text
				// instead.
				if (!canSetTop) {
					activity.showToast(activity.getString2(R.string.max_setup_top_objects));
				} else {
					RecentlyListPM pm = RecentlyListPM.createWithSubCmd(9);
					pm.setObjHashKey(0, chatItem.getDelegateTitle());
					activity.registerProcessMessage(pm);
				}
			}
			break;
		// Removal waits for confirmation; the title fills the remove-title format with the remove
		// text.
		case 1:
			//删除聊天
				new Dialog.DialogBuilder(activity)
	              .setStyle(2)
				  .setTitle(String.format(activity.getString2(R.string.safe_chat_remove_msg_title),activity.getString2(R.string.safe_chat_remove_msg)))
				  .setMessage(R.string.delete_hint)
				 .setPositiveButton(R.string.delete_all,new Dialog.ButtonClickListener() {
	                    @Override
	                    public boolean onClick(Dialog dialog) {
	                    	StatsReporter.report(10245, 0);
	         				// Sub-command 1 carries a list size of 1, matching the single hash key
	         				// set at index 0.
	         				RecentlyListPM pm = RecentlyListPM.createWithSubCmd(1);
	         				pm.setSize(1);
	         				pm.setObjHashKey(0, chatItem.getDelegateTitle());
	         				activity.registerProcessMessage(pm);
	                        return true;
	                    }
	                }).setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
	    		    	public boolean onClick(Dialog dialog) {
	    		    		return true; 		    		
	    		    	}
	    		    })
			      .show();
			break;
		default:
			break;
		}		
	}

	@Override
	protected void initMenu() {
		// The label is cancel_chat_top when hasUnread is true and setting_top otherwise;
		// onButtonClick repeats the test to pick the request.
		menuItems.put(0, activity.getString2(chatItem.hasUnread() ? R.string.cancel_chat_top : R.string.setting_top));
		menuItems.put(1, activity.getString2(R.string.remove));
	}

}
