/*
 * Serves as the launch screen. On start it prepares the application's storage, caches and
 * managers. It then either sends an automatic login through the process-message channel or, after
 * one second, opens the login screen. Replies come back through the command listeners set up in
 * registerPmHandlers: a command-6 reply with sub-command 0 or 1, or a command-3 reply with
 * sub-command 4, leads to the next screen. These paths share the entered flag, so the main screen
 * opens at most once. The launch intent kept by the activity stack can send the user to another
 * screen instead.
 */
package com.taltevan.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ShortcutUtil;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.processPM.UserInfoPacket;

import im.taltevan.R;

public class InitializeActivity extends BaseActivity {
      /**
       * Extras of the intent that started this screen, captured in onCreate and passed on to the
       * main screen by registerMessageListeners.
       */
      private Bundle intentExtras = null;

	/**
	 * 已经跳转到主界面
	 */
      private boolean entered = false;

    /**
     * Both layouts stay null when currentView has no view; startBackgroundService checks each one
     * before use.
     */
    private RelativeLayout defaultContentLayout;
    private RelativeLayout vipContentLayout;

      @Override
	public void onCreate(Bundle savedInstanceState) {
        setActivityClass(InitializeActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.initilize_bg_color);
		setContentView(R.layout.initilize);
          
          // The view is looked up after setContentView, so the two content layouts are found in
          // the layout just set.
          View view = currentView.getView();
          if (view != null) {
              defaultContentLayout = (RelativeLayout) view.findViewById(R.id.rlDefaultContent);
              vipContentLayout = (RelativeLayout) view.findViewById(R.id.rlVipContent);
          }
          
		intentExtras = getIntent().getExtras();
        AppLog.trace("BUILD-TEST", "THIS IS A DEBUG TEST");
 	}

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
	public void onStart() {
		super.onStart();
        // 检查并创建桌面快捷方式
        applySecureFlag();
		// The history user must be read before getHistoryUser; _ao stays null when no earlier
		// account is stored, which leads to the login-screen branch.
		getMainApp().readHistoryUser();
		AccountObject  _ao = getMainApp().getHistoryUser();
		// Auto-login defaults to true and is only turned off by the stored per-user chat setting.
		boolean autologin = true;
		// These initializations run on every onStart, whether or not auto-login follows.
		getMainApp().initStorage();
		getMainApp().initPreferences();
		getMainApp().initImageCache();
		getMainApp().initContactCache();
		getMainApp().initGroupCache();
		getMainApp().initChannelCache();
		getMainApp().initChannelCache();
		getMainApp().initMessageCache();
		getMainApp().initDownloadManager();
		getMainApp().initNotificationManager();
		getMainApp().initSoundPool();
		getMainApp().initEmoticons();
		getMainApp().initThemes();
		if (_ao != null) {
			String usr = AccountObject.toUserKey(_ao.getDigitId());
            
			// Settings are looked up by the user key built from the digit id; a null result keeps
			// the default of true.
			ChatSettingPrefs osp = ChatSettingPrefs.getInstance(getMainApp(), usr, false);
			if (osp != null) {
				autologin = osp.isAutoLogin(true);
			}
		}
        // Folding in the null check lets the next condition use _ao; with no history user the
        // result is false even though the default was true.
        autologin = autologin && (_ao != null);
		// Auto-login needs all three: the setting on, stored login info and a saved password.
		// Otherwise the delayed login-screen path runs.
		if (autologin && _ao.hasLoginInfo() && _ao.isPasswordSaved()) {
              // For VIP accounts the launch layout is swapped to the VIP content before the login
              // requests are sent.
              if (_ao.isVip()) {
                  startBackgroundService();
              }
              
			// The user-info packet is registered before the login packet. It is tagged with this
			// class name and the digit id, or with an empty string when the id is null.
			UserInfoPacket _uip = UserInfoPacket.create();
			_uip.setUserName(_ao.getUserName());
			_uip.setClassName(InitializeActivity.class.getName());
			String _digtid = _ao.getDigitId();
			_uip.setDigitId(_digtid == null ? "" : _digtid);
			registerProcessMessage(_uip);
            
			PmLoginPacket _lp = PmLoginPacket.create();
			_lp.setClassName(this.getActivityClassName());
			_lp.setAccount(_ao.getLoginName());
			_lp.setPassword(_ao.getPassword());
			_lp.setUserId(_ao.getDigitId());
			// The pass type is 2 for a dynamic password and 0 otherwise.
			_lp.setPassType((_ao.isDynaPass() ? 2 : 0));
			_lp.setAutoLogin(true);
			AppLog.verbose("InitializeActivity, isDynaPass: " + _ao.isDynaPass());
			registerProcessMessage(_lp);
			// Two LoginMessage requests follow the login packet: sub-command 17 from
			// applyLoginInfo, then 13 from checkAvailable with the in-recent flag set.
			applyLoginInfo();
			checkAvailable(true);
		} else {
            // The login screen opens after a 1000 ms delay, because scaleFontDensity returns
            // false.
            postDelayedView(new Runnable() {
                @Override
                public void run() {
                    if (!scaleFontDensity()) {
                        ActivitySwitcher.openLoginActivity(InitializeActivity.this);
                    }
                }
            }, 1000L);
		}

         // One-time step: the flag is cleared before the message cache's id is reset to 0, so
         // later starts skip it.
         if (AppInfoPrefs.getInstance(getMainApp()).isDeleteLogVersion19()) {
             AppInfoPrefs.getInstance(getMainApp()).setDeleteLogVersion19(false);

             getMainApp().getHistoryDataMgr().getMessageCacheDB().resetMsgId(0);
         }
	}

