/*
 * Tracks the phone's call state through a single shared monitor. start registers a
 * PhoneStateListener with the TelephonyManager. Each state change is translated to 0 for idle, 1
 * for ringing or 2 for off-hook and passed to every added CallStateListener. stop unregisters the
 * listener and clears the callbacks, so they must be added again after a later start. Static
 * helpers read the call state, check that a SIM is present, dial after asking for the call
 * permission, open a conversation, and launch the system contact-insert screens.
 */
package com.taltevan.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.permission.PermissionCallback;
import com.taltevan.misc.permission.PermissionRequester;
import com.taltevan.objects.HashKeys;

import im.taltevan.R;

import java.util.ArrayList;

public class PhoneCallMonitor {
    /**
     * Set by start and kept so that stop can unregister the same listener; both fields stay null
     * until start runs.
     */
    private TelephonyManager telephonyManager = null;
    // 通话监听
    private CallStateMonitor listener = null;
    /**
     * Callbacks are invoked in the order they were added, and stop empties the list.
     */
    private ArrayList<CallStateListener> callStateListeners =
        new ArrayList<CallStateListener>();


    private static PhoneCallMonitor instance = null;
    /**
     * Created on the first call and shared after that.
     */
    public static PhoneCallMonitor getInstance(){
        if (instance == null){
            instance = new PhoneCallMonitor();
        }
        return instance;
    }

    private PhoneCallMonitor(){

    }

    /**
     * 添加通话状态的回调
     * @param callStateListener
     */
    public void addCallStateListener(CallStateListener callStateListener){
        // Null is ignored; a listener added twice is called twice.
        if (callStateListener != null){
            callStateListeners.add(callStateListener);
        }
    }

    /**
     * 开始监听是否有电话打入
     * @param context
     */
    public void start(Context context){
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 开始监听是否有电话进来
        listener = new CallStateMonitor();
        // State changes only reach callStateListeners after this registration.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        TaltevanLog.debug("开始监听是否有电话打入");
    }

    /**
     * 结束电话监听
     */
    public void stop(){
        // If start never ran, this returns without clearing the callbacks.
        if (telephonyManager == null || listener == null){
            return;
        }
        TaltevanLog.debug("停止监听是否有电话打入");
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        callStateListeners.clear();
    }

    /**
     * 获取通话状态
     */
    public static int getCallState(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null){
            // Without a telephony service the state is reported as off-hook.
            return TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            return telephonyManager.getCallState();
        }
    }

    /**
     * 打开聊天界面
     * @param activity
     * @param contactFc
     */
    public static void openConversation(BaseActivity activity, String contactFc){
        // Hash keys of type 0 open with bizMode 0; every other type opens with bizMode 1.
        int bizMode = HashKeys.getType(contactFc) == 0 ? 0 : 1;
        activity.getMainApp().getChatMsgHelper().openConversation(activity, contactFc, bizMode);
    }

    /**
     * 设备是否具备打电话资格
     * @param context
     */
    public static boolean isSimReady(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            int netType = telephonyManager.getNetworkType();
            int simCardState = telephonyManager.getSimState();

            TaltevanLog.info("当前设备PhoneType = " + phoneType + ", netType=" + netType + ", simState=" + simCardState);
            // Only SIM presence decides the result; the phone and network types are only logged. A
            // null manager gives false.
            return simCardState != TelephonyManager.SIM_STATE_ABSENT;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static void makePhoneCall(final BaseActivity activity, final String phoneNumber){
        // A null activity or number returns silently, without asking for the permission.
        if (activity == null || phoneNumber == null)
            return;

        // check permission
        String[] permissions = new String[]{
            "android.permission.CALL_PHONE"
        };
        PermissionRequester.request(activity, permissions, "", new PermissionCallback() {
            @Override
            public void onGranted() {
                // 有权限
                if (!PhoneCallMonitor.isSimReady(activity)) {
                    activity.showToast(activity.getString2(R.string.fail_to_find_phone_call_app));
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Denial ends the request without any message.
            @Override
            public void onDenied() {
                // 无权限
            }
            @Override
            public boolean onShowRationale(String[] strings){
                // 有permission permanently denied,禁止权限回调
                return false;
            }



        });
    }
    /**
     * 添加通讯录
     *
     * @param srcActivity
     * @param userName      联系人名称
     * @param companyName   公司名称
     * @param email         邮件地址
     * @param phoneNumber   手机号码
     * @param anotherNumber 其他联系电话
     * @param pagerNumber   第三个联系电话
     * @param job_title     职位
     */
    public static void addContact(BaseActivity srcActivity, String userName, String companyName, String email,
                                  String phoneNumber, String anotherNumber, String pagerNumber, String job_title) {
        // Opens the system insert screen with these fields prefilled through the classic contact
        // extra keys; this method does not save anything itself.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // 联系人数据类型
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtra("name", userName);
        intent.putExtra("company", companyName); // 公司
        intent.putExtra("email", email); // 邮件
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("secondary_phone", anotherNumber);
        intent.putExtra("tertiary_phone", pagerNumber);
        intent.putExtra("job_title", job_title);
        srcActivity.startActivity(intent);
    }

    public static void insertPhoneContact(BaseActivity srcActivity, String mobile) {
        // Lets the user pick an existing contact or create one, with the mobile number prefilled.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        // 将电话号码插入现有联系人的编辑器, 和该意向一起传递的数据将被用来预填充编辑区域
        intent.putExtra("phone", mobile);
        intent.putExtra("phone_type", 2);
        srcActivity.startActivity(intent);
    }

    /**
     * An inner, non-static class, so it reads the outer callback list directly.
     */
    class CallStateMonitor extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any state other than the three handled keeps type 0, the same as idle.
            int type = 0;
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        TaltevanLog.debug("CCPhoneUtil TelephonyManager.CALL_STATE_IDLE");
                        type = 0;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        TaltevanLog.debug("CCPhoneUtil TelephonyManager.CALL_STATE_RINGING");
                        type = 1;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        TaltevanLog.debug("CCPhoneUtil TelephonyManager.CALL_STATE_OFFHOOK");
                        type = 2;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each callback receives the translated type and the number the system passed.
            for (int i = 0; i < callStateListeners.size(); i++){
                callStateListeners.get(i).onCallState(type, incomingNumber);
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * 通话状态的回调
     */
    public interface CallStateListener{

        /**
         *
         * @param state 去电/通话状态
         */
        public void onCallState(int state, String mobile);
    }

}
