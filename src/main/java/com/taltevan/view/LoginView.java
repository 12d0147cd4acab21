/*
 * Runs the login screen in two modes, account plus password and phone number plus SMS code, and
 * sends the login request to the process side as messages. Input reaches onClick and the text
 * watchers, then submitLogin, then requestLogin, which asks for storage permission before doLogin
 * builds and sends a PmLoginPacket. Replies come back through the handlers set up in
 * registerHandlers, which pick success, failure, SMS-code, new-password or image-code handling by
 * sub command. entranceType holds both the current mode and how the screen was entered.
 * loginRequested makes sure only logins started here are acted on. setActivity must run before
 * onCreateView, and onShow sets the area code that phone requests depend on.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.LoginActivity;
import com.taltevan.adapter.OnObjectSelectListener;
import com.taltevan.adapter.UserListAdapter;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.config.EnvironmentChecker;
import com.taltevan.misc.permission.PermissionCallback;
import com.taltevan.misc.permission.PermissionRequester;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.channel.UserSettings;
import com.taltevan.prefs.AppInitHelper;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.processPM.UserInfoPacket;
import com.taltevan.widget.CCResizeLayout;
import com.taltevan.widget.CountdownButton;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.ResizeCallback;
import com.taltevan.widget.UpdateDialogHelper;
import com.taltevan.widget.UserPopupWindow;
import com.taltevan.widget.UserSelectListener;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.newDialog.Dialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class LoginView extends BaseView implements View.OnClickListener, OnObjectSelectListener {

	// 全局对象
	private MainApp mainApp = null;
	/**
	 * The same activity that setActivity passes to the base class, cast to LoginActivity; other
	 * members reach mainApp, strings and messaging through it.
	 */
	private LoginActivity loginActivity = null;
	private ImageView configButton = null;	// 设置按钮

	/**
	 * Root layout that reports the soft keyboard showing and hiding through the callback set in
	 * bindListeners.
	 */
	private CCResizeLayout resizeLayout = null;
	private ImageView headImage = null;	// 登錄页头像
	private LinearLayout accountPwdLayout= null;
	private RelativeLayout accountsLayout= null;
	private EditText usernameEdit = null;		// 帳號（用戶名）輸入框
	private ImageView pullDownButton = null;	// 用於在帳號後面顯示下拉列表的按鈕
	private ImageButton deleteUserButton = null;	// 用於删除當前看到的帳號的按钮
	private EditText pwdEdit = null;			// 密碼輸入框
	private ImageButton pwdDeleteButton = null;	// 密码编辑框尾端的删除按钮
	// 手机验证登录的控件
	private LinearLayout phoneVerifyLayout= null;
	private LinearLayout selectTelephoneLayout = null;	// 选择区号界面的文字和编辑框的整体layout
	private TextView phoneAreaText = null;			// 手机区号选择界面
	private EditText phoneEdit = null;				// 手机号输入界面
	private ImageButton phoneDeleteButton = null;	// 用于删除手机编辑框
	private EditText verifyEdit = null;				// 验证码界面
	private ImageButton verifyDeleteButton = null;	// 删除验证码按钮
	private CountdownButton verifyCountdown = null;	// 验证码倒计时按钮
	private Button loginButton = null;			// 登录按钮

	private Button messageCheckingButton = null;	// 帳號確認提示語（切换短信登录按钮）
	private RelativeLayout checkingHintLayout = null;	// 帳號確認提示語容器
	private ImageView triangleImage = null;			// 帳號確認提示三角
	private Button checkingHintButton = null;	// 帳號確認提示內容	
	private Button findPassButton = null;		// 找回密码	
	private Button regIncButton = null;			// 注冊	
	private Button onlineServiceButton = null;		//在线客服
	private LoadingDialog signingDialog = null;		// 登陆中的dialog（菊花图）
	/**
	 * Accounts loaded from file storage. The pull-down popup lists them and the username watcher
	 * looks up typed text in them.
	 */
	private UserListAdapter historyAdapter = null;
	/**
	 * Kept so that a second tap on the arrow opens no second popup while one is showing, and so
	 * onObjectSelected can dismiss it.
	 */
	private UserPopupWindow userPopup = null;     // 可选择用户的PopupWindow

	private UpdateDialogHelper updateHelper = null; // 升级Helper

	/**
	 * Digit id of the history account now shown. doLogin uses it to find local account data, and
	 * clearInput resets it when no account is shown.
	 */
	private String currentDigitId = "";	//啾啾号

	/**
	 * Set to true each time initHistoryView fills the fields from a saved account. The first real
	 * edit of the password then replaces the filled text with the new keystroke.
	 */
	private boolean autoFillPending = true;
	/**
	 * Stays false until the password watcher accepts a change. It is sent as the user-input flag
	 * and, inverted, as the auto-fill byte of the login packet.
	 */
	private boolean pwdEdited = false;
	/**
	 * Set to true when this view starts a login, either in doLogin or through the register
	 * entrance in onShow. The first success, already-logged-in or failure reply clears it, and
	 * replies that arrive while it is false are ignored.
	 */
	private boolean loginRequested = false;
	/**
	 * Value 4 shows the account-check hint and is turned back into 0 at once by
	 * setCheckingHintVisible. The message-checking button switches the value between 0 and 1.
	 */
	private int entranceType = 0;	// 登录入口方式种类,0 用户账号，1短信验证码，2其他客户端跳转，3注册跳转
	private String entranceUsername = null;	// 其他客户端跳转时，传过来的账号
	private String entrancePassword = null;	// 其他客户端跳转时，传过来的密码

	/**
	 * The password exactly as it was sent, whether hashed, stored or replaced by the server. Case
	 * 24 compares against it, and a successful login saves it into the history account.
	 */
	private String loginPassword = null;	// 本次登录发送的密码
	/**
	 * False only for an entrance-type-2 login. After a failure that case clears the password
	 * field; after a success this flag decides whether the passwords are compared.
	 */
	private boolean checkClickLogin = true;// 是否点击登陆按钮
	/**
	 * Filled by reply case 24. It is cleared whenever the phone number or code text changes or a
	 * new code is requested. In SMS mode doLogin sends it in place of the typed code.
	 */
	private String newPassword = null;     // 服务器返回的新密码

	// 图形验证码
	private String imageCode = "";
	/**
	 * UNDEFINE until a code request reply with result 0 sets it to TRUE. Editing the phone number
	 * sets it back, and submitLogin refuses an SMS login while it is UNDEFINE.
	 */
	private BooleanExtended verifyStatus = BooleanExtended.UNDEFINE;	//返回的验证结果
	/**
	 * Set to 1 when an image code is confirmed. It goes back to 0 after each login is sent and
	 * when the image dialog is cancelled.
	 */
	private byte imageCodeFlag = 0;
	/**
	 * doLogin declares a local variable with the same name. The packet's verify type takes this
	 * field, while its login mode takes the local one.
	 */
	private byte verifyType = 0;		// 此次登录的验证方式   0:密码登录，1/4：短信登录
	/**
	 * Set in onShow from preferences, with "+86" as the default. It is joined to the phone number
	 * with one space, so "+86" and "123456" become "+86 123456".
	 */
	private String phoneAreaCode;
	/**
	 * Kept so that reply case 30 can replace the image inside the dialog that is already open.
	 */
	private Dialog imageCodeDialog = null;		// 回复图形验证码的dialog


	/**
	 * Only the layout id is set here. The views are bound later in onCreateView, once rootView
	 * exists.
	 */
	public LoginView(){
		setLayoutId(R.layout.login_page);
	}

	/**
	 * setActivity casts its argument to LoginActivity, so any other BaseActivity throws
	 * ClassCastException here.
	 */
	public static LoginView create(BaseActivity _activity) {
		LoginView v = new LoginView();
		v.setActivity(_activity);
		return v;
	}

	/**
	 * Does its setup only when the activity changes, so calling it again with the same activity
	 * does not reload history. It must run before onCreateView, which uses historyAdapter and
	 * mainApp.
	 */
	@Override
	public void setActivity(BaseActivity _activity) {
		if(loginActivity != _activity) {
			super.setActivity(_activity);
			loginActivity = (LoginActivity) _activity;
			mainApp = loginActivity.getMainApp();
			updateHelper = new UpdateDialogHelper(loginActivity);

			historyAdapter = new UserListAdapter(loginActivity, this);
			historyAdapter.loadUsers(mainApp.getFileUtils());

			mainApp.readHistoryUser();
		}
	}

	/**
	 * 其他客户端跳转登录时，设置登录参数
	 */
	public void setEntrance(int _entranceType, String _username, String _password) {
		// Nothing happens until the next onShow. There, type 2 logs in at once with these
		// credentials, type 3 fills the fields and waits for a reply, and type 1 switches to SMS
		// mode.
		entranceType = _entranceType;
		entranceUsername = _username;
		entrancePassword = _password;
	}

	// 重置entrance的登录方式
	private void resetEntrance() {
		// Called after an entrance-type-2 attempt is sent or rejected, so a later onShow does not
		// start that login again.
		entranceType = 0;
		entranceUsername = null;
		entrancePassword = null;
	}

	/**
	 * Binds every view and fills the fields from the history user. The pull-down arrow appears
	 * only when the adapter holds at least one account.
	 */
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _parent, Bundle _savedInstanceState) {
		super.onCreateView(_inflater, _parent, _savedInstanceState);

		resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.login_page);
		headImage = (ImageView) rootView.findViewById(R.id.head);
		accountPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_pwd);
		accountsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_accounts);
		usernameEdit = (EditText) rootView.findViewById(R.id.username);
		deleteUserButton = (ImageButton) rootView.findViewById(R.id.ib_delete);
		pullDownButton = (ImageView) rootView.findViewById(R.id.pull_down);
		pwdEdit = (EditText) rootView.findViewById(R.id.pwd);
		pwdDeleteButton = (ImageButton) rootView.findViewById(R.id.pwd_delete);
		// 手机验证登录view
		phoneVerifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_phone_verify);
		selectTelephoneLayout = (LinearLayout) rootView.findViewById(R.id.layout_select_telephone);
		phoneAreaText = (TextView) rootView.findViewById(R.id.phone_select_area);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		phoneDeleteButton = (ImageButton) rootView.findViewById(R.id.ib_phone_delete);
		verifyEdit = (EditText) rootView.findViewById(R.id.et_verify);
		verifyDeleteButton = (ImageButton) rootView.findViewById(R.id.ib_verify_delete);
		// Wraps the get-code text view with its label, its retry text and a white text colour.
		// onDestroy cancels its running countdown.
		verifyCountdown = new CountdownButton(
				(TextView) rootView.findViewById(R.id.btn_get_verify_code),
				loginActivity.getString2(R.string.get_verify_code),
				loginActivity.getString2(R.string.minutes_can_retry),
				loginActivity.getColorCompat(R.color.white));
		loginButton = (Button) rootView.findViewById(R.id.login);

		usernameEdit.setHorizontallyScrolling(true);	// 设置用户账号横向滚动（当输入一长串字符而不被截断）
		pwdEdit.setHorizontallyScrolling(true);			// 设置密码横向滚动
		// With true, initHistoryView fills both the username and password fields. The account it
		// returns, which may be null, is handed to the adapter together with file storage.
		historyAdapter.refreshSameEmail(initHistoryView(true), mainApp.getFileUtils());
		pullDownButton.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		messageCheckingButton = (Button) rootView.findViewById(R.id.txt_message_checking);
		checkingHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_checking_login_hint);
		triangleImage = (ImageView) rootView.findViewById(R.id.iv_triangle);
		checkingHintButton = (Button) rootView.findViewById(R.id.btn_checking_login_hint);
		findPassButton = (Button) rootView.findViewById(R.id.txt_find_pass);	// 找回密码	
		regIncButton = (Button) rootView.findViewById(R.id.txt_reg_inc);		// 注冊	
		onlineServiceButton = (Button) rootView.findViewById(R.id.txt_online_service);	//在线咨询按钮
		configButton = (ImageView) rootView.findViewById(R.id.iv_config);	// 设置按钮
		// 屏蔽掉设置按钮
		configButton.setVisibility(View.GONE);
		// Type 4 shows the hint. Because showing it sets entranceType to 0, the screen then
		// behaves as account login.
		setCheckingHintVisible(entranceType == 4 ? true : false);

		bindListeners();

		return rootView;
	}

	/**
	 * Attaches every listener. The buttons all go to this class's onClick, which tells them apart
	 * by object identity.
	 */
	private void bindListeners() {
		usernameEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the touch so the field gets the whole
				// gesture. Returning false lets the EditText handle the touch as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				setCheckingHintVisible(false);
				return false;
			}
		});

		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = "";
				if( s != null && s.length() > 0) {
					text = s.toString();
				}
				if(!TextUtils.isEmpty(text) && usernameEdit.hasFocus()) {
					deleteUserButton.setVisibility(View.VISIBLE);
				}else{
					deleteUserButton.setVisibility(View.GONE);
				}

				// When the typed text matches a saved account, that account becomes the history
				// user and its avatar and password are filled in. With false the username is not
				// set again, which would re-enter this watcher. When nothing matches, the shown
				// account is cleared. afterTextChanged then works out the button state again from
				// both fields.
				AccountObject cachedObj = null;
				if(historyAdapter != null) {
					cachedObj = historyAdapter.findUserByKey(text);
				}
				if(cachedObj != null) {
					mainApp.setHistoryUser(cachedObj);
					initHistoryView(false);
				}else {
					clearInput(false);
					loginButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButton();
			}
		});

		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				deleteUserButton.setVisibility(hasFocus && usernameEdit.length() != 0 ? View.VISIBLE : View.GONE);
			}
		});

		pwdEdit.addTextChangedListener(new TextWatcher() {
			// The number of characters the last change inserted. afterTextChanged reads it to
			// decide between keeping one new character and clearing the field.
			private int insertedCount = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				insertedCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// 首次编辑自动填充的密码时，清空原有密码只保留新输入的字符
				if(autoFillPending){
					// Example: the filled field holds eight characters with the cursor at 8, and
					// the user types one more. The text is now nine characters, selectionStart is
					// 9 and insertedCount is 1, so only the ninth character stays. A deletion
					// inserts 0 characters and clears the field instead.
					int selectionStart = pwdEdit.getSelectionStart();
					String editStr = s.toString();
					// Empty text, or a change that leaves the cursor at the start, returns here.
					// Both autoFillPending and pwdEdited then keep the values they had.
					if(TextUtils.isEmpty(editStr) || selectionStart == 0) {
						return;
					}
					// Text longer than one character is reduced to the one newly typed character,
					// or removed entirely otherwise. The change re-enters this watcher, which
					// returns early or clears the flag.
					if(editStr.length() > 1) {
						if(insertedCount == 1 && selectionStart >= 1) {
							s.replace(0, editStr.length(), editStr.substring(selectionStart - 1, selectionStart));
						} else {
							s.delete(0, editStr.length());
						}
					}
					autoFillPending = false;
				}
				// Any change that reaches this line counts as the user editing the password.
				pwdEdited = true;
				if(!TextUtils.isEmpty(s) && pwdEdit.hasFocus()) {
					pwdDeleteButton.setVisibility(View.VISIBLE);
				} else {
					pwdDeleteButton.setVisibility(View.GONE);
				}
				updateLoginButton();
			}
		});

		pwdEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				setCheckingHintVisible(false);
				return false;
			}
		});

		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdDeleteButton.setVisibility(hasFocus && pwdEdit.length() != 0 ? View.VISIBLE : View.GONE);
			}
		});

		/*** 手机登录界面处理 ********/
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneDeleteButton.setVisibility(hasFocus && phoneEdit.length() != 0 ? View.VISIBLE : View.GONE);
			}
		});

		phoneEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() !=0 && phoneEdit.hasFocus()) {
					phoneDeleteButton.setVisibility(View.VISIBLE);
				} else {
					phoneDeleteButton.setVisibility(View.GONE);
				}
				// The code and any server-issued password belong to the old number, so both are
				// dropped when the number changes.
				verifyEdit.setText("");	// 当用户重新输入手机号码时，清空验证码
				newPassword = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Requires a new code request before an SMS login, because submitLogin rejects
				// UNDEFINE.
				verifyStatus = BooleanExtended.UNDEFINE;
			}
		});

		//验证码输入框
		verifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				verifyDeleteButton.setVisibility(hasFocus && verifyEdit.length() != 0 ? View.VISIBLE : View.GONE);
			}
		});

		verifyEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		verifyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || s.length() == 0 || !verifyEdit.hasFocus()) {
					verifyDeleteButton.setVisibility(View.GONE);
				} else {
					verifyDeleteButton.setVisibility(View.VISIBLE);
				}
				newPassword = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the code field is checked here, so the button can be enabled while the
				// phone field is empty.
				loginButton.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		// 键盘弹出、收起时更新账号删除按钮的显示
		resizeLayout.setCCResizeLayoutCallBack(new ResizeCallback() {

			@Override
			public void onResize(boolean _showSoftKeyboard, int _windowHeight) {
				// The delete button is hidden when the password field has focus or the username is
				// empty. Otherwise it is shown, whether the keyboard opened or closed.
				deleteUserButton.setVisibility(pwdEdit.hasFocus() || usernameEdit.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});

		// 选择区号点击
		phoneAreaText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ActivitySwitcher.openPhoneArea(loginActivity);
			}
		});
		
		selectTelephoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole area-code row passes its tap on to the area text, so both open the
				// same screen.
				phoneAreaText.performClick();
			}
		});

		deleteUserButton.setOnClickListener(this);
		pwdDeleteButton.setOnClickListener(this);
		pullDownButton.setOnClickListener(this);
		phoneDeleteButton.setOnClickListener(this);
		verifyDeleteButton.setOnClickListener(this);
		verifyCountdown.setOnClickListener(this);
		messageCheckingButton.setOnClickListener(this);
		triangleImage.setOnClickListener(this);
		checkingHintButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		findPassButton.setOnClickListener(this);		// 找回密码	
		regIncButton.setOnClickListener(this);			// 注冊	
		onlineServiceButton.setOnClickListener(this);	// 在线咨询按钮
		configButton.setOnClickListener(this);
	}
	
	/**
	 * Each branch compares the clicked view by identity. After any click the account-check hint is
	 * hidden at the end.
	 */
	@Override
	public void onClick(View _view) {
		// 删除输入字符的按钮
		if(_view == deleteUserButton) {
			clearInput(true);
		} else if (_view == pwdDeleteButton) {
			pwdEdit.setText("");
			pwdDeleteButton.setVisibility(View.GONE);
		}else if(_view == phoneDeleteButton) {	// 手机登录界面清空输入的手机号和验证码
			phoneEdit.setText("");
			verifyEdit.setText("");
		} else if (_view == verifyDeleteButton) {	// 手机登录的验证码界面，删除输入的验证码
			verifyEdit.setText("");
		} else if(_view == pullDownButton) {
			// The delete button shows only if the username is not empty and the password field
			// does not have focus, the same rule the resize callback uses.
			deleteUserButton.setVisibility(!pwdEdit.hasFocus() && usernameEdit.length() != 0 ? View.VISIBLE : View.GONE);
			hideKeyboard();
			if(historyAdapter == null) {
				return;
			}
			// The arrow points up while the popup is open. Picking an account or closing the popup
			// turns it back down.
			pullDownButton.setImageResource(R.drawable.icon_up);
			historyAdapter.loadUsers(loginActivity.getMainApp().getFileUtils());
			// The popup opens 200 ms later, after hideKeyboard. It is skipped if one is already
			// showing.
			loginActivity.postDelayedView(new Runnable() {
				@Override 
				public void run() {
					if(userPopup == null || !userPopup.isShowing()) {
						userPopup = UserPopupWindow.show(loginActivity, accountsLayout,
								historyAdapter, new UserSelectListener() {
									@Override
									public void onSelect(int _position) {
										AccountObject historyData =
												(AccountObject) historyAdapter.getItem(_position);
										if (historyData != null) {
											mainApp.setHistoryUser(historyData);
											initHistoryView(true);
											pullDownButton.setImageResource(R.drawable.icon_down);
										}
									}
								}, new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										pullDownButton.setImageResource(R.drawable.icon_down);
									}
								});
					}
				}
			}, 200L);
		} else if(_view == messageCheckingButton) {	// 切换用户帐号登录和短信验证码登录
			hideKeyboard();
			// Any value other than 1 becomes 1. So after a type 2 or 3 entrance this button always
			// switches to SMS mode first.
			entranceType = (entranceType == 1 ? 0 : 1);
			refreshLoginMode();
		} else if(_view == findPassButton) {	// 找回密码

			// A statistics event is reported before each of these web pages opens.
			StatsReporter.report(10255, 0);

			ActivitySwitcher.openWebBrowser(loginActivity, UrlConfig.getFindPwdUrl(loginActivity),
					loginActivity.getString2(R.string.duoyiyun_security_center),
					7, true, false);
		} else if(_view == regIncButton) {		// 注冊

			StatsReporter.report(10254, 0);

			ActivitySwitcher.openWebBrowser(loginActivity, UrlConfig.getRegisterUrl(loginActivity),
					"", 5, true, false);
		} else if(_view == onlineServiceButton) {	//在线咨询
			StatsReporter.report(10253, 0);
			ActivitySwitcher.openWebBrowser(loginActivity,
					UrlConfig.getCsUrl(),
					loginActivity.getString2(R.string.duoyiyun_consult_center),
					13,
					true,
					false);
		} else if (_view == configButton) {
			ActivitySwitcher.openConfigSetting(loginActivity);
		} else if(_view == verifyCountdown.getButton()) {	// 点击获取验证码
			// Only an empty number or one longer than 11 characters is rejected. Otherwise a
			// type-23 request is sent with the area code and number joined by a space, and the
			// reply comes back through reply case 23.
			String phoneNumber = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {	// 输入的手机号为空
				loginActivity.showToast(loginActivity.getString2(R.string.please_input_cellphone));
			} else if (phoneNumber.length() > 11) {
				loginActivity.showToast(loginActivity.getString2(R.string.please_input_true_cellphone));
			} else {
				// 向底层发送获取验证码的请求
				newPassword = null;
				LoginMessage lMsg = LoginMessage.create(23);
				lMsg.setPhone(phoneAreaCode + " " + phoneNumber);
				loginActivity.registerProcessMessage(lMsg);
			}
		}else if(_view == loginButton) {
			submitLogin(); // 提交登录
		}
		setCheckingHintVisible(false);
	}

	/**
	 * Collects the credentials for the current mode and checks them before requestLogin. In SMS
	 * mode the username is the area code plus the phone number, and the code serves as the
	 * password.
	 */
	private void submitLogin(){
		String username , password;
		int loginType;
		if (entranceType == 1) {// 短信登录
			if (verifyStatus == BooleanExtended.UNDEFINE) {	// 未获取验证码
				loginActivity.showToastRes(R.string.first_get_verify_code_please);
				return;
			}

			// Because of the return above, the status here is TRUE or some other defined value.
			// TRUE gives type 1 and anything else gives 4.
			verifyType = (verifyStatus == BooleanExtended.TRUE) ? (byte) 1 : (byte) 4;
			loginType = 1;
			username = phoneAreaCode + " " + phoneEdit.getText().toString();
			password = verifyEdit.getText().toString();	// 验证码就是密码
		} else {// 普通密码登录
			verifyType = 0;
			loginType = 0;	// 0,普通账号登录
			username  = usernameEdit.getText().toString();
			// A password-mode username must contain "@" or be exactly 7 characters long. "a@b" and
			// "1234567" pass, while "123456" shows a toast and stops.
			if (!username.contains("@") && username.length() != 7) { // 邮箱和啾啾号登录
				loginActivity.showToast(loginActivity.getString2(R.string.user_not_allowable));
				return;
			}
			password  = pwdEdit.getText().toString();
		}

		requestLogin(username, password, loginType);
	}

	// 请求登录
	private void requestLogin(final String username, final String password, final int loginType) {

		// 对登录进行储存权限的请求
		PermissionRequester.request(loginActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
				"", new PermissionCallback() {
					@Override
					public void onGranted() {
						doLogin(username, password, loginType);	// 同意则开始登录
					}

					@Override
					public void onDenied() {
					}

					@Override
					public boolean onShowRationale(String[] _deniedPermissions) {
						return false;
					}
				});
	}

	// 执行登录
	private void doLogin(String username, String password, int loginType) {
		// An empty username or password ends here with a toast. For type 2 the toast is a generic
		// failure and the entrance is reset, since the data came from the other client rather than
		// the user.
		if(TextUtils.isEmpty(username)) {
			if(loginType == 2) {
				// 从web解析出来的手机号码为空，toast提示
				getToast().show(loginActivity.getString2(R.string.login_fail));
				TaltevanLog.debug("loginInfo", "LoginView, preStartLogin, 从web解析出来的手机号码为空, toast提示.");
				resetEntrance();
			} else {
				// 用户没有输入用户名就登录
				getToast().show(loginActivity.getString2(R.string.please_enter_account));
				TaltevanLog.debug("loginInfo", "LoginView, OnClickListener, 用户没有输入帐号就登录, toast提示.");
			}
		} else if(TextUtils.isEmpty(password)) {
			if(loginType == 2) {
				// 从web解析出来的密码为空，toast提示
				getToast().show(loginActivity.getString2(R.string.login_fail));
				TaltevanLog.debug("loginInfo", "LoginView, preStartLogin, 从web解析出来的密码为空, toast提示.");
				resetEntrance();
			} else if (loginType == 1) {
				getToast().show(loginActivity.getString2(R.string.please_enter_sms_verify_code));
				TaltevanLog.debug("loginInfo", "LoginView, OnClickListener, no input verify code.");
			} else {
				// 密码为空，toast提示
				getToast().show(loginActivity.getString2(R.string.please_enter_password));
				TaltevanLog.debug("loginInfo", "LoginView, OnClickListener, 用户没有输入密码就登录, toast提示.");
			}
		} else {
			// 入口为其他客户端跳转过来，手动把用户帐号和密码写上到UI
			if(loginType == 2) {
				// Type 2 shows the passed username and a placeholder password in the fields.
				// Setting the username text also runs the username watcher.
				usernameEdit.setText(username);
				pwdEdit.setText(loginActivity.getString2(R.string.fake_password));
			}

			// The enable message and the loading dialog go out before anything else, and the login
			// state is set to false before the packet is built.
			sendEnableFlag(true);
			hideKeyboard();
			signingDialog = new LoadingDialog(loginActivity);
			signingDialog.show(loginActivity.getString2(R.string.signing_on));
			TaltevanLog.debug("loginInfo", "LoginView, preStartLogin, 手动登录, 显示菊花.");
			mainApp.setLoginState(false);
			// Local data is looked up first under the current digit id and then under the typed
			// username. Each path is the USER directory, the key, a separator and the U_MISC file
			// name.
			AccountObject historyData = AccountObject.load(
					mainApp.getFileUtils().getDirectory("USER") +
							currentDigitId +
							File.separator +
							mainApp.getFileUtils().getName("U_MISC"));
			// 按啾啾号找不到本地数据时，再用输入的账号查找
			if(historyData == null)
				historyData = AccountObject.load(mainApp.getFileUtils().getDirectory("USER") +
						username +
						File.separator +
						mainApp.getFileUtils().getName("U_MISC"));

			TaltevanLog.debug("loginInfo", "LoginView, preStartLogin, historyData= "
					+ (historyData == null ? "null" : historyData.getDigitId()));

			String historyUserId = loginActivity.getMainApp().getUserSettings().getUserId();
			String userId = null;
			boolean forceLogin;

			// Saved data is used for any login except SMS. For type 2 userId stays null, so the
			// comparison below always sends message 8 and resets the account data.
			if(historyData != null && loginType != 1) {
				String accountId = historyData.getAccountKey();
				if(loginType != 2) {
					userId = historyData.getDigitId();
				}
				// 与上次登录的用户不同时，重新初始化账号数据
				if(historyUserId == null || !historyUserId.equals(userId)) {
					LoginMessage lMsg  = LoginMessage.create(8);
					loginActivity.registerProcessMessage(lMsg);
					mainApp.resetAccountData();
				}
				UserInfoPacket uMsg = UserInfoPacket.create();
				uMsg.setAccountId(accountId);
				uMsg.setDigitId(userId);
				uMsg.setClassName(LoginActivity.class.getName());
				// Type 2 sends the user-info packet and keeps the password as it was passed. When
				// the typed text equals the saved value, that value is sent unchanged with the
				// packet and forceLogin is false. In every other case the typed text is MD5-hex
				// hashed, no user-info packet is sent and forceLogin is true.
				if(loginType == 2) {
					loginActivity.registerProcessMessage(uMsg);
					forceLogin = false;
				} else if(historyData.getPassword().equals(password)) {
					// 密码与本地一致，使用本地保存的密码
					password = historyData.getPassword();
					loginActivity.registerProcessMessage(uMsg);
					forceLogin = false;
				} else {
					password = DigestUtil.md5Hex(password);
					forceLogin = true;
				}
			} else {
				// With no local data, or in SMS mode, only type 0 is hashed, and SMS codes and
				// type-2 passwords go as they are. Message 8 and the reset of account data always
				// happen on this path.
				if(loginType != 2 &&
						loginType != 1) {
					password = DigestUtil.md5Hex(password);
				}
				LoginMessage lMsg  = LoginMessage.create(8);
				loginActivity.registerProcessMessage(lMsg);
				mainApp.resetAccountData();
				forceLogin = true;
			}

			// This local variable hides the field and sets the packet's login mode. It is 2 when
			// SMS mode has a password from the server, which also replaces the password. Otherwise
			// it is 1 for SMS and 0 for everything else, type 2 included.
			int verifyType = -1;
			if (entranceType == 1 && !TextUtils.isEmpty(newPassword)) {
				password = newPassword;	// 用服务器返回的新密码作为登录密码
				verifyType = 2;
			}

			if (verifyType == -1) {
				verifyType = entranceType == 1 ? 1 : 0;
			}

			// 发送登录请求到后台
			PmLoginPacket loginMsg = PmLoginPacket.create();
			loginMsg.setClassName(loginActivity.getActivityClassName());
			loginMsg.setAccount(username);
			loginMsg.setPassword(password);
			loginMsg.setUserInputPassword(pwdEdited);
			// 图形验证码
			loginMsg.setImageCodeFlag(imageCodeFlag);
			loginMsg.setImageCode(imageCode);
			loginMsg.setVerifyType(this.verifyType);
			loginMsg.setUserId(userId);
			loginMsg.setForceLogin(forceLogin);
			loginMsg.setManual(true);
			loginMsg.setLoginMode((byte) verifyType);
			// 1 means the password was sent without being touched since it was filled in
			// automatically.
			loginMsg.setAutoFill((byte) (pwdEdited ? 0 : 1));
			loginMsg.setSilent(false);
			TaltevanLog.warn("debugTest", "LoginView,preStartLogin, " + this.verifyType);
			TaltevanLog.debug("loginInfo", "LoginView(preStartLogin) fg account and pass valid start login to BG,verifyType: " + this.verifyType);
			loginActivity.registerProcessMessage(loginMsg);
			// 登录之后，将验证码和验证码Flag清空
			loginRequested = true;
			imageCode = "";
			imageCodeFlag = 0;
			loginPassword = password;
			// Only entrance type 2 clears the click flag and the entrance. After a failed type-2
			// attempt the password field is emptied.
			if(loginType == 2) {
				checkClickLogin = false;
				// 设置入口标志位归位
				resetEntrance();
			}else {
				checkClickLogin = true;
			}
		}
	}

	//初始化历史用户数据，包括上次登陆用户，输入栏的填充
	private AccountObject initHistoryView(boolean isSetText) {
		AccountObject historyData = mainApp.getHistoryUser();
		TaltevanLog.info("loginView", "initHistoryView, historyData= " + historyData + ", isSetText= " + isSetText);
		if (historyData != null) { // 如果已经有用户登陆过，就获取用户信息做一些设置初始化
			autoFillPending = true;
			pwdEdited = false;
			historyAdapter.clearEmailIfEmpty(historyData, mainApp.getFileUtils());
			historyData.loadHead(loginActivity, headImage);	// 设置头像
			String userName     = historyData.getUserName();
			String pwd          = historyData.getPassword();
			boolean savePwd     = historyData.isPasswordSaved();
			currentDigitId      = historyData.getDigitId(); 		//啾啾号
			if (isSetText) {
				usernameEdit.setText(userName);
				// Posted so that it runs after setText and its watchers are done, leaving the
				// cursor at the end of the text.
				usernameEdit.post(new Runnable() {
					@Override
					public void run() {
						usernameEdit.setSelection(usernameEdit.getText().length());
					}
				});
			}
			if(savePwd) {
				pwdEdit.setText(pwd);
				pwdEdit.post(new Runnable() {
					@Override
					public void run() {
						pwdEdit.setSelection(pwdEdit.getText().length());
					}
				});
			} else {
				pwdEdit.setText("");
			}
		} else {
			headImage.setImageResource(R.drawable.logo_new);
		}
		return historyData;
	}

	/**
	 * Clears the password only while the user has not edited it, so a typed password survives
	 * changes to the username. Resetting currentDigitId makes doLogin look up local data by the
	 * typed username.
	 */
	private void clearInput(boolean _clearUsername){	// 清空密码框的输入，如果参数为true，连同账号输入栏一起清空。
		mainApp.setHistoryUser((AccountObject)null);
		headImage.setImageResource(R.drawable.logo_new);
		if (_clearUsername) {
			usernameEdit.setText("");
		}
		if (!pwdEdited) {
			pwdEdit.setText("");
		}
		currentDigitId = "";
	}
	
	/**
	 * Pauses only a progress dialog that is showing. resumeUpdateProgress picks it up 200 ms
	 * later, and only if it was paused.
	 */
	public void stopUpdateProgress() {
		if(updateHelper.isProgressShowing()){
			updateHelper.pauseProgress();
		}
	}
	
	public void resumeUpdateProgress() {
		if(updateHelper.isProgressPaused()) {
			loginActivity.postDelayedView(new Runnable() {
				
				@Override
				public void run() {
					updateHelper.resumeProgress();	
				}
			}, 200L);
		}
	}

	/**
	 * The adapter calls this when a listed account is to be deleted. The popup is closed first,
	 * then a dialog with the account's digit id asks for confirmation, and only its delete button
	 * runs deleteLoginHistory.
	 */
	@Override
	public void onObjectSelected(final AccountObject _object) {	// 在选择器里如果选中某个登录过的用户有删除的举动

		TaltevanLog.debug("loginView", "UserPopupAdapter, onDeleteUserLoginHistory " + _object.getDigitId());

		if (this.userPopup != null) {
			this.userPopup.dismiss();
		}

		new Dialog.DialogBuilder(loginActivity)
				.setStyle(2)
				.setMessage(String.format(loginActivity.getString2(R.string.delete_or_not_someone_login_history_record), _object.getDigitId()))
				.setPositiveButton(R.string.delete, R.color.red, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						deleteLoginHistory(_object);
						return true;
					}
				})
				.setNegativeButton(R.string.cancel)
				.show();
	}

	// 删除指定账号的历史记录以及用户数据
	private void deleteLoginHistory(AccountObject _histroyObj) {

		// A statistics event is reported before the account data is deleted.
		StatsReporter.report(10252, 0);

		String digitId = _histroyObj.getDigitId();	//获取要删除的啾啾号
		// The account stored in the MISC directory has its file deleted only if its digit id
		// matches the one being deleted.
		AccountObject historyObj = AccountObject.load(mainApp.getFileUtils().getDirectory("MISC")); // 文件对象

		AccountObject showObj = mainApp.getHistoryUser();
		TaltevanLog.debug("loginView", "LoginView,realDeleteUserLoginHistory, digitId: " + digitId
				+ ", local file obj: " + (historyObj == null ? "null" : historyObj.getDigitId())
				+ "show obj: " + (showObj == null ? "null" : showObj.getDigitId()));
		boolean isDelShowObj = false;
		// When the deleted account is the one on screen, the fields are cleared. Later, if other
		// accounts remain, the first one in the adapter is shown in its place.
		if (showObj != null && showObj.getDigitId().equals(digitId)) {
			clearInput(true); // 清空显示的头像以及帐号
			isDelShowObj = true;
		}
		if (historyObj != null && historyObj.getDigitId().equals(digitId)) {
			FileUtils.delete(historyObj.getFilePath()); //删除持久对象
		}
		
		if(historyAdapter!=null){
			historyAdapter.removeUser(digitId);		// 从近期用过的用户列表中删除该指定用户
		}
		
		// Removes the account's directory under USER, which holds its objects and avatar, and then
		// its cached data.
		String userObjectPath = mainApp.getFileUtils().getDirectory("USER") + digitId; // 用户的对象和头像路径
		FileUtils.delete(userObjectPath);	// 从本地存储中删除用户对象和头像
		// 完全删除用户时，将这些用户的缓存数据清除
		AppInitHelper.clearUserCache(mainApp, _histroyObj.getDigitId());
		int userCnt = historyAdapter != null ? historyAdapter.getCount() : 0;
		// With no accounts left the pull-down arrow is hidden. Otherwise a new account is shown
		// only if the deleted one was on screen.
		if(userCnt < 1) {	// 移除之后，如果没有可用记录了，那么不显示下拉箭头。否则处理下一个要显示的用户头像
			pullDownButton.setVisibility(View.GONE);
		} else if (isDelShowObj) {
			AccountObject newObj = (AccountObject) historyAdapter.getItem(0);
			if (newObj != null) {
				mainApp.setHistoryUser(newObj);
				initHistoryView(true);
			}
		}
	}
	
	// 刷新登录模式的显示，根据点击事件更新登录模式
	private void refreshLoginMode() {
		// 0 shows the account and password panel, and any other value shows the phone panel. The
		// button label switches to the other mode, and the login button state is worked out again.
		if (entranceType == 0) {
			// 普通密码登录
			accountPwdLayout.setVisibility(View.VISIBLE);
			phoneVerifyLayout.setVisibility(View.GONE);
			messageCheckingButton.setText(loginActivity.getString2(R.string.message_checking_login));	// 把切换按钮的文字弄成短信登录
		} else {
			// 短信登录
			accountPwdLayout.setVisibility(View.GONE);
			phoneVerifyLayout.setVisibility(View.VISIBLE);
			messageCheckingButton.setText(loginActivity.getString2(R.string.account_password_login));
		}
		updateLoginButton();
	}
	
	private void setCheckingHintVisible(boolean _visible) {
		// Showing the hint forces account mode 0. Hiding it leaves entranceType as it is.
		if (_visible) {
			entranceType = 0;	// 帳號確認（ 為０）和短信登录（1）
		}
		checkingHintLayout.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}
	
	private void hideKeyboard() {
		// Each of the four fields might hold focus, so the soft input is closed for all of them.
		loginActivity.closeSoftInput(usernameEdit);
		loginActivity.closeSoftInput(pwdEdit);
		loginActivity.closeSoftInput(phoneEdit);
		loginActivity.closeSoftInput(verifyEdit);
	}

	/**
	 * Runs each time the screen is shown. It sizes the text, disables login while the password is
	 * empty, loads the avatar and the area code, shows any pending server event, checks the input
	 * method and then handles the entrance type.
	 */
	@Override
	public void onShow() {
		super.onShow();
		adjustInputTextSize();	// 根据屏幕大小调整输入框文字大小
		// 如果密码框初始无内容，则将登陆按钮置为不可用状态
		if (pwdEdit != null && "".equals(pwdEdit.getText().toString())) {
			loginButton.setEnabled(false);
		}

		AccountObject historyData = mainApp.getHistoryUser();

		if (historyData != null) {
			historyData.loadHead(loginActivity, headImage);
			// 初始化时获取存储的电话号码分区信息
			phoneAreaCode = ChatSettingPrefs.getInstance(loginActivity.getMainApp(),
					historyData.getDigitId(), false).getTelephoneAreaNumber("+86");
			phoneAreaText.setText(phoneAreaCode);
		} else {
			headImage.setImageResource(R.drawable.logo_new);
			phoneAreaCode = ChatSettingPrefs.getInstance(loginActivity.getMainApp(), "user_is_first_login", false).getTelephoneAreaNumber("+86");
			phoneAreaText.setText(phoneAreaCode);
		}

		//增加事件消息提示框
		UserSettings settings = loginActivity.getMainApp().getUserSettings();
		// The event type and message come from onServerClose. A dialog appears only when the type
		// is nonzero and the message is not empty.
		if( (settings.getEventType() != 0) && (!"".equals(settings.getEventMessage())) ){
			showCancelAuthorityBox();
		}

		checkInputMethod();

		// 入口为其他客户端跳转过来，设置好界面的登录方式，把用户帐号和密码上到界面。之后走正常登录流程
		TaltevanLog.debug("loginInfo", "LoginView, onShow, entranceType= " + entranceType);
		// Type 2 goes through requestLogin with loginType 2, so neither the username rule in
		// submitLogin nor password hashing applies.
		if (entranceType == 2) {
			verifyType = 0;
			requestLogin(entranceUsername, entrancePassword, entranceType);	//第三方登录
		} else if (entranceType == 3) {
			// 入口为注册跳转过来，恢复登录方式为普通密码登录，设置UI，保存参数，并且显示loading圈
			entranceType = 0;
			refreshLoginMode();
			usernameEdit.setText(entranceUsername);
			pwdEdit.setText(loginActivity.getString2(R.string.fake_password));
			loginPassword = entrancePassword;
			loginRequested = true;
			if (signingDialog == null) {
				signingDialog = new LoadingDialog(loginActivity);
			}
			signingDialog.show(loginActivity.getString2(R.string.signing_on));
		} else if (entranceType == 1){
			refreshLoginMode();	// 登录方式改为短信登录
		}
	}

	/*
	 * 当验证码提示文字超出可用宽度时，逐步缩小文字大小，
	 * 并把缩小后的大小应用到账号、密码、手机号和验证码输入框
	 */
	private void adjustInputTextSize(){
		// Posted to verifyEdit's queue, so the sizing runs after the current onShow pass.
		verifyEdit.post(new Runnable() {

			@Override
			public void run() {
				// The hint is shrunk by 1 px per step until it fits or the size reaches 1 px. The
				// width is the screen width
				// minus 220 dp minus 16 dp: a 1080 px screen at density 3 gives 1080 - 660 - 48 =
				// 372 px. The Paint belongs to verifyEdit, so the loop also changes that field's
				// own paint.
				float usernameSize = verifyEdit.getTextSize();	// 原始文字大小
				// Set only when the loop shrank the text. If the hint already fits, none of the
				// four fields changes size.
				boolean flag = false;
				String cacheStr= loginActivity.getString2(R.string.please_input_verify_code);

				Paint paintTmp = verifyEdit.getPaint();
				float maxWidth = loginActivity.getResources().getDisplayMetrics().widthPixels-
						TextAvatar.dpToPx(loginActivity, 220.0F) - TextAvatar.dpToPx(loginActivity, 16.0F);
				while(paintTmp.measureText(cacheStr) > maxWidth && usernameSize > 1.0f) {
					flag = true;
					usernameSize -= 1.0f;
					paintTmp.setTextSize(usernameSize);
				}
				
				if (flag) {	// 此处需加判断，否则造成界面显示问题
					// getTextSize returns pixels, so the new size is applied in pixel units to
					// keep the same measure.
					phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, usernameSize);
					usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, usernameSize);
					pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, usernameSize);
					verifyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, usernameSize);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops the code countdown before the base class tears the view down.
		if (verifyCountdown != null) {
			verifyCountdown.cancel();	// 清除倒计时
		}
		super.onDestroy();
	}

	// 发送新消息等的设置
	private void sendEnableFlag(boolean _enable) {

		// Sends message 13 with the given flag. doLogin calls this with true before each login.
		LoginMessage msg = LoginMessage.create(13);

		msg.setEnabled(_enable);

		loginActivity.registerProcessMessage(msg);
	}
	
	/**
	 * Shows the server event message. Types 3 and 2 show a one-button dialog. Any other type gets
	 * a positive button that either logs in again or opens the security center page in a browser,
	 * plus a cancel button. Each branch calls settings.reset right after show as well as in its
	 * button handlers.
	 */
	private void showCancelAuthorityBox() {	// 显示取消授权的账号登录框
		UserSettings settings = mainApp.getUserSettings();
		final int setType = settings.getEventType();
		TaltevanLog.warn("debugTest", "LoginView,showCancelAuthorityLoginBox, " + setType);
		if (setType == 3) {
			new Dialog.DialogBuilder(loginActivity)
					.setStyle(0)
					.setMessage(settings.getEventMessage())
					.setPositiveListener(new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
							return true;
						}
					})
					.show();

            // 清空本地初始化数据
			settings.reset();

		} else if (setType == 2) {
			new Dialog.DialogBuilder(loginActivity)
					.setStyle(0)
					.setMessage(settings.getEventMessage())
					.setNegativeButton(R.string.i_know, new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
							// 清空本地初始化数据
							mainApp.getUserSettings().reset();
							return true;
						}
					})
					.show();

            // 清空本地初始化数据
            settings.reset();

		} else {
			new Dialog.DialogBuilder(loginActivity)
					.setStyle(0)
					.setMessage(settings.getEventMessage())
					.setPositiveButton(setType == 2 ? R.string.relogin : R.string.go_to_security_center, new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
							UserSettings settings = mainApp.getUserSettings();
							if (settings.getEventType() == 2) {
								submitLogin();
							} else {
								// 判断当前使用的是测试环境还是正式环境
								String url;
								// The base address depends on the environment, and a path from
								// resources is appended to it.
								if (EnvironmentChecker.isTestEnv()) {
									url = "http://203.0.113.10:8096/";
								} else {
									url ="http://portal.example/";
								}
								hideKeyboard();
								TaltevanLog.debug("loginView", "showCancelAuthorityLoginBox, url= " + url);
								ActivitySwitcher.openWebBrowser(loginActivity, url + loginActivity.getString2(R.string.cc_security_center), "", 0, true, false);
							}
							// 清空本地初始化数据
							settings.reset();
							return true;
						}
					})
					.setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
						@Override
						public boolean onClick(Dialog dialog) {
							// 清空本地初始化数据
							mainApp.getUserSettings().reset();
							return true;
						}
					})
					.show();

			// 清空本地初始化数据
			settings.reset();
		}
	}

	/**
	 * 根据不同的登录方式，更新登录按钮是否可以点击
	 */
	private void updateLoginButton() {
		// SMS mode needs only a non-empty code. Every other mode needs both a non-empty username
		// and a non-empty password.
		if (entranceType == 1) {
			loginButton.setEnabled(verifyEdit != null && !TextUtils.isEmpty(verifyEdit.getText().toString()));
		} else {
			loginButton.setEnabled(usernameEdit != null && !TextUtils.isEmpty(usernameEdit.getText().toString()) &&
					pwdEdit != null && !TextUtils.isEmpty(pwdEdit.getText().toString()));
			}
	}

	// 默认输入法不在白名单中时，用户名输入框改为数字输入方式
	private void checkInputMethod() {
		// 检测系统中所有的输入法
		for (InputMethodInfo inputMethod : loginActivity.getEnabledInputMethodList()) {
			String name = inputMethod.loadLabel(loginActivity.getPackageManager()).toString();
			TaltevanLog.debug("loginView", "setInputMethodType, inputMethodName= " + name);
		}

		String defaultInput = loginActivity.getDefaultInputMethod();
		TaltevanLog.debug("loginView", "setInputMethodType, defaultInputMethodId= " + defaultInput);
		if (!TextUtils.isEmpty(defaultInput)) {
			// If the default input method id contains one of four fixed package prefixes, the
			// field is left unchanged. Any other default gets a numeric keyboard on the username
			// field. setRawInputType changes only the input type and keeps the field's key
			// listener.
			if (defaultInput.contains("com.android.inputmethod.")
					|| defaultInput.contains("com.google.android.inputmethod.")
					|| defaultInput.contains("com.samsung.inputmethod")
					|| defaultInput.contains("com.syntellia.fleksy.kb")) {
				TaltevanLog.debug("loginView", "setInputMethodType, 白名单输入法对输入法类型不做处理.");
			} else {
				if (usernameEdit != null) {
					// 改用户名输入框的属性为数字键盘
					TaltevanLog.debug("loginView", "setInputMethodType, 弹出数字键盘.");
					usernameEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					TaltevanLog.debug("loginView", "setInputMethodType, 用户名EditText为null, 不做处理.");
				}
			}
		} else {
			TaltevanLog.debug("loginView", "setInputMethodType, 未获取到当前手机输入法或者当前手机未安装任何输入法, 不做处理.");
		}
	}

	// 显示图形验证码对话框
	private void showImageCodeDialog(String _imageUrl) {

		// Tapping the image sends a type-30 request for a new one and keeps the dialog open, since
		// the handler returns false. The reply arrives in reply case 30.
		imageCodeDialog = new Dialog.DialogBuilder(loginActivity)
				.setStyle(1)
				.setTitle(R.string.need_enter_image_code)
				.setImage(_imageUrl, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						// 获取新的验证码
						LoginMessage lMsg = LoginMessage.create(30);
						loginActivity.registerProcessMessage(lMsg);
						return false;
					}
				})
				.setInput(R.string.enter_image_code, (TextWatcher) null)
				.setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						// An empty entry shows an error and keeps the dialog open. Otherwise the
						// flag becomes 1 and the credentials are taken again from the current mode
						// for requestLogin.
						boolean dismiss = false;
						imageCode = dialog.getInputText();
						if (TextUtils.isEmpty(imageCode)) {
							dialog.setErrorTip(R.string.the_check_content_cannot_be_null);
						} else {
							dialog.setErrorTip("");
							imageCodeFlag = 1;
							dismiss = true;
							String username, password;
							int loginType;
							if (entranceType == 1){
								loginType = 1;
								// This path calls requestLogin directly, so submitLogin's checks
								// do not run. The SMS username here is the area code, a space,
								// then the phone field.
								username = phoneAreaCode + " " + phoneEdit.getText().toString();
								password = verifyEdit.getText().toString();
							} else {
								loginType = 0;

								username = usernameEdit.getText().toString();
								password = pwdEdit.getText().toString();
							}
							requestLogin(username, password, loginType);
						}
						return dismiss;
					}
				})
				.setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						// Cancelling clears only the flag. imageCode keeps whatever the last
						// confirm stored.
						imageCodeFlag = 0;
						// 点击取消
						return true;
					}
				})
				.show();
	}

