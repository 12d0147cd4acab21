/*
 * Shows the account and security screen: a list of the user's devices and a toggle for new-device
 * verification. DeviceListManager holds the device data and MemberListAdapter draws it in the list
 * view; onShow requests the list on the first show and covers the wait with a loading dialog that
 * the handler for 8 closes when a reply with subcommand 22 arrives. Tapping a device opens a
 * confirm dialog that sends a delete request, and the device leaves the list only when an EventBus
 * event with label 4 carries its id. The view registers with EventBus in onStart and unregisters
 * before leaving through the toggle row.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.AccountAndSecurityActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MemberListAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.bus.EventBus;
import com.taltevan.bus.Subscriber;
import com.taltevan.bus.ThreadMode;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objmgr.channel.DeviceListManager;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.ProfileItem;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;

@ViewLayoutId(R.layout.account_and_security)
public class AccountAndSecurityView extends BaseView {


    private ListView equipmentList = null;
    private CommonViewRL newDeviceAuthRL = null;

    /**
     * Holds the same object as baseActivity, typed as AccountAndSecurityActivity; setActivity
     * keeps the two in step.
     */
    private AccountAndSecurityActivity activity = null;
    private LoadingDialog loadingDialog = null;

    /**
     * The adapter is handed the holder's device collection once, at field initialisation; later
     * changes reach the screen only through the notifyDataSetChanged calls in this class.
     */
    private DeviceListManager deviceListHolder = new DeviceListManager();
    private MemberListAdapter deviceAdapter = new MemberListAdapter(deviceListHolder.getDevices());



    public static AccountAndSecurityView create(AccountAndSecurityActivity Activity) {
        AccountAndSecurityView contactsView = new AccountAndSecurityView();
        contactsView.setActivity(Activity);
        return contactsView;
    }

    /**
     * 仅在Activity变化时执行
     */
    @Override
    public void setActivity(BaseActivity baseActivity) {
        // The check uses the typed field, which starts null, so the first call from create always
        // goes through.
        if (this.activity == baseActivity) {
            return;
        }
        super.setActivity(baseActivity);
        // The cast means this view only accepts an AccountAndSecurityActivity; any other activity
        // type makes the cast throw a ClassCastException.
        this.activity = (AccountAndSecurityActivity) baseActivity;
        deviceAdapter.setActivity(activity);


        // Device events are listened for on the new activity each time the activity changes.
        deviceListHolder.listenDeviceEvents(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //设备列表
        equipmentList = (ListView) rootView.findViewById(R.id.lv_equipments);
        // The adapter gets the list view here, before setListeners attaches it as the list's
        // adapter.
        deviceAdapter.setListView(equipmentList);
        //新设备登录验证
        newDeviceAuthRL = (CommonViewRL) rootView.findViewById(R.id.newDeviceAuthCRL);

        setListeners();

        return rootView;
    }

    private void setListeners() {
        //设备列表
        deviceListHolder.addListener("device_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean succeed) {
                if (deviceAdapter != null)
                    deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int err, int moreInfoType, String moreInfo) {

            }
        });
        equipmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on position 0 never open a dialog; other positions are looked up in the
                // holder, and a null item also opens no dialog.
                if (position == 0) return;
                ProfileItem pi = deviceListHolder.getDeviceAt(position);
                if (pi != null) {
                    showDeleteDialog(pi);
                }


            }
        });
        equipmentList.setAdapter(deviceAdapter);
        //新设备登录验证
        newDeviceAuthRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null userViewData makes the tap do nothing. Without a phone number, the user
                // is sent to the browser page of type 4 and told a phone number is needed. With
                // one, the view unregisters from EventBus before opening phone verification
                // (toggle checked) or device confirmation (unchecked); onStart registers it again
                // when the view restarts.
                UserViewData userViewData = baseActivity.getMainApp().getUserViewData();
                if (userViewData != null) {
                    if (TextUtils.isEmpty(userViewData.getPhone())) {
                        ActivitySwitcher.openWebBrowserByType(activity, 4, false);
                        baseActivity.showToastRes(R.string.open_this_function_need_phone_num);
                    } else {
                        EventBus.getInstance().unregister(AccountAndSecurityView.this);
                        if (newDeviceAuthRL.isChecked()) {
                            ActivitySwitcher.openPhoneVerify(baseActivity, false, 1);
                        } else {
                            ActivitySwitcher.openDeviceConfirm(baseActivity, 1);
                        }
                    }
                }


            }
        });
    }


    private void showDeleteDialog(ProfileItem pi) {
        final String deviceName = pi.getName();
        int hint;
        // The dialog's sub-message depends on the toggle, so the text matches whether verification
        // is on or off.
        if (newDeviceAuthRL.isChecked()) {
            hint = R.string.delc_to_input_pass_next_time;
        } else {
            hint = R.string.delc_to_input_pass_next_time1;
        }
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
        // The title uses the device's subtitle, while the request below identifies the device by
        // its name, which is captured as a final local for the listener.
        String title = String.format(activity.getString2(R.string.delete_str), pi.getSubtitle());


        builder.setStyle(2)
                .setMessage(title).setSubMessage(hint)
                .setPositiveButton(R.string.delete, R.color.red, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        StatsReporter.report(10007, 0);
                        // The delete is only sent as subcommand 23; the list is not changed here,
                        // and the row goes away when a label-4 event delivers the removed ids to
                        // refreshDeviceList.
                        UserInfoRequest request = UserInfoRequest.createForSubCmd(23);
                        request.setLoginClientId(0, deviceName);
                        activity.registerProcessMessage(request);
                        return true;
                    }
                })
                .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        return true;
                    }
                }).show();
    }

    @Subscriber(label = 3, threadMode = ThreadMode.MainThread)
    public void refreshDeviceVerify(Boolean verify) {
        newDeviceAuthRL.setIsChecked(verify);
    }

    @Subscriber(label = 4, threadMode = ThreadMode.MainThread)
    public void refreshDeviceList(LinkedList<String> delIds) {
        // A null or empty id list is ignored; otherwise every id is removed first and the list is
        // redrawn once at the end.
        if (delIds == null || delIds.size() == 0) return;
        for (String delId : delIds) {
            deviceListHolder.removeDevice(delId);
        }
        if (deviceAdapter != null)
            deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only the first show opens the loading dialog, requests the device list and sets the
        // toggle; later shows keep what is already on screen.
        if (isFirstShow()) {
            showLoading(true);
            deviceListHolder.requestDeviceList(activity);
            UserViewData userViewData = activity.getMainApp().getUserViewData();
            if (userViewData != null) {
                // The toggle starts from the cached verification setting.
                refreshDeviceVerify(userViewData.isDeviceVerifyEnabled());
            } else {
                AppLog.error("quill_dev", "AccountAndSecurityView:onShow:165:userViewData == null");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            // The dialog is created once and reused, and it is shown only when not already
            // visible, so a repeated call does not start a second 30000 ms (30 s) timeout.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show(activity.getString2(R.string.company_contacts_loading), 30000,
                        new LoadingDialog.LoadingDialogCallback() {
                            @Override
                            public boolean onTimeout() {
                                // On timeout, a network-error toast appears only when the network
                                // status reads 0.
                                if (activity.getMainApp().getNetworkStatus().getStatus() == 0)
                                    activity.showToast(activity.getString2(R.string.net_error_please_check));
                                return true;
                            }
                        });
            }
        } else {
            // Hiding does nothing when the dialog was never created or is already hidden.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerHandlers() {
        // Only subcommand 22 is acted on, closing the loading dialog opened in onShow; every other
        // subcommand of message 8 is ignored.
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // 解析msg
                UserInfoRequest userInfoRequest = UserInfoRequest.fromBundle(msg.getData());

                switch (userInfoRequest.getSubCMD()) {
                    case 22:
                        showLoading(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
