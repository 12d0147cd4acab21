/*
 * Acts on a parsed QRCodeData inside a BaseActivity. handle checks the network, validates the
 * payload for its type, and then either opens a login screen at once or shows a loading dialog and
 * sends a request through registerProcessMessage. Replies come back on three command listeners
 * that the constructor registers on the activity. They act only while the activity is on top and a
 * payload is stored, and they use that payload to check each reply and pick the next screen. Each
 * screen change sets release-on-switch-out, starts the intent and then finishes the activity; the
 * optional Callback hears loading changes and dismissals.
 */
package com.taltevan.objects.other.QRCode;

import android.annotation.SuppressLint;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeCancelLoginItem;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeZallaRixYunCommonPlatformLoginItem;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeLoginEnterpriseItem;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeLoginItem;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

public class QRCodeDataHandler {

    private BaseActivity activity;
    /**
     * Created on the first showLoading(true) and reused after that.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Last payload passed to handle; the listeners compare replies against it and drop replies
     * while it is null.
     */
    private QRCodeData data;
    /**
     * May be null; every use is null-checked.
     */
    private Callback callback;

    public interface Callback {
        void onLoading(boolean loading);
        void onDismiss();
    }

    public QRCodeDataHandler(BaseActivity activity) {
        this(activity, null);
    }


    public QRCodeDataHandler(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // The listeners are live from construction on; until handle stores data, their null checks
        // drop replies.
        registerListeners(activity);
    }
    /**
     * Returns false when checkNetwork(true) returns false or the type's payload is empty or
     * negative; otherwise true, even though the outcome arrives later through the listeners.
     */
    public boolean handle(QRCodeData data){
        boolean ret = false;
        this.data = data;
        if (activity.checkNetwork(true)) {
            ret = true;
            switch (data.getType()) {
                case 0:
                    if (TextUtils.isEmpty(data.getToken())) {
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    } else if (activity.getMainApp().getUserSettings().isOtherClientOnline()) {
                        activity.setReleaseOnSwitchOut(true);
                        ActivitySwitcher.startIntent(activity, new QRCodeCancelLoginItem().toIntent(activity));
                        activity.finish();
                    } else {
                        showLoading(true);
                        activity.registerProcessMessage(QrCodeResultPM.createThirdType(data.getToken()));
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(data.getToken())) {
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    } else {
                        showLoading(true);
                        activity.registerProcessMessage(QrCodeResultPM.createFifthType(data.getToken()));
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(data.getSingleId())) {
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    } else {
                        showLoading(true);
                        // The command 26 listener accepts a subcommand 6 reply only if its first
                        // value equals this single id.
                        activity.registerProcessMessage(PmShieldPacket.createWithText(data.getSingleId()));
                    }
                    break;
                case 3: { //群
                    String groupUrl = data.getContent();
                    TaltevanLog.verbose("hjw QRCodeDataHandler handle  groupUrl="+groupUrl);
                    if (TextUtils.isEmpty(groupUrl)) {
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    } else {
                        showLoading(true);
                        // The command 11 listener takes a subcommand 51 reply for any stored
                        // payload.
                        GroupInfoPM pm = GroupInfoPM.forSubCmdType1(51);
                        pm.setKeyword(groupUrl);
                        activity.registerProcessMessage(pm);
                    }
                    break;
                }
                case 4:
                    if(data.getCompanyId()<0){
                        activity.showToastRes(R.string.enterprise_info_error);
                        ret = false;
                    }else{
                        // Only the dialog is shown; the command 11 listener acts on a subcommand
                        // 13 reply whose group id equals this company id.
                        showLoading(true);
                    }
                    break;
                case 5:// 扫码 登录 通用平台
                    if(TextUtils.isEmpty(data.getQrId())){
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    }else{
                        activity.setReleaseOnSwitchOut(true);
                        // Opens the platform login screen with the qr id and title at once, with
                        // no request and no loading dialog.
                        ActivitySwitcher.startIntent(activity, new QRCodeZallaRixYunCommonPlatformLoginItem(data.getQrId(), data.getTitle()).toIntent(activity));
                        activity.finish();
                    }
                    break;
                case 6: { //频道 关注
                    String groupUrl = data.getContent();
                    TaltevanLog.verbose("hjw QRCodeDataHandler handle  groupUrl="+groupUrl);
                    if (TextUtils.isEmpty(groupUrl)) {
                        activity.showToastRes(R.string.qr_code_invalid);
                        ret = false;
                    } else {
                        // Only the dialog is shown; nothing is sent here.
                        showLoading(true);
                    }
                    break;
                }
            }
        }
        return ret;
    }

