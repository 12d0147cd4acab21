/*
 * Shows the signed-in user's avatar, nickname and digit ID, and turns taps on the profile area and
 * four menu rows into screen switches, a share menu or toasts. Each time the page is shown it
 * registers group-info and invitation requests. Replies arriving through the registered message
 * handlers refresh the profile fields or copy the matching entry into a local record.
 * File-transfer replies record update state in the object manager and mark the settings row with a
 * new-version label. setActivity must run before onCreateView, because onCreateView reads user
 * data through the stored activity.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.iminc.ShareOptions;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.objmgr.ObjectManager2;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.InvitationPacket;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.menu.GridMenu;

import im.taltevan.R;

@SuppressLint("ValidFragment")
@ViewLayoutId(R.layout.vp_my)
public class VpMyView extends BaseView implements View.OnClickListener {
    /**
     * Holds the BaseActivity passed to setActivity, cast to MainActivity. onClick and the handlers
     * read MainActivity-only state such as requestPending and the invitation fields through it. It
     * is null until setActivity runs.
     */
    private MainActivity activity = null;
    private ConstraintLayout briefIntroLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView digitIdText = null;

    private CommonViewRL invitationCodeItem = null;
    private CommonViewRL recommendItem = null;;
    private CommonViewRL helpCenterItem = null;
    private CommonViewRL settingItem = null;
    private View qrCodeRedDot = null;
    /**
     * Its key is sent in setActivity's group-info request and compared against each entry of a
     * handler-2 reply. The matching entry's text, digit ID, signature and icon URL are copied into
     * it.
     */
    private ListOption userData = new ListOption(0);

    public static VpMyView newInstance(BaseActivity activity) {
        VpMyView myView = new VpMyView();
        myView.setActivity(activity);
        return myView;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The request is registered on every call, even when the same activity is passed again.
        // Only the attach steps inside the if are skipped on a repeat.
        activity.registerProcessMessage(GroupInfoProcess.createWithText(0, userData.getKey()));
        if (this.activity != activity) {
            super.setActivity(activity);
            // The cast throws ClassCastException if the activity is not a MainActivity.
            this.activity = (MainActivity) activity;
            onActivityAttached();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        briefIntroLayout = rootView.findViewById(R.id.rl_brief_intro);
        headImage = rootView.findViewById(R.id.iv_head);
        nameText = rootView.findViewById(R.id.tv_name);
        digitIdText = rootView.findViewById(R.id.tv_digit_id);
        invitationCodeItem = rootView.findViewById(R.id.cvInvitationCode);
        recommendItem = rootView.findViewById(R.id.cvRecommendToFriend);
        helpCenterItem = rootView.findViewById(R.id.cvHelpCenter);
        settingItem = rootView.findViewById(R.id.cvSetting);
        qrCodeRedDot = rootView.findViewById(R.id.qrCodeRedIv);

        // The lookups must come first, because refreshUserInfo writes straight into headImage,
        // nameText and digitIdText.
        refreshUserInfo();
        setListeners();

        return rootView;
    }

    private void setListeners() {
        invitationCodeItem.setOnClickListener(this);
        recommendItem.setOnClickListener(this);
        helpCenterItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        briefIntroLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_brief_intro:{
                StatsReporter.report(10048, 0);
                ActivitySwitcher.openMyInformation(activity);
                break;
            }
            case R.id.cvInvitationCode:{
                // While an invitation request is still pending, a tap only shows the "obtaining"
                // toast and opens nothing.
                if (activity.requestPending.get()){
                    activity.showToast(activity.getString(R.string.obtaining));
                    return;
                }
                // The code, count and level come from fields on the activity. When no invitation
                // is available, a toast is shown instead of a screen.
                if (activity.hasInvitation){
                    ActivitySwitcher.openRegisterCode(activity, activity.invitationCode, activity.invitationCount, activity.invitationLevel);
                }
                else
                    activity.showToast(activity.getString(R.string.temporarily_close_invite));
                break;
            }
            case R.id.cvRecommendToFriend: {
                // Declared final so the anonymous listener can capture it. onItemSelected hands
                // share.share's boolean result straight back to the menu.
                final ShareOptions share = new ShareOptions(activity);
                GridMenu.create(activity, activity.getString2(R.string.share_to_friend), share.getTitles(), share.getIcons(), new GridMenu.ItemSelectListener() {
                    @Override
                    public boolean onItemSelected(int option) {
                        return share.share(option);
                    }
                });
                break;
            }
            case R.id.cvHelpCenter: {
                StatsReporter.report(10046, 0);
                // The help URL is the base URL and the address string joined with no separator, so
                // any needed slash must be in one of them.
                String webRoot = UrlConfig.getWebBaseUrl();
                ActivitySwitcher.openWebBrowser(activity, webRoot + activity.getString2(R.string.help_and_feedback_address),
                        activity.getString2(R.string.help_and_feedback), 11, true, false);
                break;
            }
            case R.id.cvSetting: {
                StatsReporter.report(10039, 0);
                ActivitySwitcher.openSetting(activity);
                break;
            }
        }

    }

    @Override
    public void onShow() {
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        if (userViewData != null) {
            GroupInfoProcess process = GroupInfoProcess.createWithText(0, userViewData.getUserKey());
            activity.registerProcessMessage(process);
        }
        // The label is only set here, never cleared, so it stays until something else resets the
        // row.
        if (activity.getMainApp().getObjectManager2().hasNewVersion())
            settingItem.setRedPointText(R.string.new_version);
        // The dot is visible exactly when the guide manager reports that guide "2/" should still
        // be shown.
        qrCodeRedDot.setVisibility(!activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "2/") ? View.GONE: View.VISIBLE);
        requestUserInfo(activity);
        // A fresh invitation packet with argument 1 is registered on every show.
        InvitationPacket invitationPacket = InvitationPacket.create(1);
        activity.registerProcessMessage(invitationPacket);
    }

    private void refreshUserInfo() {
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        if (userViewData != null) {
            // The update time is stamped with the current millis before the avatar load starts.
            userViewData.setUpdateTime(System.currentTimeMillis());
            userViewData.loadImage(activity, headImage);
            nameText.setText(userViewData.getNickname());
            digitIdText.setText(userViewData.getDigitId());
        }
    }

    /**
     * Takes the activity as a parameter rather than using the field. onShow passes the field.
     */
    private void requestUserInfo(BaseActivity activity) {
        if (activity.getMainApp().getUserViewData() != null) {
            GroupInfoProcess process = GroupInfoProcess.createWithText(0, activity.getMainApp().getUserViewData().getUserKey());
            activity.registerProcessMessage(process);
        }
    }

    @Override
    protected void registerHandlers() {
        // Walks all getOption() entries and copies any whose entry text equals userData's key. For
        // subcommand 3 it then redraws the profile, but only when entry 0 belongs to the signed-in
        // user.
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess process = GroupInfoProcess.fromBundle(msg.getData());
                int count = process.getOption();
                for (int i = 0; i < count; i++) {
                    if (userData.getKey().equals(process.getEntryText(i))) {
                        userData.setText(process.getThirdText(i));
                        userData.setDigitId(process.getDigitId(i));
                        userData.setSignature(process.getTextA9(i));
                        userData.setTitle(process.getIconUrl(i));
                    }
                }
                switch (process.getSubCMD()) {
                    case 3: {
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        if (userViewData != null) {
                            if (userViewData.getUserKey().equals(process.getEntryText(0)))
                                refreshUserInfo();
                        }
                        break;
                    }
                }
            }
        });
        // Any message on id 0 redraws the profile from the current user data, with no payload
        // read.
        registerHandler(0, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                refreshUserInfo();
            }
        });
        // Subcommand 0 stores state 1 together with the file path. Subcommand 1 stores state 2 and
        // leaves the path unchanged. Both set the new-version label, and other subcommands are
        // ignored.
        registerHandler(17, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                FileTransferMessage homeFileMessage = FileTransferMessage.fromBundle(msg.getData());
                ObjectManager2 obj = activity.getMainApp().getObjectManager2();
                switch (homeFileMessage.getSubCMD()) {
                    case 0: {
                        String path = homeFileMessage.getFilePath();
                        obj.setUpdateState(1);
                        obj.setUpdatePath(path);
                        settingItem.setRedPointText(R.string.new_version);
                        break;
                    }
                    case 1: {
                        obj.setUpdateState(2);
                        settingItem.setRedPointText(R.string.new_version);
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void refreshView() {
        super.refreshView();
    }
}
