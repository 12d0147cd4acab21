package com.taltevan.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.taltevan.annotation.NotPushToActivityStack;
import com.taltevan.chatMsg.EmojiTextDecoder;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.EventCallback;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.ActivityMessage;
import com.taltevan.processPM.BaseMessage;
import com.taltevan.processPM.CloseNotifyMessage;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.StateMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.task.taskMgr.Task;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.widget.ccenum.BooleanExtended;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen. It starts CoService, binds it and talks to it as core/MessageDispatcher
 * describes: registerProcessMessage sends a process message (queued until the bind handshake is
 * done), registerCmdListener receives the service's replies by command. It records itself in the
 * MainApp ActivityStack, shows one BaseView (currentView) and forwards its life cycle to it, and
 * turns the back and menu keys into the hooks below, which subclasses override.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The view shown by this activity (showView, setToolbarContent or setContentView(int)). */
    protected BaseView currentView = null;
    /** The raw page title. */
    protected String pageName = "";

    private Class<?> activityClass = null;
    private boolean releaseOnSwitchOut = false;
    private boolean exitFlag = false;
    private boolean active = false;
    private boolean stopped = false;
    private boolean menuKeyEnabled = false;
    private boolean pendingRecheck = false;
    private final EventRegistry events = new EventRegistry();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<List<MessageHandlers.MessageHandler>> cmdListeners = new SparseArray<>();
    private final Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatchServiceMessage(msg);
        }
    });
    private Messenger serviceMessenger = null;
    private boolean bound = false;
    private final List<Message> pendingMessages = new ArrayList<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            serviceMessenger = new Messenger(service);
            // The bind handshake goes first, then what was sent before the connection.
            postToService(ActivityMessage.create(0, android.os.Process.myPid(), getActivityCode(), getActivityClassName()));
            List<Message> queued = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (Message msg : queued) {
                deliver(msg);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getClass().isAnnotationPresent(NotPushToActivityStack.class) && getMainApp().getActivityStack() != null) {
            getMainApp().getActivityStack().push(this);
        }
        Intent service = new Intent(this, CoService.class);
        startService(service);
        bound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        registerPmHandlers();
        if (isToolbarEnabled()) {
            setupToolbar(savedInstanceState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initLayout();
        onLayoutReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMainApp().setPendingActivity(getActivityClassName(), true, this);
        if (currentView != null) {
            currentView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        MainApp app = getMainApp();
        // Coming back from the background to the same screen may open the security code lock.
        app.checkSecurityCodeSwitch(getActivityClassName(), stopped, false);
        app.setCurrentActivityName(getActivityClassName());
        if (app.getActivityStack() != null) {
            app.getActivityStack().setCurrentName(getActivityClassName());
        }
        stopped = false;
        if (shouldSyncSettings() && app.getSecureFlag(this) == BooleanExtended.TRUE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (pendingRecheck) {
            pendingRecheck = false;
            app.getRtvStateMgr().sendFloatMessage(this);
        }
        if (currentView != null) {
            currentView.show();
            currentView.onResume();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        basePause();
        onBasePause();
        if (currentView != null) {
            currentView.hide();
            currentView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        baseStop();
        onBaseStop();
        if (currentView != null) {
            currentView.onStop();
        }
        stopped = true;
        getMainApp().setPendingActivity(getActivityClassName(), false, this);
        // A screen marked for release is closed for good once another one covers it.
        if (releaseOnSwitchOut && !isFinishing()) {
            if (currentView != null) {
                currentView.release();
            }
            finish();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        events.fire("onDestroy", this);
        if (currentView != null) {
            currentView.onDestroy();
        }
        if (getMainApp().getActivityStack() != null) {
            getMainApp().getActivityStack().pop(this);
        }
        if (bound) {
            postToService(ActivityMessage.create(1, android.os.Process.myPid(), getActivityCode(), getActivityClassName()));
            unbindService(serviceConnection);
            bound = false;
        }
        serviceMessenger = null;
        super.onDestroy();
    }

    // ---- hooks ----

    /** Whether onCreate calls setupToolbar. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Builds the toolbar; BaseActivityWithToolBar does it, plain screens have none. */
    public void setupToolbar(Bundle savedInstanceState) {
    }

    /** Whether the screen follows the server's secure-screen setting (no screenshots). */
    protected boolean shouldSyncSettings() {
        return true;
    }

    /** Registers this screen's process-message listeners; runs in onCreate. */
    protected void registerPmHandlers() {
    }

    /** Runs after onCreate, before onLayoutReady. */
    protected void initLayout() {
    }

    /** Runs once the content set in onCreate is in place. */
    protected void onLayoutReady() {
    }

    protected void basePause() {
    }

    protected void onBasePause() {
    }

    protected void baseStop() {
    }

    protected void onBaseStop() {
    }

    /** Back-key hooks, asked in this order; true consumes the key. */
    protected boolean onSystemBackKey() {
        return false;
    }

    protected boolean interceptBack() {
        return false;
    }

    protected boolean handleBackKey() {
        return false;
    }

    protected boolean handleBackPressed() {
        return false;
    }

    protected boolean onBackPressedHandled() {
        return false;
    }

    /** False keeps the screen open on the back key. */
    protected boolean canGoBack() {
        return true;
    }

    /** The menu key; true consumes it. */
    protected boolean onMenuKeyPressed() {
        return false;
    }

    /** The toolbar's home button. */
    public void onHomeSelected() {
        backWithRelease();
    }

    /** Leaves the screen for good. */
    public void backWithRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!getMainApp().getActivityStack().isBackEnabled() || onSystemBackKey() || interceptBack() || handleBackKey() || handleBackPressed()
                    || onBackPressedHandled() || !canGoBack()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && onMenuKeyPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (menuKeyEnabled && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onMenuKeyPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Sends the menu key to onMenuKeyPressed before the toolbar can take it. */
    public void enableMenuKey() {
        menuKeyEnabled = true;
    }

    // ---- the service ----

    public MainApp getMainApp() {
        return (MainApp) getApplication();
    }

    /** Sends a process message to CoService; before the bind handshake it waits in a queue. */
    public void registerProcessMessage(BaseMessage pm) {
        Message msg = Message.obtain(null, pm.getCMD());
        msg.setData(pm.getBundle());
        msg.replyTo = clientMessenger;
        if (serviceMessenger == null) {
            pendingMessages.add(msg);
        } else {
            deliver(msg);
        }
    }

    private void postToService(BaseMessage pm) {
        Message msg = Message.obtain(null, pm.getCMD());
        msg.setData(pm.getBundle());
        msg.replyTo = clientMessenger;
        deliver(msg);
    }

    private void deliver(Message msg) {
        if (serviceMessenger == null) {
            return;
        }
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            TaltevanLog.error("BaseActivity: service gone, dropped " + BaseMessage.getCMDString(msg.what));
            serviceMessenger = null;
        }
    }

    /** Calls handler for every message of command cmd that the service sends to this screen. */
    public void registerCmdListener(int cmd, MessageHandlers.MessageHandler handler) {
        List<MessageHandlers.MessageHandler> list = cmdListeners.get(cmd);
        if (list == null) {
            list = new ArrayList<>();
            cmdListeners.put(cmd, list);
        }
        list.add(handler);
    }

    private void dispatchServiceMessage(Message msg) {
        if (msg.what == BaseMessage.PM_STATE) {
            getMainApp().getNetworkStatus().setStatus(StateMessage.fromBundle(msg.getData()).getState());
        }
        if (msg.what == BaseMessage.PM_MY_INFOMATION) {
            getMainApp().applyUserProfile(UserInfoRequest.fromBundle(msg.getData()));
        }
        List<MessageHandlers.MessageHandler> list = cmdListeners.get(msg.what);
        if (list != null) {
            for (MessageHandlers.MessageHandler handler : new ArrayList<>(list)) {
                handler.handleMessage(msg);
            }
        }
        // The server closed the session for an account event (logged in elsewhere, authorisation
        // cancelled): the screen on top logs out, and the login screen explains the kept event.
        if (msg.what == BaseMessage.PM_SIMPLE && !(this instanceof LoginActivity) && isTopActivity()) {
            LoginMessage closed = LoginMessage.fromBundle(msg.getData());
            if (closed.getSubCMD() == 7 && closed.getLoginReturnType() != 0) {
                getMainApp().getUserSettings().setEventType(closed.getLoginReturnType());
                getMainApp().getUserSettings().setEventMessage(closed.getLoginFailReason());
                getMainApp().performLogout(this, true);
            }
        }
        // After the screen's own handlers, which see the state before this login; once, by the top screen.
        if (msg.what == BaseMessage.PM_SIMPLE && LoginMessage.fromBundle(msg.getData()).getUserInfo() != null && isTopActivity()) {
            getMainApp().applyUserInfo(LoginMessage.fromBundle(msg.getData()));
        }
        if (msg.what == BaseMessage.PM_CLOSE_APP
                && CloseNotifyMessage.fromBundle(msg.getData()).getClientCode() == getActivityCode()) {
            finish();
        }
    }

    /** The code this screen binds under. */
    public int getActivityCode() {
        return hashCode();
    }

    // ---- the view ----

    /** Shows view as the whole content, without a toolbar. */
    public void showView(BaseView view) {
        view.onCreateView(getLayoutInflater(), null, null);
        setContentView(view.getView());
        assignView(view);
        view.onLayoutDone();
    }

    /** A layout id becomes a plain view, so currentView always holds the content. */
    @Override
    public void setContentView(int layoutResID) {
        BaseView view = new BaseView();
        view.setActivity(this);
        view.setLayoutId(layoutResID);
        showView(view);
    }

    protected void assignView(BaseView view) {
        currentView = view;
    }

    public BaseView getBaseView() {
        return currentView;
    }

    // ---- the stack and navigation ----

    /** Names the class this screen records itself under; called before super.onCreate. */
    public void setActivityClass(Class<?> clazz) {
        this.activityClass = clazz;
    }

    public String getActivityClassName() {
        return activityClass != null ? activityClass.getName() : getClass().getName();
    }

    public void setReleaseOnSwitchOut(boolean release) {
        this.releaseOnSwitchOut = release;
    }

    public boolean isReleaseOnSwitchOut() {
        return releaseOnSwitchOut;
    }

    /** Marks the screen as leaving: its next finish slides out. */
    public void setExitFlag(boolean exit) {
        this.exitFlag = exit;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTopActivity() {
        return getMainApp().getActivityStack().isTop(this);
    }

    public void startActivityInSlide(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    /** Starts intent growing out of view. */
    public void startActivityWithTransition(Intent intent, View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ContextCompat.startActivity(this, intent, options.toBundle());
    }

    /** Brings intent's screen to the front, reusing it when it is already open. */
    public void bringToForeground(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (getMainApp().isSuspended()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /** Closes this screen, back to the one below it. */
    public void switchToLastActivity() {
        setExitFlag(true);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (exitFlag) {
            overridePendingTransition(R.anim.base_slide_remain, android.R.anim.slide_out_right);
        }
    }

    /** Sends the whole app to the background. */
    public void goBackground() {
        moveTaskToBack(true);
    }

    // ---- helpers ----

    /** text with the emoji tags it holds shown as emoji. */
    protected CharSequence hashText(String text) {
        EmojiTextDecoder decoder = getMainApp().getEmojiTextDecoder();
        return decoder == null || text == null ? text : decoder.decodeAll(text);
    }

    public String getString2(int resId) {
        return getResources().getString(resId);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        showToast(getString2(resId));
    }

    /** Tells that a message went into the memos (memo memoId). */
    public void showMemoAddedToast(int memoId) {
        showToastRes(R.string.memo_added);
    }

    public void showFormattedToast(int resId, Object... args) {
        showToast(getResources().getString(resId, args));
    }

    public int getColorCompat(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    public Drawable getDrawableCompat(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    public void postDelayedView(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void closeSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the network is up; with showToast a toast says so when it is not. */
    public boolean checkNetwork(boolean showToast) {
        return getMainApp().checkNetworkAvailable(showToast);
    }

    /** Whether enterpriseId is another enterprise than the one the user is in. */
    public boolean checkFlag(int enterpriseId) {
        return getMainApp().getEnterpriseMgr().getEnterpriseId() != enterpriseId;
    }

    /** Whether the object under hashKey is disabled (a frozen group, a removed user). */
    public boolean checkFlag(String hashKey) {
        BaseViewData viewData = getMainApp().getViewDataMgr().getObject(hashKey);
        return viewData != null && viewData.isDisabled();
    }

    /** This screen's life-cycle events ("onDestroy", with the screen as argument). */
    public EventRegistry getEventRegistry() {
        return events;
    }

    /** Callbacks by event name. */
    public static class EventRegistry {
        private final Map<String, List<EventCallback>> callbacks = new HashMap<>();

        public synchronized void register(String event, EventCallback callback) {
            List<EventCallback> list = callbacks.get(event);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(event, list);
            }
            list.add(callback);
        }

        void fire(String event, Object... args) {
            List<EventCallback> list;
            synchronized (this) {
                list = callbacks.remove(event);
            }
            if (list != null) {
                for (EventCallback callback : list) {
                    callback.onEvent(args);
                }
            }
        }
    }

    /** Runs task on the app's task manager. */
    public void submitTask(Task task) {
        getMainApp().getTaskManager().addTask(task);
    }

    /** A message handed over as a task goes to the service (registerProcessMessage). */
    public void submitTask(BaseMessage pm) {
        registerProcessMessage(pm);
    }

    public String getPageName() {
        return pageName;
    }

    /** The root view of the shown content. */
    public View getContentView() {
        return currentView == null ? null : currentView.getView();
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setBackgroundColorRes(int colorRes) {
        getWindow().setBackgroundDrawableResource(colorRes);
    }

    /** Follows the device rotation when the system allows it, else stays in portrait. */
    public void checkScreenOrientation() {
        boolean autoRotate = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Makes accessibility services read the window afresh. */
    public void resetAccessibilityState() {
        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /** Set before opening the overlay permission settings: on return the float window is asked for again. */
    public void setPendingRecheck(boolean pendingRecheck) {
        this.pendingRecheck = pendingRecheck;
    }

    /** Replaces the transition of the screen just started: back out when it was already open. */
    public void overrideExitAnimation(boolean alreadyOpen) {
        if (alreadyOpen) {
            overridePendingTransition(R.anim.base_slide_remain, android.R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        }
    }

    public void setStatusBarColor(int colorRes) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getColorCompat(colorRes));
        }
    }
}