//	================================================================
//	                   主动PUSH进来的消息处理（后台线程）
//	================================================================

	// SUB_SERVER_CLOSE通用处理
	private void onServerClose(final LoginMessage _loginMsg) {
		// A return type of 0 means no event and does nothing. Any other type is saved with its
		// message and the dialog is shown at once, so the same event is also stored for onShow.
		int setType = _loginMsg.getLoginReturnType();
		if (setType != 0) { // 有事件信息
			UserSettings settings = mainApp.getUserSettings();
			settings.setEventType(setType);
			settings.setEventMessage(_loginMsg.getLoginFailReason());
			TaltevanLog.debug("loginInfo", "LoginView, SimplePM.SUB_SERVER_CLOSE, registerBackGroundMsgHandlers, showCancelAuthorityLoginBox.");
			showCancelAuthorityBox();
		}
	}

	/**
	 * 判断一个登录message是否是给本登录页发的
	 * @param _message 接收到的登录message
	 */
	private boolean isLoginMessageForThis(LoginMessage _message) {
		// A message with no class name counts as meant for this page, as does one naming
		// LoginActivity.
		String msgClassName = _message.getClassName();
		return msgClassName == null || msgClassName.equals(LoginActivity.class.getName());
	}
	/**
	 * 处理登录成功，更新本地数据等
	 * @param _loginMsg 相对应的登录消息
	 */
	private void handleLoginSuccess(LoginMessage _loginMsg) {
		// 只有本页发起登录时才做相应的处理
		if (isLoginMessageForThis(_loginMsg) && loginRequested) {
			loginRequested = false;
			// The password field text is compared with the stored password to decide whether to
			// update. What gets saved is loginPassword, the value that was actually sent.
			String passWord= pwdEdit.getText().toString();
			String userName = _loginMsg.getUsername();// 获取帳號用戶名
			String digitID = _loginMsg.getDigitId();  // 获取啾啾号
			String phoneNumber =  _loginMsg.getPhone();	// 获得电话号码
			int logintype = _loginMsg.getLoginType(); //登陸類型
			boolean jumpEnabled = _loginMsg.isLoginJumpEnabled();
			_loginMsg.getExtraId();
			_loginMsg.getExtraName();
			
			boolean isUpdate = false;
			
			AccountObject cacheAccount = null;
			// With no history user the account is looked up by the returned digit id and always
			// updated. Otherwise an update follows a different digit id. With the same digit id
			// after a button login, SMS mode always updates and password mode updates only when
			// the field differs from the stored password.
			if(mainApp.getHistoryUser() == null){
				cacheAccount = historyAdapter.findUserByKey(digitID);
				mainApp.setHistoryUser(cacheAccount);
				isUpdate = true;
			}else{
				cacheAccount = mainApp.getHistoryUser();
				if (!TextUtils.isEmpty(digitID)) {	// 当服务器存在digitID（啾啾号）时，判断是否需要做更新啾啾号或者密码

					// 不同啾啾号时需要更新啾啾号
					if (!digitID.equals(cacheAccount.getDigitId())){
						isUpdate = true;
					} else if (checkClickLogin) {	// 相同啾啾号时，如果是登录按钮启动的，就需要比较密码是否一致了。
						if (entranceType == 1) {
							isUpdate = true;	// 短信登录，必须更新本地的密码
						} else if (!passWord.equals(cacheAccount.getPassword())){
							isUpdate = true;	// 输入的密码和本地的不一致
						}
					}
				}
			}	
			TaltevanLog.debug("loginInfo", "LoginView, SUB_NOTIFYLOGIN, isUpdate:" + isUpdate);
			if (isUpdate){
				this.loginActivity.getMainApp()
						.updateHistoryUser(digitID, loginPassword, true, entranceType == 1);
				AppInitHelper.initUserCache(mainApp, digitID);
			}
			Object object = mainApp.getHistoryUser();
			AccountObject historyData1 = (AccountObject)object;
			
			if(jumpEnabled){
				historyData1.setJumpEnabled(true);
			}
			// The username, phone and login type are copied only when the history account's digit
			// id equals the one returned. Null usernames, empty phones and type 0 are skipped.
			if (!TextUtils.isEmpty(digitID) && digitID.equals(historyData1.getDigitId())) {
				if (null != userName) {
					historyData1.setUserName(userName);		//设置帳號用戶名
				}
				if (!TextUtils.isEmpty(phoneNumber)) {
					historyData1.setPhone(phoneNumber);
				}
				if (logintype != 0) {
					historyData1.setLoginType(logintype);
				}
			}			
			TaltevanLog.debug("loginInfo", "SimplePM.SUB_NOTIFYLOGIN, 保存历史数据 , username="+userName+" digitID="+digitID+" type="+logintype);
			mainApp.saveHistoryUser();
			mainApp.getUserSettings().setUserId(historyData1.getDigitId());
			String digitIdTemp = historyData1.getDigitId();
			if (!TextUtils.isEmpty(digitIdTemp)) {
				mainApp.getFileUtils().setCurrentUser(digitIdTemp);
			}

			if (signingDialog != null) {
				signingDialog.dismiss();
			}

			// The activity is left only when the reply allows the jump and mainApp has no init
			// data. Otherwise the user stays on this page.
			if (!mainApp.hasInitData() && jumpEnabled) {
				if (mainApp.hasMultipleAccounts()) {
					ActivitySwitcher.openMainActivityDefault(loginActivity);
				} else {
					ActivitySwitcher.openMainActivityDefault(loginActivity);
				}
				loginActivity.finish();
			}
		}
	}
	
	// SUB_NOTIFYLOGIN_FAIL通用处理
	private void handleLoginFail(LoginMessage _loginMsg) {
		// 只有本页发起登录时才做相应的处理
		if (isLoginMessageForThis(_loginMsg) && loginRequested) {
			loginRequested = false;
			if(signingDialog != null){
				signingDialog.dismiss();
			}
			int setType = _loginMsg.getLoginReturnType();
			String str  = _loginMsg.getLoginFailReason();
			TaltevanLog.debug("mirror_zh", "LoginView:notifyLoginFail:1216:mCheckClickLoginBtn= " + checkClickLogin + ", returnType= " + setType + ", str= " + str);
			if (_loginMsg.isRegisterNotice()) {	// 手机注册相关的提示
				if (setType == -23) {
					loginActivity.showToast(str);
					return;
				}
				if (setType == -22) {
					// The registration page address is built from a format string resource, the
					// web base URL, the returned verify code and the username.
					String regUrl = String.format(loginActivity.getString2(R.string.register_second_step), UrlConfig.getWebBaseUrl(), _loginMsg.getVerifyCode(), _loginMsg.getUsername());
					ActivitySwitcher.openWebBrowser(loginActivity, regUrl,
							loginActivity.getString2(R.string.duoyiyun_inc_reg), 5, true, false);
					loginActivity.onBackPressed();
					return;
				}
			} else {
				if (setType == -24) {
					String phone = _loginMsg.getPhone();
					// The phone-verify screen opens only when a phone number came back. The method
					// returns either way, so no toast is shown.
					if (!TextUtils.isEmpty(phone)) {
						ActivitySwitcher.openPhoneVerifyLogin(baseActivity, phone);
						loginActivity.onBackPressed();
						loginActivity.finish();
					}
						
					return;
				}
			}

			if (setType != -12) {
				if (!TextUtils.isEmpty(str)) {
					loginActivity.showToast(str);
				}
				loginActivity.getMainApp().getUserSettings().cancelNotify();
			}

			if (setType == -17) {	// 需要重新设置密码
				String username = _loginMsg.getUsername();
				String oldPassword = _loginMsg.getVerifyCode();
				if(!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(username)) {
					verifyEdit.setText("");
					hideKeyboard();
					ActivitySwitcher.openSettingPassword(loginActivity, username, oldPassword);
					loginActivity.onBackPressed();
				} else {
					TaltevanLog.warn("loginView", "LoginView, SUB_NOTIFYLOGIN_FAIL, setting password, is null: ");
				}
			}
			// 跳转登录失败后清空密码
			if (!checkClickLogin) {
				this.pwdEdit.setText("");
			}

		}
	}
	
	/**
	 * Handler 6 carries login replies, which are dispatched by sub command. Handler 17 carries
	 * update-download events that drive the update helper.
	 */
	@Override
	protected void registerHandlers() {

		registerHandler(6, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				LoginMessage loginMessage = LoginMessage.fromBundle(data);

				int cmd = loginMessage.getSubCMD();
				TaltevanLog.debug("mirror_zh","LoginView:onBackGroundMsg:1107:cmd="+cmd+",loginRequest="+loginRequested);
				switch(cmd) {
					case 0:
						handleLoginSuccess(loginMessage);
						break;

					case 1:
						// Already logged in is gated like success. The history user is read back
						// from storage if it is missing, its digit id becomes the current user,
						// and the main screen opens when there is no init data.
						if (loginRequested && isLoginMessageForThis(loginMessage)) {
							loginRequested = false;
							TaltevanLog.debug("loginView", "SimplePM.SUB_ALREADYLOGIN");
							AccountObject historyData =  mainApp.getHistoryUser();
							if (historyData == null) {
								mainApp.readHistoryUser();
								historyData =  mainApp.getHistoryUser();
							}
							if (historyData != null) {
								String digitId = historyData.getDigitId();
								if(!TextUtils.isEmpty(digitId)){	// 不为空就添加
									mainApp.getFileUtils().setCurrentUser(digitId);
								}
							}
							if (!mainApp.hasInitData()) {
								TaltevanLog.info("personalAccount", "LoginView(onBackGroundMsg): SimplePM.SUB_ALREADYLOGIN");
								if (mainApp.hasMultipleAccounts()) {
									ActivitySwitcher.openMainActivityDefault(loginActivity);
								} else {
									ActivitySwitcher.openMainActivityDefault(loginActivity);
								}
								loginActivity.finish();
							}
						}
						break;
						
					case 2:
						handleLoginFail(loginMessage);
						break;

					case 7:		// 通用处理
						onServerClose(loginMessage);
						break;
					case 23:	// 获取手机验证码
						// The reply is dropped if the screen has left SMS mode or it is addressed
						// elsewhere.
						if (entranceType != 1 || !isLoginMessageForThis(loginMessage)) {
							TaltevanLog.warn("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, mode is change");
							break;
						}
						String phoneNumber = loginMessage.getPhone();	// 返回的手机号可能带有区号和分隔符
						// The number is split on a space, comma or hyphen and the second part is
						// kept, so "+86 123456" gives "123456". If it no longer equals the phone
						// field, the user has changed the number and the reply is ignored.
						if (phoneNumber.contains(" ") || phoneNumber.contains("-")) {
							String[] phoneInfos = phoneNumber.split("[ ,-]");
							phoneNumber = phoneInfos[1];
						}
						if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.equals(phoneEdit.getText().toString())) {
							TaltevanLog.warn("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, phoneNumber is change");
							break;
						}
						String content = loginMessage.getVerifyCodeRequest();
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								int result = jsonObject.optInt("result", -1);
								String _toast = jsonObject.optString("message", "");
								int remindTime = 0;	// 再次获取验证码前的等待时间
								// Result 0 sets TRUE, reads the wait time from remind_time and
								// moves focus to the code field. Result 4 and any other result set
								// UNDEFINE, with a fallback toast when the message is empty. The
								// countdown starts in every case, with 0 when the request failed.
								if (result == 0) {	// 获取成功，start倒计时按钮
									verifyStatus = BooleanExtended.TRUE;
									remindTime = jsonObject.optInt("remind_time", remindTime);
									verifyEdit.requestFocus();
								} else if (result == 4) {	// 此号码未注册
									verifyStatus = BooleanExtended.UNDEFINE;
									if (TextUtils.isEmpty(_toast)) {
										_toast = loginActivity.getString2(R.string.this_phone_not_register);
									}
								} else {	// 验证码获取失败
									verifyStatus = BooleanExtended.UNDEFINE;
									if (TextUtils.isEmpty(_toast)) {
										_toast = loginActivity.getString2(R.string.get_fail);
									}
								}
								TaltevanLog.info("testMessageChecking, LoginView, _toast= " + _toast + ", remindTime= " +remindTime);
								if (verifyCountdown != null) {
									verifyCountdown.start(remindTime);
								}

								loginActivity.showToast(_toast);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case 24:	// 服务器返回了一个新的密码，供短信登录使用
						if (isLoginMessageForThis(loginMessage)) {
							String oldP = loginMessage.getVerifyCode();
							String newP = loginMessage.getPassword();
							TaltevanLog.warn("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD");
							// The new password is taken only if the old one equals the password
							// just sent. It then replaces loginPassword and is also kept in
							// newPassword, so the next SMS login sends it with mode 2.
							if (!TextUtils.isEmpty(oldP) && oldP.equals(loginPassword)) {
								TaltevanLog.warn("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD, set new pass");
								loginPassword = newP;
								newPassword = loginPassword;
							}
						}

						break;
					case 29:	// 需要图形验证码才能登录
						if (isLoginMessageForThis(loginMessage)) {
							String imageStrUrl = loginMessage.getImageCode();
							// The image code field of this message holds the image address that
							// the dialog shows.
							showImageCodeDialog(imageStrUrl);
						}

						break;
					case 30:	// 请求新的图形验证码返回
						if (isLoginMessageForThis(loginMessage)) {
							String responseContent = loginMessage.getImageCodeHttpResult();
							if ( 	!TextUtils.isEmpty(responseContent)) {
								try {
									JSONObject jsonObject = new JSONObject(responseContent);
									// optInt without a fallback returns 0 for a missing key, so a
									// reply with no result field counts as success. Only a
									// non-empty image_str replaces the image in the open dialog.
									int result = jsonObject.optInt("result");
									if (result == 0) {
										String imageUrl = jsonObject.optString("image_str", "");
										if (!TextUtils.isEmpty(imageUrl)) {
											imageCodeDialog.setImageUrl(imageUrl);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						break;
					default:
						break;
				}
			}
		});

		registerHandler(17, new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				FileTransferMessage ftMessage = FileTransferMessage.fromBundle(data);
				int subCmd = ftMessage.getSubCMD();
				switch (subCmd) {
				// Sub command 5 sets the update state to 5, closes the loading dialog and pauses
				// the progress dialog. 6 closes the progress dialog and opens the downloaded file
				// at the given path.
				case 5:
					loginActivity.getMainApp().getObjectManager2().setUpdateState(5);
					if (signingDialog != null) {
						signingDialog.dismiss();
					}
					stopUpdateProgress();
					break;
				case 6:
					TaltevanLog.info("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_SUCCESS, 更新-强更成功");
					updateHelper.dismissProgress();
					String filePath1 = ftMessage.getFilePath();
					FileIntentUtil.openFile(baseActivity, filePath1);
					break;
				case 7:
					TaltevanLog.info("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_FAIL, 更新-强更失败");
					updateHelper.dismissProgress();
					// The failure dialog appears only while the activity is active. Otherwise a
					// toast is shown instead.
					if (loginActivity.isActive()) {
						updateHelper.showFailDialog(true);
					} else {
						updateHelper.showFailToast();
					}
					break;
				case 8:
					// 更新进度条信息
					int total = ftMessage.getProgress();
					updateHelper.setProgress(total);
					break;
				default:
					break;
				}
			}
		});
	}
}
