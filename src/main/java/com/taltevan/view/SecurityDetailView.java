/*
 * Shows the privacy and account-security screen. It holds a friend-verification mode, seven on/off
 * rows for how others may find or add the user plus message forwarding, a new-device verification
 * switch and a link to device management. Row states arrive as background messages: onResume
 * requests all seven values, and the handler for code 15 applies either the full array
 * (sub-command 17) or one addType result (9 or 16). Toggling a row updates its checkbox at once
 * and sends the new value through sendPrivacySetting. The verify mode is sent by notifyVerifyMode,
 * and its 0-based index is kept in privacyModeView's tag. The new-device state comes from
 * UserViewData in onShow and from the sub-command 41 JSON reply on handler 8.
 */
package com.taltevan.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SecurityDetailActivity;
import com.taltevan.bus.EventBus;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.bubble.BubbleTip;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDetailView extends BaseView implements View.OnClickListener {

    private SecurityDetailActivity activity;
    /**
     * Cached state of the new-device verification switch, written from UserViewData in onShow and
     * from the handler 8 reply.
     */
    private boolean isNewDeviceAuthOn;
    private CommonViewRL privacyModeView = null;
    private CommonViewRL canSearchByPhoneView = null; //能否通过手机号搜到我
    private CommonViewRL canSearchByTalteVanIdView = null; //能否通过心时id搜到我
    private CommonViewRL canAddByNorGroupView = null; // 能否通过普通群添加我
    private CommonViewRL canAddByChannelView = null;//能否通过频道添加我
    private CommonViewRL canAddByNameCardView = null;// 能否通过个人资料添加我
    private CommonViewRL canAddByQRCodeView = null;//能否通过个人二维码添加我
    private CommonViewRL msgForwardingView = null;
    private CommonViewRL newDeviceAuthView = null;
    private CommonViewRL deviceManagementView = null;


    public SecurityDetailView() {
        setLayoutId(R.layout.activity_security_detail);
    }

    public static SecurityDetailView newInstance(SecurityDetailActivity activity) {
        SecurityDetailView view = new SecurityDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        // The cast means anything other than a SecurityDetailActivity throws ClassCastException.
        this.activity = (SecurityDetailActivity) activity;
    }


    @Override
    public void onShow() {
        super.onShow();
        // The local verify mode and the new-device switch are loaded only when isReady() reports
        // true. If UserViewData is null, the switch keeps its previous state.
        if (isReady()) {
            initLocalData();
            refreshView();
            UserViewData userViewData = activity.getMainApp().getUserViewData();
            if (userViewData != null) {
                isNewDeviceAuthOn = userViewData.isDeviceVerifyEnabled();
                newDeviceAuthView.setIsChecked(isNewDeviceAuthOn);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 获取隐私设置搜索方式
        GroupMemberProcess process = GroupMemberProcess.create(17);
        activity.registerProcessMessage(process);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        privacyModeView = (CommonViewRL) rootView.findViewById(R.id.cvPrivacyMode);
        canSearchByPhoneView = (CommonViewRL) rootView.findViewById(R.id.cvCanSearchMeFromPhone);
        canSearchByTalteVanIdView = (CommonViewRL) rootView.findViewById(R.id.cvCanSearchMeFromTalteVanID);
        canAddByNorGroupView = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromNorGroup);
        canAddByChannelView = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromChannel);
        canAddByNameCardView = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromNameCard);
        canAddByQRCodeView = (CommonViewRL) rootView.findViewById(R.id.cvCanAddMeFromQRCode);
        msgForwardingView = (CommonViewRL) rootView.findViewById(R.id.cvMsgForwardingSource);
        newDeviceAuthView = (CommonViewRL) rootView.findViewById(R.id.newDeviceAuthCRL);
        deviceManagementView = (CommonViewRL) rootView.findViewById(R.id.cvAccountDeviceManagement);

        // The guide bubble is scheduled as soon as the views exist, because it anchors to
        // newDeviceAuthView.
        showNewDeviceAuthTip();
        /** bind click listener*/
        bindClickListeners();
        return rootView;
    }

    private void bindClickListeners() {
        canSearchByPhoneView.setOnClickListener(this);
        canSearchByTalteVanIdView.setOnClickListener(this);
        canAddByNorGroupView.setOnClickListener(this);
        canAddByChannelView.setOnClickListener(this);
        canAddByNameCardView.setOnClickListener(this);
        canAddByQRCodeView.setOnClickListener(this);
        msgForwardingView.setOnClickListener(this);
        newDeviceAuthView.setOnClickListener(this);
        privacyModeView.setOnClickListener(this);
        deviceManagementView.setOnClickListener(this);
    }


    @Override
    public void refreshView() {
        super.refreshView();
    }


    @Override
    protected void registerHandlers() {
        //GroupProcess
        registerHandler(15, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupMemberProcess process = GroupMemberProcess.fromBundle(msg.getData());
                TaltevanLog.debug("AddMyWayView registerBackGroundMsgHandlers SubCMD : " + process.getSubCMD());
                // Sub-commands 9 and 16 each carry one switch, identified by addType 1 to 7. These
                // are the same numbers sendPrivacySetting sends. An addType outside 1 to 7 changes
                // no row, and 16 also shows the result message.
                switch (process.getSubCMD()) {
                    case 9:
                    case 16: {
                        switch (process.getAddType()) {
                            case 1:  //被搜索
                                canSearchByPhoneView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 2:
                                canSearchByTalteVanIdView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 3:
                                canAddByNorGroupView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 4:
                                canAddByChannelView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 5:
                                canAddByNameCardView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 6:
                                canAddByQRCodeView.setIsChecked(process.getSwitch() == 1);
                                break;
                            case 7:
                                msgForwardingView.setIsChecked(process.getSwitch() == 1);
                                break;
                        }
                        if (process.getSubCMD() == 16) {
                            activity.showToast(process.getResultMsg());
                        }
                    }
                    break;
                    // The array order matches addType minus one, so values[0] is addType 1 and
                    // values[6] is addType 7. A value of 1 checks the row and anything else
                    // unchecks it. At least seven entries are read.
                    case 17: {
                        int[] values = process.getTypeArray();
                        canSearchByPhoneView.setIsChecked(values[0] == 1);//被搜索
                        canSearchByTalteVanIdView.setIsChecked(values[1] == 1);//ByUID
                        canAddByNorGroupView.setIsChecked(values[2] == 1);//ByGroup
                        canAddByChannelView.setIsChecked(values[3] == 1);//ByChannel
                        canAddByNameCardView.setIsChecked(values[4] == 1);//ByProfile
                        canAddByQRCodeView.setIsChecked(values[5] == 1);//ByQR
                        msgForwardingView.setIsChecked(values[6] == 1);//MsgForwarding
                    }
                    break;
                    // Sub-command 18 only reports a result message and changes no row.
                    case 18:
                        activity.showToast(process.getResultMsg());
                        break;
                }
            }
        });


        //UserInfoProcess
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                UserInfoRequest process = UserInfoRequest.fromBundle(msg.getData());
                switch (process.getSubCMD()) {
                    case 41:
                        String resultStrForGetVerifyCode = process.getSlot15();
                        try {
                            // The reply is a JSON string in slot 15. Only result 0 updates the
                            // switch, with "switch" 1 meaning on. Any other result leaves it
                            // unchanged, and a parse failure is logged with the raw string.
                            JSONObject jsonObj = new JSONObject(resultStrForGetVerifyCode);
                            int resultForVerifyCode = jsonObj.optInt("result");
                            if (resultForVerifyCode == 0) {
                                //0 表示查询成功
                                isNewDeviceAuthOn = jsonObj.optInt("switch") == 1;
                                newDeviceAuthView.setIsChecked(isNewDeviceAuthOn);
                            }
                        } catch (JSONException e) {
                            TaltevanLog.error("sample_dev", "PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode=" + resultStrForGetVerifyCode);
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Each toggle row flips its checkbox before the request is sent, so the screen shows the
        // new value right away. A later code 15 reply for the same addType sets the row to the
        // value the background reports.
        switch (v.getId()) {
            case R.id.newDeviceAuthCRL:
                // The new-device row is not flipped here. Its state changes only through onShow or
                // the handler 8 reply.
                applyNewDeviceAuth();
                break;

            case R.id.cvCanSearchMeFromPhone://能否通过手机搜到我
                canSearchByPhoneView.setIsChecked(!canSearchByPhoneView.isChecked());
                sendPrivacySetting(1, canSearchByPhoneView.isChecked() ? 1 : 0);
                break;
            case R.id.cvCanSearchMeFromTalteVanID://能否通过心时id搜到我
                canSearchByTalteVanIdView.setIsChecked(!canSearchByTalteVanIdView.isChecked());
                sendPrivacySetting(2, canSearchByTalteVanIdView.isChecked() ? 1 : 0);
                break;
            case R.id.cvCanAddMeFromNorGroup: //能否通过普通群添加我
                canAddByNorGroupView.setIsChecked(!canAddByNorGroupView.isChecked());
                sendPrivacySetting(3, canAddByNorGroupView.isChecked() ? 1 : 0);
                break;
            case R.id.cvCanAddMeFromChannel://能否通过频道添加我
                canAddByChannelView.setIsChecked(!canAddByChannelView.isChecked());
                sendPrivacySetting(4, canAddByChannelView.isChecked() ? 1 : 0);
                break;
            case R.id.cvCanAddMeFromNameCard://能否通过名片添加我
                canAddByNameCardView.setIsChecked(!canAddByNameCardView.isChecked());
                sendPrivacySetting(5, canAddByNameCardView.isChecked() ? 1 : 0);
                break;
            case R.id.cvCanAddMeFromQRCode://能否通过二维码添加我
                canAddByQRCodeView.setIsChecked(!canAddByQRCodeView.isChecked());

                sendPrivacySetting(6, canAddByQRCodeView.isChecked() ? 1 : 0);
                break;
            case R.id.cvPrivacyMode:
                // The verification mode is chosen from a dialog rather than toggled, because it
                // has three values.
                showPrivacyModeDialog();
                break;
            case R.id.cvMsgForwardingSource://消息转发设置
                msgForwardingView.setIsChecked(!msgForwardingView.isChecked());
                sendPrivacySetting(7, msgForwardingView.isChecked() ? 1 : 0);
                break;

            case R.id.cvAccountDeviceManagement:
                ActivitySwitcher.openAccountAndSecurity(activity);
                break;
        }

    }


    /**
     * Sends one privacy switch change under sub-command 9: addType 1 to 7 picks the row, and
     * switch_value is 1 for on and 0 for off.
     */
    private void sendPrivacySetting(int addType, int switch_value) {
        GroupMemberProcess process = GroupMemberProcess.create(9);
        process.setAddType(addType);
        process.setSwitch(switch_value);
        activity.registerProcessMessage(process);
    }


    private void showPrivacyModeDialog() {
        final String[] items = new String[]{
                activity.getString2(R.string.all_agree),
                activity.getString2(R.string.all_need_check),
                activity.getString2(R.string.refuse_any_one_add_me)};
        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(R.string.friend_verify_mode)
                .setItems((Integer) privacyModeView.getTag(), items)
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] indexArray) {
                        TaltevanLog.trace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
                        if (indexArray.length == 1) {
                            // Dialog index plus one gives the mode number. For example, index 2
                            // becomes mode 3, which shows refuse_any_one_add_me and stores tag 2.
                            // The request is sent and the row is updated locally without waiting
                            // for a reply.
                            notifyVerifyMode(indexArray[0] + 1);
                            updateVerifyModeView(indexArray[0] + 1);
                        } else {
                            TaltevanLog.error("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
                        }

                    }
                }).show();
    }

    /**
     * Mode 2 and mode 3 pick their own strings, and mode 1 or any other number shows all_agree.
     * The tag is always stored as mode minus one; for example, mode 2 gives tag 1.
     */
    private void updateVerifyModeView(int mode) {
        int shown = R.string.all_agree;

        TaltevanLog.debug("abc mode " + mode);
        switch (mode) {
            case 2:
                shown = R.string.all_need_check;
                break;
            case 3:
                shown = R.string.refuse_any_one_add_me;
                break;
        }

        privacyModeView.setTag(mode - 1);
        privacyModeView.setRightContentHint(shown);
    }

    private void applyNewDeviceAuth() {
        // Nothing happens if UserViewData is null. With no bound phone, a web page of type 4 opens
        // and a toast explains that a phone number is needed.
        UserViewData userViewData = baseActivity.getMainApp().getUserViewData();
        if (userViewData != null) {
            if (TextUtils.isEmpty(userViewData.getPhone())) {
                //未绑定手机
                ActivitySwitcher.openWebBrowserByType(activity, 4, false);
                baseActivity.showToastRes(R.string.open_this_function_need_phone_num);
            } else {

                // The view registers on EventBus here and unregisters in onHide. A checked switch
                // opens phone verification, and an unchecked one opens device confirmation.
                EventBus.getInstance().register(this);
                if (newDeviceAuthView.isChecked()) {
                    ActivitySwitcher.openPhoneVerify(baseActivity, false, 0);
                } else {
                    ActivitySwitcher.openDeviceConfirm(baseActivity, 0);
                }
            }
        }
    }


    private void initLocalData() {
        // Mode 2 is used when there is no account, no prefs or no stored value, so the row then
        // shows all_need_check.
        int verifyMode = 2;
        AccountObject account = activity.getMainApp().getHistoryUser();
        if (account != null) {
            ChatSettingPrefs settingPrefs = ChatSettingPrefs.getInstance(activity.getMainApp(), account.getUid(), false);
            if (settingPrefs != null) {
                verifyMode = settingPrefs.getFriendVerifyMode(2);
            }
        }
        TaltevanLog.trace("debugTest", "PrivacySettingView:initLocalData:111:verifyMode=" + verifyMode);
        updateVerifyModeView(verifyMode);
    }


    /**
     * Sends the chosen mode (1 to 3) as value13 of a sub-command 0 SettingMessage whose int list
     * is {16}. This method writes nothing to ChatSettingPrefs.
     */
    public void notifyVerifyMode(int mode) {
        TaltevanLog.trace("debugTest", "PrivacySettingView:notifyBGModifyInfo mode=" + mode);
        SettingMessage process = SettingMessage.create(0);
        process.setIntList(new int[]{16});
        process.setValue13(mode);
        activity.registerProcessMessage(process);
    }

    private void showNewDeviceAuthTip() {
        // The guide under key "7/" is marked as shown when the delayed task runs, just before the
        // bubble is displayed. The 50 ms delay is posted to a Handler on the calling thread's
        // looper.
        if (MainApp.getInstance().getGuideBubbleMgr().shouldShowGuide(MainApp.getInstance(), "7/")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.getMainApp().getGuideBubbleMgr().setGuideShown(activity, "7/");
                    BubbleTip.create(baseActivity, R.string.tips_new_device_auth, newDeviceAuthView, new BubbleTip.OnBubblePositionListener() {
                        @Override
                        public void onPosition(Rect rect, Point point) {
                            // Places the bubble's point 50 pixels in from the left edge of the
                            // anchor's bounds, at its bottom. setOffset below adds 10 dp.
                            point.x = rect.left + 50;
                            point.y = rect.bottom;
                        }
                    }).setOffset(ScreenInfo.dpToPxInt(10.0F, baseActivity)).show();
                }
            }, 50);

        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Balances the EventBus registration made in applyNewDeviceAuth when the user opens a
        // verification screen.
        EventBus.getInstance().unregister(this);
    }
}