    private void registerListeners(final BaseActivity target){
        // Reads QrCodeResultPM replies: subcommand 3 leads to QRCodeLoginItem and subcommand 5 to
        // QRCodeLoginEnterpriseItem, both built with the stored token.
        target.registerCmdListener(46, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops replies that arrive before handle, or while this activity is not on top.
                if(data==null){
                    return;
                }
                if(!target.isTopActivity()){
                    return;
                }
                QrCodeResultPM pm = QrCodeResultPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()){
                    case 3:
                        showLoading(false);
                        // When getSixth() is true the next screen opens; otherwise the getFifth()
                        // text, if any, is toasted and onDismiss fires.
                        if(pm.getSixth()){
                            activity.setReleaseOnSwitchOut(true);
                            ActivitySwitcher.startIntent(activity, new QRCodeLoginItem(data.getToken()).toIntent(activity));
                            activity.finish();
                        }else  {
                            showErrorText(pm.getFifth());
                        }
                        break;
                    case 5://企业
                        showLoading(false);
                        if (pm.getSixth()) {
                            activity.setReleaseOnSwitchOut(true);
                            ActivitySwitcher.startIntent(activity,
                                    new QRCodeLoginEnterpriseItem(data.getToken()).toIntent(activity));
                            activity.finish();
                        } else {
                            showErrorText(pm.getFifth());
                        }
                        break;
                }
            }
        });

        target.registerCmdListener(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!target.isTopActivity()) {
                    return;
                }
                GroupInfoPM pm = GroupInfoPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 13:
                        int companyId = pm.getGroupId();
                        // Subcommand 13 must match the stored company id, so a reply for group 42
                        // is ignored when company id 7 was scanned.
                        if(data!=null&&companyId==data.getCompanyId()) {
                            handleGroupResponse(pm, companyId);
                        }
                        break;
                    case 51:
                        int groupId = pm.getGroupId();
                        // Subcommand 51 is not compared against any id, so any reply is taken
                        // while data is set.
                        if(data!=null){
                            handleGroupResponse(pm, groupId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        target.registerCmdListener(26, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!activity.isTopActivity() || data ==null) {
                    return;
                }
                PmShieldPacket pm = PmShieldPacket.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 6:
                        // A reply for another single id is skipped and leaves the dialog open.
                        if(pm.getValueAt(0).equals(data.getSingleId())) {
                            showLoading(false);
                            if (pm.isSwitch()) {
                                // Opens the user's own page when the uid equals the id from
                                // getUserViewData(); otherwise it opens a friend detail keyed by
                                // makeKey(0, uid).
                                int uid = pm.getFid(0);
                                UserViewData user = activity.getMainApp().getUserViewData();
                                if(user!=null) {
                                    activity.setReleaseOnSwitchOut(true);
                                    if(uid == user.getUserId()){
                                        ActivitySwitcher.openMyInformation(activity);
                                    }else {
                                        MediaAttachment attachment = new MediaAttachment(com.taltevan.objects.HashKeys.makeKey(0, uid));
                                        attachment.setPosition(0);
                                        SendFriendApplyActivity.updateFromInfo(6, "");
                                        ActivitySwitcher.openFriendDetail(activity, attachment);
                                    }
                                    activity.finish();
                                }else {
                                    // User data is not ready yet, so it toasts and fires
                                    // onDismiss, and the activity stays open.
                                    showErrorRes(R.string.data_is_initing);
                                }
                            } else {
                                showErrorRes(R.string.qr_code_invalid);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Turns a group or company reply into a screen or a toast. Role 2 or 3 toasts not-exists. Role
     * 0 opens the chat when pinned, refuses when sortOrder is 2, and otherwise opens the join
     * screen. Any other role toasts not-public, and group type 8 picks the channel wording.
     * Example: role 0, not pinned and sortOrder 1 opens the join detail with the hint and sets
     * success.
     */
    private void handleGroupResponse(GroupInfoPM pm, int id) {
        boolean success = false;
        // Hidden first, so the dialog is gone whether the outcome is a new screen or a toast.
        showLoading(false);
        int role = pm.getRole();
        boolean pinned = pm.isPinned();
        int sortOrder = pm.getSortOrder();
        String icon = pm.getCoverUrl();
        int groupType = pm.getType();
        if (ArrayUtil.contains(role, new int[]{2, 3})) {
            if(groupType == 8) {
                activity.showToastRes(R.string.channel_not_exists);
            }else {
                activity.showToastRes(R.string.group_not_exists);
            }
        } else if (role == 0) {
            if (pinned) {
                activity.setReleaseOnSwitchOut(true);
                ActivitySwitcher.switchToChatActivity(
                        activity,
                        com.taltevan.objects.HashKeys.makeKey(groupType, id),
                        icon);
                activity.finish();
                success = true;
            } else if (sortOrder == 2) {
                activity.showToastRes(R.string.group_not_allow);
            } else {
                activity.setReleaseOnSwitchOut(true);
                ActivitySwitcher.openGroupJoinDetail(
                        activity,
                        id,
                        groupType,
                        icon,
                        sortOrder,
                        pm.getHint());
                activity.finish();
                success = true;
            }
        } else {
            if(groupType == 8) {
                activity.showToastRes(R.string.channel_not_public_applty);
            }else {
                activity.showToastRes(R.string.group_not_public_applty);
            }
        }
        // Null text adds no second toast after the specific one above; only onDismiss fires.
        if (!success) {
            showErrorText(null);
        }
    }

    /**
     * Shows the dialog at most once at a time; hiding does nothing unless it is showing, so
     * repeated calls send no extra loading callbacks.
     */
    private void showLoading(boolean enable){
        if(enable) {
            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            if(!loadingDialog.isShowing()) {
                // 5000 is passed as the dialog timeout. Cancel reports loading false, and a
                // timeout also toasts a network error; both return true.
                loadingDialog.show(activity.getString2(R.string.now_scanning), 5000, new LoadingDialog.CancelCallback() {
                    @Override
                    public boolean onCancel() {
                        setLoadingState(false);
                        return true;
                    }
                }, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        activity.showToastRes(R.string.net_error_please_check);
                        setLoadingState(false);
                        return true;
                    }
                });
                setLoadingState(true);
            }
        }else if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
            setLoadingState(false);
        }
    }

    private void setLoadingState(boolean loading) {
        if (callback != null) {
            callback.onLoading(loading);
        }
    }
    @SuppressLint("ResourceType")
    private void showErrorRes(@StringRes int resId) {
        // Zero or negative ids skip the toast but still call onDismiss.
        if (resId > 0) {
            activity.showToastRes(resId);
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private void showErrorText(String text) {
        // Null or empty text skips the toast but still calls onDismiss.
        if (!TextUtils.isEmpty(text)) {
            activity.showToast(text);
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
