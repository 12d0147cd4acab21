/*
 * Drives the security management screen: it fills rows with the security-code state, the
 * invite-permission state and a security level fetched asynchronously, and opens a different
 * activity for each tapped row. onShow runs refreshView to read local preferences, sends a
 * ResultLevelMessage through the activity, starts loading group permissions and may show a bubble
 * over the invite row when a preference flag asks for it. The level reply comes back through the
 * handler registered under message 54, which writes its label into the setting-security row.
 * securityCodeEnabled is shared between refreshView and onClick, so the tap target of the
 * security-code row follows the last refresh.
 */
package com.taltevan.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SecurityManagementActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.LogUtil;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.ResultLevelMessage;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.bubble.BubbleTip;

import im.taltevan.R;

@ViewLayoutId(R.layout.security_management)
public class SecurityManagementView extends BaseView implements View.OnClickListener {

    /**
     * Same object as the base activity, kept under its concrete type so the view can call
     * SecurityManagementActivity methods such as registerProcessMessage and getString2.
     */
    private SecurityManagementActivity activity = null;

    private CommonViewRL securityCodeItem = null;
    private CommonViewRL settingSecurityItem = null;
    private CommonViewRL findSecurityItem = null;
    private CommonViewRL invitePermissionItem = null;

    /**
     * Written by refreshView and read by onClick; false whenever no account or no chat preferences
     * are available.
     */
    private boolean securityCodeEnabled;

    /**
     * Factory that binds the new view to its activity at once, so later callbacks such as onShow
     * can use the activity field.
     */
    public static SecurityManagementView create(SecurityManagementActivity securityManagementActivity) {
        SecurityManagementView secmv = new SecurityManagementView();
        secmv.setActivity(securityManagementActivity);
        return secmv;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Passing the same activity again does nothing; any BaseActivity that is not a
        // SecurityManagementActivity makes the cast throw ClassCastException after the superclass
        // has already stored it.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (SecurityManagementActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first because the lookups below read rootView, which this class inherits rather
        // than creates.
        super.onCreateView(inflater, container, savedInstanceState);

        // The security-code row gets its click listener in refreshView, not here, so it only
        // reacts to taps once the view has been refreshed.
        securityCodeItem = (CommonViewRL) rootView.findViewById(R.id.cvSecurityCode);
        settingSecurityItem = (CommonViewRL) rootView.findViewById(R.id.cvSettingSecurity);
        settingSecurityItem.setOnClickListener(this);//设置打开的页面
        findSecurityItem = (CommonViewRL) rootView.findViewById(R.id.cvFindSecurityDetail);
        findSecurityItem.setOnClickListener(this);
        rootView.findViewById(R.id.cvSecurityCenter).setOnClickListener(this);
        rootView.findViewById(R.id.cvBlackList).setOnClickListener(this);
        invitePermissionItem = (CommonViewRL) rootView.findViewById(R.id.cvInvitePermissionController);
        invitePermissionItem.setOnClickListener(this);

        return rootView;
    }

    private void showInviteBubble() {
        // The red dot on the find-security row comes from the guide-bubble manager for key "7/",
        // independently of the invite bubble below.
        boolean securityHint = MainApp.getInstance().getGuideBubbleMgr().shouldShowGuide(MainApp.getInstance(), "7/");
        findSecurityItem.setRedPointHintVisible(securityHint);


        AccountObject account = MainApp.getInstance().getHistoryUser();
        if (account != null) {
            ChatSettingPrefs prefs = ChatSettingPrefs.getInstance(baseActivity, account.getAccountKey(), false);
            // The flag is read and setInviteRedHint is called on the same prefs before anything is
            // posted, so that call happens even if the delayed bubble never runs.
            if (prefs.isInviteRedHint()) {
                prefs.setInviteRedHint();
                // The new Handler posts to the looper of the thread calling this method, and the
                // bubble is shown 50 ms later anchored to invitePermissionItem.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BubbleTip.create(baseActivity, R.string.new_device_invite_show, invitePermissionItem, new BubbleTip.OnBubblePositionListener() {
                            @Override
                            public void onPosition(Rect rect, Point point) {
                                // Places the bubble point 50 dp in from the right edge of the
                                // row's rect and level with its bottom.
                                point.x = rect.right - ScreenInfo.dpToPxInt(50f, baseActivity);
                                point.y = rect.bottom;
                            }
                        }).setOffset(ScreenInfo.dpToPxInt(16f, baseActivity)).show();
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshView();
        // 请求安全等级，结果在 registerHandlers 中处理
        ResultLevelMessage msg = ResultLevelMessage.create(0);
        activity.registerProcessMessage(msg);
        // Group permissions are loaded after refreshView, so the invite row keeps the text
        // isEnabled gave at refresh time until the view is refreshed again.
        activity.getMainApp().getGroupPermissionManager().loadAll(activity);
        showInviteBubble();
    }