      /**
       * 切换到VIP启动内容
       */
      private void startBackgroundService() {
          // Hides the default content and shows the VIP content; the VIP layout is only shown when
          // the default layout was found.
          if (defaultContentLayout != null) {
              defaultContentLayout.setVisibility(View.GONE);
              if (vipContentLayout != null) {
                  vipContentLayout.setVisibility(View.VISIBLE);
              }
          }
      }

      /**
       * Returns false here, so every check of it in this class lets the flow go on.
       */
      private boolean scaleFontDensity() {
          return false;
      }
	/**
	 *     获得用户状态
	 */
	private void applyLoginInfo() {
        LoginMessage lm = LoginMessage.create(17);
        registerProcessMessage(lm);
	}

	private void checkAvailable(boolean inRecent) {
        LoginMessage lm = LoginMessage.create(13);
        // onStart passes true; the flag is carried in the request.
        lm.setInRecentView(inRecent);
        registerProcessMessage(lm);
	}

	@Override
	protected void registerPmHandlers() {

		// Login replies (command 6): sub-command 0 and sub-command 1 each move on to the next
		// screen, and other sub-commands are ignored.
		registerCmdListener(6, new MessageHandlers.MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				LoginMessage loginMessage = LoginMessage.fromBundle(msg.getData());
				
				int _cmd = loginMessage.getSubCMD();
				AppLog.debug("InitializeActivity SimplePM, cmd= "
						+ _cmd + ", loginType=" + loginMessage.getLoginType()
						+ ", className= " + loginMessage.getClassName());
				
				if (_cmd == 0) {
					// The history user is read again if it is not loaded; with no user the login
					// screen opens.
					if (getMainApp().getHistoryUser() == null)
						getMainApp().readHistoryUser();
					AccountObject _ao = getMainApp().getHistoryUser();

					if (_ao == null) {
						ActivitySwitcher.openLoginActivity(InitializeActivity.this);
					} else {
						String usr = _ao.getDigitId();
						
						// Sets the current file user to the digit id, marks the account logged in
						// and saves it; the user database opens only for a non-empty id.
						getMainApp().getFileUtils().setCurrentUser(usr);

						_ao.setLoggedIn(true);
						getMainApp().saveHistoryUser();
						
						if (!TextUtils.isEmpty(usr)) {
	                          getMainApp().getHistoryDataMgr().openUserDb(usr);
	                      }

						// The next screen is chosen here only when the launch intent targets this
						// class: the advert guide if one should be shown, otherwise the main
						// screen. A null launch intent moves nowhere on this path.
						Intent intent = getMainApp().getActivityStack().getLaunchIntent();
						if (intent != null) {
							ComponentName cn = intent.getComponent();
							boolean isCurrent = InitializeActivity.class.getName().equals(
											cn.getClassName()) ? true : false;
							
							if (isCurrent 
									&& !scaleFontDensity()) {
							    
								// 进入广告窗口
	                    		if (getMainApp().shouldShowAdvert()) {
									ActivitySwitcher.openAdvertGuide(InitializeActivity.this);
	                    		} else {
	                          		registerMessageListeners();
	                    		}
							}
							
						}
					}

				} else if (_cmd == 1) {
					// Sub-command 1 neither marks the account logged in nor sets the file user. It
					// opens the user database and moves on without checking the launch intent.
					AccountObject _ao = getMainApp().getHistoryUser();
					if (_ao == null) {
						getMainApp().readHistoryUser();
						_ao = getMainApp().getHistoryUser();
					}
					if (_ao != null) {
						String _un = _ao.getDigitId();
	                    if (!TextUtils.isEmpty(_un)) {
	                        getMainApp().getHistoryDataMgr().openUserDb(_un);
	                    }
	                    if (!scaleFontDensity()) {
	                        // 进入广告窗口
	                		if (getMainApp().shouldShowAdvert()) {
								ActivitySwitcher.openAdvertGuide(InitializeActivity.this);
	                		} else {
	                      		registerMessageListeners();
	                		}
	                    }
					}
				}
			}
		});
        // Command 3 with sub-command 4: if the launch intent targets another screen, that intent
        // is started; if it is null or targets this class, the main screen opens. Nothing happens
        // once entered is set.
        registerCmdListener(3, new MessageHandlers.MessageHandler() {
            
            @Override
            public void handleMessage(Message msg) {
                SpManagePacket sp = SpManagePacket.fromBundle(msg.getData());
                if (sp.getSubCMD() == 4) {
                    AppLog.debug("InitializeActivity, FriendSpPM.sub_REFRESH_ALL");
                    
                    // 启动 Intent 指向其他界面时跳转过去，否则进入主界面
                    Intent _intent = getMainApp().getActivityStack().getLaunchIntent();
                    // Defaults to true, so a missing launch intent counts as this screen.
                    boolean isCurrent = true;
					if (_intent != null) {
						ComponentName cn = _intent.getComponent();
						isCurrent = InitializeActivity.class.getName().equals(
								cn.getClassName()) ? true : false;
					}
					if(!entered) {
						if (_intent != null && !isCurrent) {
							
							ActivitySwitcher.startIntent(InitializeActivity.this, _intent);
						} 
						else {
							registerMessageListeners();
						}
					}
                }
            }
        });
	}
	
    private void applySecureFlag() {
        // Creates the desktop shortcut once: only when the stored flag is unset and no shortcut is
        // found by name, by intent or for the launcher. Either way the flag is then saved, so the
        // lookups stop after the first start.
        AppInfoPrefs sp = new AppInfoPrefs(getMainApp());
        if (!sp.isCreateShortCut()) {
            if (!ShortcutUtil.hasShortcut(getMainApp(), getMainApp().getResources().getString(R.string.app_name)) && !ShortcutUtil.hasShortcutForIntent(getMainApp(), getMainApp().getResources().getString(R.string.app_name), getIntent()) && !ShortcutUtil.hasLauncherShortcut(getMainApp())) {
                AppLog.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, create short");
                ShortcutUtil.createShortcut(getApplication(), getPackageName());
                sp.setCreateShortCut(true);
            } else {
                sp.setCreateShortCut(true);
                AppLog.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is exist");
            }
        } else {
            AppLog.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is true");
        }
    }
    
	@Override
	protected boolean handleBackPressed() {
		// Returning true reports the back press as handled, so back does not leave the launch
		// screen.
		return true;
	}

	@Override
	protected void onBasePause() {
	}

	@Override
	protected void onBaseStop() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 进入主界面
	 */
	private void registerMessageListeners() {
		// The entered flag makes this run once: the first call opens the main screen with the
		// original launch extras, and later calls do nothing.
		if (!entered) {
			entered = true;
			ActivitySwitcher.openMainActivityWithBundle(this, intentExtras);
		}
	}
}
