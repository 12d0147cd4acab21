/*
 * Lists the account's devices, lets the user toggle rows, and on confirmation asks for the other
 * devices to be deleted before moving on to phone verification. A DeviceListManager created in
 * setActivity supplies the rows that onCreateView hands to the adapter, and its listener redraws
 * the list when data changes. onResume shows a spinner and requests the list, and the confirm
 * dialog sends a sub-command 40 request carrying the other devices' names. Replies arrive through
 * the type-8 handler, which hides the spinner, drops deleted devices from the manager, and then
 * either opens phone verification or shows a retry toast. entryType is only forwarded to the phone
 * verification screen.
 */
package com.taltevan.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.adapter.DeviceManagerAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.bus.EventBus;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.DeviceListManager;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ProfileItem;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.deivce_confirm_layout)
public class DeviceConfirmView extends BaseView {
    private Button confirmButton = null;
    private ListView deviceList = null;
    private TextView headHint = null;
    private ImageView headIcon = null;
    private DeviceManagerAdapter adapter = null;
    private DeviceListManager deviceManager;
    private int entryType;
    private LoadingDialog progressDialog = null;

    /**
     * Binds the activity at once, because onCreateView reads the device manager that setActivity
     * creates.
     */
    public static DeviceConfirmView create(BaseActivity activity) {
        DeviceConfirmView deviceConfirmView = new DeviceConfirmView();
        deviceConfirmView.setActivity(activity);
        return deviceConfirmView;
    }

    /**
     * Each call replaces the device manager with a new one listening on this activity, so it must
     * run before onCreateView builds the adapter from the manager's devices.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        deviceManager = new DeviceListManager();
        deviceManager.listenDeviceEvents(this.baseActivity);
    }

    /**
     * Stored only to be passed to ActivitySwitcher.openPhoneVerify on both paths that leave this
     * screen.
     */
    public void setEntryType(int style) {
        entryType = style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        confirmButton = (Button) rootView.findViewById(R.id.confirmBtn);
        deviceList = (ListView) rootView.findViewById(R.id.lv_equipments);
        headHint = (TextView) rootView.findViewById(R.id.tv_head_hint);
        headIcon = (ImageView) rootView.findViewById(R.id.iv_head_hint);
        adapter = new DeviceManagerAdapter(baseActivity, deviceManager.getDevices());
        deviceList.setAdapter(adapter);
        setupListeners();
        return rootView;
    }

    private void setupListeners() {
        // The listener is registered under the key "device_list"; onChanged ignores its flag and
        // only redraws the list, and onItemChanged does nothing.
        deviceManager.addListener("device_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean logoutResult) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int loginType, int errorCode, String errorMsg) {
            }
        });
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is not selectable
                if (position != 0) {
                    // Selection is toggled on the manager's item for the clicked position, then
                    // the list is redrawn so the row shows its new state.
                    ProfileItem item = deviceManager.getDeviceAt(position);
                    item.setSelected(!item.isSelected());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Dialog.DialogBuilder(baseActivity).setStyle(2).setTitle(R.string.we_will_delete_un_trust_device).setMessage(R.string.we_will_delete_un_trust_device_1).setNegativeButton(R.string.cancel).setPositiveButton(R.string.delete, R.color.red, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        // The other devices' names become the request's client ids. For example,
                        // two devices named A and B give tails {A, B} and one sub-command 40
                        // request, while an empty list skips the request and opens phone
                        // verification directly.
                        List<ProfileItem> devices = deviceManager.getOtherDevices();
                        String[] tails = new String[devices.size()];
                        for (int i = 0; i < devices.size(); i++) {
                            ProfileItem item = devices.get(i);
                            tails[i] = item.getName();
                        }
                        if (devices.size() == 0) {
                            TaltevanLog.info("debug_trace", "DeviceConfirmView:onClick:108:");
                            ActivitySwitcher.openPhoneVerify(baseActivity, true, entryType);
                        } else {
                            UserInfoRequest msg = UserInfoRequest.createForSubCmd(40);
                            msg.setClientIds(tails);
                            baseActivity.registerProcessMessage(msg);
                            // The spinner stays up until the sub-command 40 reply reaches the
                            // type-8 handler.
                            showProgress(true);
                        }
                        return true;
                    }
                }).show();
            }
        });
    }


    /**
     * One LoadingDialog is created lazily and reused, and a visible one is dismissed and shown
     * again rather than stacked. Hiding does nothing if the dialog was never created or is not
     * showing.
     */
    public void showProgress(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(baseActivity);
            }

            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog.show(baseActivity.getString2(R.string.please_wait), new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    return true;
                }
            });
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only while attached; the spinner shown here is hidden when the handler receives
        // sub-command 22.
        if (isAttached()) {
            showProgress(true);
            deviceManager.requestDeviceList(baseActivity);
        }
    }

    @Override
    protected void registerHandlers() {
        // Type-8 messages are decoded to UserInfoRequest and dispatched on sub-command, and any
        // other sub-command is ignored.
        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                UserInfoRequest model = UserInfoRequest.fromBundle(msg.getData());
                switch (model.getSubCMD()) {
                    case 22:
                        showProgress(false);
                        break;
                    case 40:
                        showProgress(false);
                        // slot15 holds a JSON reply with result, succ_list and fail_list. For
                        // example, result 0 with succ_list [A, B] and an empty fail_list removes A
                        // and B, posts them as event 4 and opens phone verification, whereas
                        // fail_list [C] keeps the user here with a partial-failure toast.
                        String info = model.getSlot15();
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            int result = jsonObject.optInt("result");
                            if (result == 0) {
                                JSONArray slot1 = jsonObject.optJSONArray("succ_list");
                                LinkedList<String> deletedDevices = new LinkedList<String>();
                                for (int i = 0; i < slot1.length(); i++) {
                                    deletedDevices.add(slot1.optString(i));
                                    deviceManager.removeDevice(deletedDevices.get(i));
                                }
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                EventBus.getInstance().post(4, deletedDevices);

                                if (jsonObject.optJSONArray("fail_list").length() == 0) {
                                    ActivitySwitcher.openPhoneVerify(baseActivity, true, entryType);
                                } else {
                                    baseActivity.showToastRes(R.string.delete_some_login_device_please_retry);
                                }
                            } else {
                                baseActivity.showToastRes(R.string.delete_login_device_please_retry);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed; the spinner is already hidden and
                            // the list is still redrawn below.
                            e.printStackTrace();
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