    @Override
    public void refreshView() {

        AccountObject account = activity.getMainApp().getHistoryUser();

        // Reset first so a missing account or null preferences leave the row reading disabled and
        // route taps to openSecurityCode.
        securityCodeEnabled = false;
        if (account != null) {
            String accountKey = account.getAccountKey();

            ChatSettingPrefs chatPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), accountKey, false);
            if (chatPrefs != null) {
                securityCodeEnabled = chatPrefs.isOpenSecurityCode(false);
            }
        }
        // 显示安全码设置项
        securityCodeItem.setOnClickListener(this);
        // Visibility is forced on every refresh; only the right-hand text changes with the flag.
        securityCodeItem.setVisibility(View.VISIBLE);
        if (securityCodeEnabled) {
            securityCodeItem.setRightContentText(R.string.enable);
        } else {
            securityCodeItem.setRightContentText(R.string.disable);
        }

        // Only the displayed text depends on this state; tapping the row opens the invite
        // permission controller either way.
        if (activity.getMainApp().getGroupPermissionManager().isEnabled()) {
            invitePermissionItem.setRightContentText(activity.getString2(R.string.open_single));
        } else {
            invitePermissionItem.setRightContentText(activity.getString2(R.string.close_single));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvSecurityCode:
                // An enabled code opens openSetCode with mode 2, otherwise openSecurityCode; the
                // choice uses the flag from the last refreshView.
                if (securityCodeEnabled) {
                    ActivitySwitcher.openSetCode(activity, 2);
                } else {
                    ActivitySwitcher.openSecurityCode(activity);
                }
                break;
            case R.id.cvFindSecurityDetail:
                ActivitySwitcher.openSecurityDetail(activity);
                break;
            case R.id.cvBlackList:
                ActivitySwitcher.openContactBlackList(baseActivity);
                break;
            case R.id.cvSecurityCenter:
                // A stats event is reported before the browser opens, so each tap on the
                // security-center row is counted.
                StatsReporter.report(10008, 0);
                ActivitySwitcher.openWebBrowserByType(activity, 4, false);
                break;
            case R.id.cvSettingSecurity: {
                ActivitySwitcher.openSettingSecurity(activity);
                break;
            }
            case R.id.cvInvitePermissionController: {
                ActivitySwitcher.openInvitePmCtrl(baseActivity);
                break;
            }
            default:

                break;
        }
    }

    @Override
    protected void registerHandlers() {

        // 安全等级
        registerHandler(54, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply arrives as a Bundle in the Message data and is rebuilt with
                // fromBundle; only sub-command 0, the one onShow requests, is handled and others
                // are ignored.
                ResultLevelMessage result = ResultLevelMessage.fromBundle(msg.getData());

                switch (result.getSubCMD()) {

                    case 0:
                        // A non-zero result shows a failure toast and leaves the row text as it
                        // was.
                        if (result.getResult() == 0) {
                            byte level = result.getLevel();
                            LogUtil.debug("level: = " + level);
                            // Levels map 1 to high, 2 to normal and 3 to low; 0 and any other
                            // byte, negatives included, show the not-set label.
                            switch (level) {
                                case 0:
                                    settingSecurityItem.setRightContentText("未设置");
                                    break;
                                case 1:
                                    settingSecurityItem.setRightContentText("高");
                                    break;
                                case 2:
                                    settingSecurityItem.setRightContentText("普通");

                                    break;
                                case 3:
                                    settingSecurityItem.setRightContentText("低");
                                    break;
                                default:
                                    settingSecurityItem.setRightContentText("未设置");
                                    break;

                            }
                        } else {
                            baseActivity.showToast("获取安全等级失败");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
