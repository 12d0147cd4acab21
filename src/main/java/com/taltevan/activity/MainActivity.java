/*
 * Hosts the main tabbed view after login. On creation it attaches many app managers to this
 * activity, opens the page named by the PAGE extra and marks itself as foreground. It also sends a
 * file-transfer request and an invitation request; the reply fills the public invitation fields
 * and clears requestPending. Resume and pause pass page visibility to the view, and resume reloads
 * recent chats when the user settings flag needsRefresh is set. The menu key offers an exit that
 * logs out and clears the activity stack, while home moves the app to the background.
 */
package com.taltevan.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.PackageUtil;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.processPM.InvitationPacket;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.view.MainView;
import com.taltevan.widget.ConfirmDialog;
import com.taltevan.widget.DialogCallbacks;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivityWithSearchToolbar {

	private MainView mainView = null;
	
	/**
	 * Kept so finish can dismiss it; set back to null if showing fails.
	 */
	private ConfirmDialog uninstallDialog = null;

	/**
	 * Filled by the command-55 handler: true only for error code 0, when the code, count and level
	 * are copied from the reply.
	 */
	public boolean hasInvitation = false;
    public String invitationCode; 
    public int invitationCount = 0, invitationLevel;
    /**
     * Set true just before the invitation request is sent, and back to false when any sub-command
     * 1 reply arrives, whatever its error code.
     */
    public AtomicBoolean requestPending = new AtomicBoolean(false);
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MainActivity.class);
		super.onCreate(savedInstanceState);
		mainView = MainView.create(this);
		setToolbarContent(mainView);
        setRightIconVisible(false);
        
        setSearchHint(R.string.search_friend_norgroup_cogroup_disgroup);
        getMainApp().getContactMgr().attachActivity(this);
        getMainApp().getNormalGroupManager().registerHandlers(this);
        getMainApp().getUserSettings().registerHandlers(this);
        getMainApp().getEmoticonManager().registerHandlers(this);
        getMainApp().getChannelListPresenter().registerChannelListener(this);
        getMainApp().getRtvStateMgr().registerMessageHandlers(this);
        setLeftText(R.string.main_view_talk);
        
        // The check for the older package runs one second after creation.
        postDelayedView(new Runnable() {
			
			@Override
			public void run() {
				checkOldVersionInstalled();
						
			}
		}, 1000L);
		// File transfer sub-command 3 is sent here; logout sends sub-command 4.
		registerProcessMessage(FileTransferMessage.create(3));
		enableMenuKey();
        int pageIndex = getIntent().getIntExtra("PAGE", -1);
        // Page -1 (extra missing) and page 2 leave the view on its default page; any other index
        // is set, e.g. PAGE=1 opens page 1.
        if (!ArrayUtil.contains(pageIndex, new int[] {-1, 2})) {
        	mainView.setCurrentPage(pageIndex);
        }
        
        getMainApp().setCurrentActivityName(MainActivity.class.getName());
        getMainApp().setForegroundActivity(getActivityClassName(), true, true);

        // Set before the request is registered, so the flag is already true when the reply handler
        // clears it.
        requestPending.set(true);
        registerProcessMessage(InvitationPacket.create(1));
        getMainApp().getRecentListManager().registerHandlers(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.info("MainActivity : onNewIntent");
		// 带有数据时清除启动 Intent 和新 Intent 的附加数据
		if (intent.getExtras() != null) {
			// When the new intent carries extras, both its extras and the stored launch intent's
			// extras are cleared, so later reads of either find none.
			Intent _ai = getMainApp().getActivityStack().getLaunchIntent();
			if (_ai != null) {
				_ai.replaceExtras((Bundle)null);
			}
			intent.replaceExtras((Bundle)null);
		}
		// ensure activity has the right intent
		setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		MainApp app = getMainApp();
		// Visibility is passed on only when the pager is ready; onBasePause does the same with
		// false.
		if(mainView.isPagerReady()) {
			mainView.onPageVisibilityChanged(true);
		}
		app.getChatMsgManager().attach(this);
		app.getSafeChatFragment().attach(this);
		//联系人的消息回路
		app.setMessageLoopActivity(this);
		// a closed screen stays on the stack until its onDestroy: pruned (as a chat's entry does), the list is on top
		app.getActivityStack().pruneStack();
		// A refresh requests recent chats again and clears needsRefresh.
		if(needsRefresh()) {
			refresh();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//把锁定解除
		getMainApp().getActivityStack().setLockedActivity("");
	}
	
	@Override
	public void finish() {
		// The uninstall dialog is dismissed before the activity finishes.
		dismissUninstallDialog();
		super.finish();
	}
	
	@Override
	public void onHomeSelected() {
		forceGoBackground();
	}
	
	@Override
	protected boolean onMenuKeyPressed() {
        // Positive runs logout, negative just closes the dialog; returning true marks the menu key
        // as handled.
        new Dialog.DialogBuilder(this).setStyle(2).setTitle(R.string.exit_cc).setMessage(R.string.logout_to_receive_push_msg)
		.setPositiveButton(R.string.exit, new Dialog.ButtonClickListener() {
            
            @Override
            public boolean onClick(Dialog dialog) {
            	logout();
                return true;
            }
        }).setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
            
            @Override
            public boolean onClick(Dialog dialog) {
                return true;
            }
        }).show();
        return true;
	}
	
	@Override
	protected void registerPmHandlers() {
        registerCmdListener(55, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                InvitationPacket pp = InvitationPacket.fromBundle(msg.getData());
                switch (pp.getSubCMD()) {
                    case 1:
                    {
                        // Error code 1 and any other code both clear hasInvitation; only other
                        // codes log a failure.
                        int errCode = pp.getErrorCode();
                        if (errCode == 0) {
                            hasInvitation = true;
                            invitationCode = pp.getInvitationCode();
                            invitationCount = pp.getInviteCount();
                            invitationLevel = pp.getInviteLevel();
                        }
                        else if (errCode == 1) {
                            hasInvitation = false;
                        }
                        else {
                            hasInvitation = false;
                            AppLog.debug("VpMyView: InvitationCode req fail");
                        }
                        requestPending.set(false);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
	}

	@Override
	protected void onBasePause() {
		if(mainView.isPagerReady()) {
			mainView.onPageVisibilityChanged(false);
		}
	}
	
	@Override
	protected void onBaseStop() {
		if (mainView == null) {
			AppLog.error("MainActivity, onBaseStop, mainView is null.");
		}
	}
	
	private void checkOldVersionInstalled() {
		// The uninstall offer appears only when that package is installed on the device.
		if(PackageUtil.isInstalled(this, "com.duoyicc")) {
			showUninstallDialog();
		}
	}
	
    public int getCurrentTab() {
        // Returns -1 when the view does not exist.
        return null == mainView ? -1 : mainView.getCurrentPage();
    }
	
	private void showUninstallDialog() {
		AppLog.debug("旧版存在 卸载dialog");
		uninstallDialog = new ConfirmDialog(this, getString2(R.string.metion), getString2(R.string.metion_uninstall_old_version), getString2(R.string.uninstall), 
				getString2(R.string.cancel),
				new DialogCallbacks.ButtonCallback() {
					
					@Override
					public void onCancel() {
						
					}

					@Override
					public void onConfirm() {
						// Confirm starts the system uninstall screen for that package through
						// ACTION_DELETE.
						Uri packageURI = Uri.parse("package:com.duoyicc");
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
						startActivity(uninstallIntent);		
					}
		});
		// If show throws, the trace is printed and the reference dropped, so finish skips
		// dismissing it.
		try {
			uninstallDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			uninstallDialog = null;
		}
	}
	
	private void dismissUninstallDialog() {
		if(uninstallDialog != null) {
			uninstallDialog.dismiss();
		}
	}

	private void logout() {
		// Logout order: mark the stored account logged out and save it, stop push, send
		// file-transfer sub-command 4, then clear the whole activity stack.
		AccountObject _ao = getMainApp().getHistoryUser();
		if (_ao != null) {
			_ao.setLoggedIn(false);
			getMainApp().saveHistoryUser();
		}
		getMainApp().getPushManager().stopPushService();
		registerProcessMessage(FileTransferMessage.create(4));
		notifyTaskSwitch();
		AppLog.info("PhysicalMenu, 触发菜单键退出");
	}

	public void updateMainView(boolean hasNewFriend, boolean isSetHasNew) {
		if(mainView != null) {
			mainView.updateNewFriend(hasNewFriend, isSetHasNew);
		}
	}

	private void forceGoBackground() {
		// As task root, the plain background path runs. Otherwise the top activity of the running
		// task goes to the background itself if the app's stack holds it. moveTaskToBack runs in
		// the finally block even when that lookup throws.
		if (isTaskRoot()) {
			goBackground();
		} else {
			try {
				ActivityManager activityManager = (ActivityManager) getMainApp()
						.getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> rtis = activityManager.getRunningTasks(1);
				if (rtis != null) {
					String topClass = rtis.get(0).topActivity.getClassName();
					BaseActivity activity = getMainApp().getActivityStack().findActivity(topClass);
					AppLog.info("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + activity);
					if (activity != null) {
						activity.goBackground();
					}
				}
			} catch (Exception e) {
				return;
			} finally {
				moveTaskToBack(true);
			}
		}
	}
	@Override
    public void setupToolbarButtons() {
	    // Three head items (safe-chat, search and menu icons), all made visible.
	    headMenu.setItem(0, true, R.drawable.safe_chat_white);
        headMenu.setItem(1, true, R.drawable.btn_search);
        headMenu.setItem(2, true, R.drawable.btn_menu);
        headMenu.setItemVisible(0, true);
        headMenu.setItemVisible(1, true);
        headMenu.setItemVisible(2, true);
    }

	/**
	 * True when the recent-chat data changed while this screen was covered.
	 */
	private boolean needsRefresh() {
		return getMainApp().getUserSettings().needsRefresh;
	}

	private void refresh() {
		refresh(true, true);
	}

	/**
	 * Asks the service for the first page of recent chats again; clearFlag marks the refresh done.
	 */
	public void refresh(boolean reloadRecent, boolean clearFlag) {
		// With both flags true, as refresh() passes, recent chats are requested with sub-command 2
		// and needsRefresh is reset.
		if (reloadRecent) {
			registerProcessMessage(RecentlyPM.createWithSubCmd(2));
		}
		if (clearFlag) {
			getMainApp().getUserSettings().needsRefresh = false;
		}
	}

	/**
	 * After the menu-key exit every screen of the app closes.
	 */
	private void notifyTaskSwitch() {
		getMainApp().getActivityStack().clearAll();
	}
}
