/*
 * Shows the detail screen for one chat partner, named by talkerId: a header with avatar and name,
 * plus rows to open the profile, view images, delete all messages and pin the chat. onCreateView
 * binds the views and keeps a progress layout up, and onResume builds a fresh ListOption, reads
 * the local pin and contact state and sends requests through the activity's
 * registerProcessMessage. Replies come back through the handlers set up in registerHandlers, which
 * match each reply's key against talkerId. The group-info reply swaps the progress layout for the
 * content and fills chatData and the header. toppingState blocks the pin checkbox while a pin
 * change waits for its reply, and talkerId must be set before the view is created and resumed, or
 * nothing is loaded.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatDetailActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.serialization.ReportData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataWrapper;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;
import com.taltevan.widget.checkbox.ItemSelectedImageCheckBox;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@ViewLayoutId(R.layout.safe_chat_detail_view)
@SuppressLint("ValidFragment")
public class SafeChatDetailView extends BaseView {

    /**
     * Typed reference to the host, set in setActivity and nulled in onDestroy; the handlers for
     * ids 2, 3 and 6 test it so they do no work once the view is destroyed.
     */
    private SafeChatDetailActivity activity = null;

    /**
     * Model of the partner, rebuilt on every onResume and filled in from replies; while it is null
     * the delete dialog does not open and reporting shows a wait toast.
     */
    private ListOption chatData = null;

    private RelativeLayout progressLayout = null;
    private ScrollView containerScroll = null;
    private RelativeLayout headLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView createGroupText = null;
    private RelativeLayout deleteAllLayout = null;
    private RelativeLayout imageLayout = null;
    private RelativeLayout toppingLayout = null;
    private ItemSelectedImageCheckBox toppingCheckBox = null;
    // -1 while the topping state is unknown or a change request is pending
    private int toppingState = -1;

    /**
     * Hash key of the partner, empty by default; every reply handler compares keys against it, and
     * an empty value makes refreshState and onResume do nothing.
     */
    private String talkerId = "";
    /**
     * Filled by the sub-command 8 reply of handler 3 and passed on when the change-friend screen
     * opens; it stays null until that reply arrives.
     */
    private String spKey = null;
    private String spName = null;

    /**
     * Loading dialog that handlers 3 and 6 dismiss, only when it is not null, once a matching
     * reply ends the add-contact flow.
     */
    private LoadingDialog listener = null;

    /**
     * When true, a matching sub-command 1 reply in handler 3 ends the add-contact flow with a
     * toast and opens the change-friend screen; handlers 3 and 6 clear it.
     */
    private boolean pendingAddContact = false;

    /**
     * Attaches the activity before returning, but the caller must still call setTalkerId before
     * the view is created and resumed.
     */
    public static SafeChatDetailView newInstance(SafeChatDetailActivity activity) {
        SafeChatDetailView chatDetailView = new SafeChatDetailView();
        chatDetailView.setActivity(activity);
        return chatDetailView;
    }

    public void setTalkerId(String talkerId) {
        this.talkerId = talkerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call comes first because rootView, used by every lookup below, is a BaseView
        // field.
        super.onCreateView(inflater,container,savedInstanceState);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        // The content stays invisible behind the progress layout until a group-info reply with
        // sub-command 3 for this talker arrives in handler 2.
        progressLayout.setVisibility(View.VISIBLE);
        containerScroll = (ScrollView) rootView.findViewById(R.id.sv_container);
        containerScroll.setVisibility(View.INVISIBLE);

        headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.rlImgRl);
        createGroupText = (TextView) rootView.findViewById(R.id.tvCreateDiscussGroup);

        deleteAllLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);
        toppingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
        toppingCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
        // refreshState sets the checkbox before bindListeners attaches the change listener, so
        // this first setChecked cannot send a pin request.
        refreshState();
        bindListeners();
        return rootView;
    }

    /**
     * Reads local caches only, with no network request: the pin state comes from the recent-chat
     * manager and the contact entry from the contact manager.
     */
    private void refreshState(){
        if (!TextUtils.isEmpty(talkerId)) {
            MainApp mainApp = activity.getMainApp();
            ViewDataWrapper viewDataWrapper = mainApp.getRecentChatManager().findItem(talkerId);
            // For example, a recent-chat entry whose hasUnread() is true gives state 1 and a
            // checked box; no entry, or false, gives 0; this also clears a pending -1.
            toppingState = viewDataWrapper != null && viewDataWrapper.hasUnread() ? 1 : 0;
            toppingCheckBox.setChecked(toppingState == 1);

            // The contact is looked up by HashKeys.getId of the key, not by the full key.
            ListOption chatObject = mainApp.getContactMgr().findContact(HashKeys.getId(talkerId));

            if (chatObject != null) {
                UserViewData uvd = mainApp.getUserViewData();
                if (uvd != null) {
                    uvd.checkUnsetLimits(baseActivity);
                }
                // This view only ever hides the create-group text and never shows it again, so
                // once hidden it stays hidden for the view's lifetime.
                if (chatObject.getType() == 5 || chatObject.isRestricted()) {
                    createGroupText.setVisibility(View.GONE);
                }

            }
        }
    }

    private void bindListeners() {
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a stats event and resets the friend-apply source through
                // updateFromInfo(0, "") before opening the partner's profile by key.
                StatsReporter.report(10199, 0);
                SendFriendApplyActivity.updateFromInfo(0, "");
                ActivitySwitcher.openFriendDetailByKey(baseActivity,talkerId);
            }
        });

        deleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openSafeChatImage(baseActivity,talkerId);
            }
        });

        toppingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row acts as a tap on the checkbox, so both go through the
                // one change listener below.
                toppingCheckBox.performClick();
            }
        });

        toppingCheckBox.setOnCheckChangeListener(new CheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox buttonView, boolean isChecked) {
                // While a change waits for its reply (state -1), the toggle is undone and the user
                // is asked to wait, so two requests cannot overlap.
                if (toppingState < 0) {
                    activity.showToast(activity.getString2(R.string.please_wait));
                    toppingCheckBox.setChecked(!isChecked);
                } else {
                    if (!TextUtils.isEmpty(talkerId)) {
                        // With state 0 a tap pins: if canAdd() is true, a sub-command 9 request is
                        // sent and the state becomes -1 until handler 50 reports; if false, a
                        // toast about the pin limit shows and the box is set back.
                        if (toppingState == 0) {
                            boolean canAdd = activity.getMainApp().getRecentChatManager().canAdd();
                            if (canAdd) {
                                RecentlyListPM req = RecentlyListPM.createWithSubCmd(9);
                                req.setObjHashKey(0,talkerId);
                                activity.registerProcessMessage(req);
                                toppingState = -1;
                            } else {
                                activity.showToast(activity.getString2(R.string.max_setup_top_objects));
                                toppingCheckBox.setChecked(!isChecked);
                            }

                        } else {
                            // With state 1 a tap unpins through sub-command 10, and the state
                            // again waits at -1 for the reply in handler 50.
                            RecentlyListPM req = RecentlyListPM.createWithSubCmd(10);
                            req.setObjHashKey(0,talkerId);
                            activity.registerProcessMessage(req);
                            toppingState = -1;
                        }
                    } else {
                        // With no talker key no request can be built, so the toggle is undone and
                        // an error toast shows.
                        activity.showToast(activity.getString2(R.string.user_data_is_error));
                        toppingCheckBox.setChecked(!isChecked);
                    }
                }
            }
        });

    }

    /**
     * Does nothing until onResume has built chatData, and deletes nothing locally; it only sends
     * the request when the user confirms.
     */
    private void showDeleteDialog(){
        if (chatData != null) {
            String name = chatData.getText();
            // The message names the partner by chatData's text and falls back to the this_object
            // string when that text is empty.
            new Dialog.DialogBuilder(activity)
                    .setStyle(2)
                    .setMessage(String.format(activity.getString2(R.string.confirm_delete_chat_object_all_msg), (TextUtils.isEmpty(name) ? activity.getString2(R.string.this_object):name)))
                    .setTitle(R.string.delete_hint)
                    .setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            // Sends sub-command 73 keyed by talkerId; this view waits for no reply
                            // to it.
                            PmRequest pmRequest = PmRequest.createWithSubCmd(73);
                            pmRequest.setHashKey(talkerId);
                            activity.registerProcessMessage(pmRequest);
                            return true;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            return true;
                        }
                    })
                    .show();
        }
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Skips the work when the same activity is passed again; the cast throws
        // ClassCastException if the activity is not a SafeChatDetailActivity.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (SafeChatDetailActivity) activity;
        }
    }

    @Override
    protected void registerHandlers() {
        // Group-info replies can carry several entries; getOption() gives the count, and only the
        // entry whose text equals talkerId is used.
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess recvDt = GroupInfoProcess.fromBundle(msg.getData());
                int count = recvDt.getOption();
                for (int i = 0; i < count; i++) {
                    if (talkerId.equals(recvDt.getEntryText(i))) {
                        if (activity == null) {
                            return;
                        }
                        switch (recvDt.getSubCMD()) {
                            // Only sub-command 3 changes the screen, and for a matching entry the
                            // break below ends the loop at the first match.
                            case 3:
                                progressLayout.setVisibility(View.INVISIBLE);
                                containerScroll.setVisibility(View.VISIBLE);

                                // Both updates read entry i of the same reply; updateChatObject
                                // runs first and updateHeader then overwrites several of the same
                                // fields.
                                updateChatObject(recvDt, i);

                                updateHeader(recvDt, i);
                                break;
                        }
                        break;
                    }
                }
            }
        });

        registerHandler(3, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (activity == null) {
                    return;
                }

                SpManagePacket mb = SpManagePacket.fromBundle(msg.getData());
                switch (mb.getSubCMD()) {
                    case 1:
                        // Replies carry only the friend id, so a key is built with
                        // HashKeys.makeKey(0, id) to compare with talkerId.
                        String getLnk = HashKeys.makeKey(0,
                                mb.getFriId());
                        if (getLnk.equals(talkerId)) {
                            if (pendingAddContact) {
                                pendingAddContact = false;
                                if (listener != null) {
                                    listener.dismiss();
                                }
                                activity.showToast(activity
                                        .getString2(R.string.added_contact));
                                // spKey comes from an earlier sub-command 8 reply and is still
                                // null if that reply has not arrived yet.
                                ActivitySwitcher.openChangeFriendSp(talkerId, spKey, activity, true);
                            }
                            // Sub-commands 1 and 3 both reload friend info and chat detail for
                            // this talker; sub-command 7 reloads friend info only.
                            refreshAll();
                        }
                        break;
                    case 3:
                        String dltLink = HashKeys.makeKey(0,
                                mb.getFriId());
                        if (dltLink.equals(talkerId)) {
                            refreshAll();
                        }
                        break;
                    case 7:
                        String dltKey = HashKeys.makeKey(0,
                                mb.getFriId());
                        if (dltKey.equals(talkerId)) {
                            requestFriendInfo();
                        }
                        break;
                    case 8: {
                        // Only stores the values for later use in case 1 and logs them; nothing on
                        // screen changes.
                        spKey = mb.getSpHashKey();
                        spName = mb.getOneSpName();
                        boolean foundIt = mb.isFoundSp();
                        AppLog.debug("FriendDetailView, getFriendSp, sphk="
                                + spKey + ", spName=" + spName + ", foundIt="
                                + foundIt);
                        break;
                    }
                }
            }
        });

        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (activity == null) {
                    return;
                }
                LoginMessage rmb = LoginMessage.fromBundle(msg
                        .getData());
                switch (rmb.getSubCMD()) {
                    case 9:
                        String getLnk = rmb.getHashKey();
                        // A matching sub-command 9 reply ends any add-contact flow and leaves this
                        // screen for the main activity.
                        if (getLnk.equals(talkerId)) {
                            pendingAddContact = false;
                            if (listener != null) {
                                listener.dismiss();
                            }
                            ActivitySwitcher.openMainActivityDefault(activity);
                        }
                        break;
                }
            }
        });

        registerHandler(50, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RecentlyListPM pm = RecentlyListPM.fromBundle(msg.getData());
                // Sub-commands 0 and 1 both carry a list of recent-chat entries with a pin index
                // for each.
                switch (pm.getSubCMD()) {
                    case 0:
                    case 1:
                        int count = pm.getSize();
                        for(int i = 0; i < count; ++i) {
                            String rlHashKey = pm.getObjHashKey(i);
                            if (!TextUtils.isEmpty(talkerId) && talkerId.equals(rlHashKey)) {
                                // A pin index above 0 means pinned, so an index of 2 gives state 1
                                // and an index of 0 gives 0.
                                toppingState = pm.getToppingIndex(i) > 0 ?  1 : 0;
                                break;
                            }
                        }

                        // If no entry matches, toppingState keeps its old value; when that is -1
                        // the box shows unchecked and taps keep getting the wait toast.
                        toppingCheckBox.setChecked(toppingState == 1);
                        break;

                }
            }
        });

        registerHandler(25, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SettingMessage pkt = SettingMessage.wrap(msg.getData());
                switch (pkt.getSubCMD()) {
                    case 12:
                        // Only the visible activity acts on this reply, so a report check started
                        // elsewhere does not open a second report screen.
                        if (!baseActivity.isTopActivity()) {
                            AppLog.info("debugTest", "ChatDetailView,SUB_CHECK_REPORT_STATE, not current activity");
                            return;
                        }
                        if (chatData != null) {
                            int errCode = pkt.getInt("/21");
                            String errMsg = pkt.getString("/22");
                            // The reply's code under "/21" decides the outcome: 0 opens the report
                            // screen with the partner's type, name and digit id, and any other
                            // code shows the message under "/22" if it has one.
                            if (errCode == 0) {
                                ReportData reportData = new ReportData(chatData.getReportType(), chatData.getType());
                                reportData.setName(chatData.getText());
                                reportData.setDigitId(chatData.getDigitId());
                                ActivitySwitcher.builder(ReportViolationActivity.class)
                                        .putSerializable(ReportViolationActivity.EXTRA_REPORT_DATA, reportData)
                                        .start(baseActivity);
                            } else {
                                if (!TextUtils.isEmpty(errMsg)) {
                                    baseActivity.showToast(errMsg);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copies entry fields only when the entry text equals chatData's key; since chatData is built
     * from talkerId, the match in handler 2 normally passes.
     */
    private void updateChatObject(GroupInfoProcess recvDt, int finalIndex) {
        if (chatData == null || recvDt == null) {
            return;
        }
        if (recvDt.getEntryText(finalIndex).equals(chatData.getKey())) {
            chatData.setText(recvDt.getNickname(finalIndex));
            chatData.setSignature(recvDt.getSignature(finalIndex));
            chatData.setGender(recvDt.getGender(finalIndex));
            chatData.setFriend(recvDt.getFriendState(finalIndex) == 1);
            chatData.setDigitId(recvDt.getDigitId(finalIndex));
            chatData.setSignature(recvDt.getSignatureText(finalIndex));
        }
    }

    private void updateHeader(GroupInfoProcess recvDt, int finalIndex) {
        int jobState = recvDt.getJobState(finalIndex);
        // Only user status 103 counts as locked here; every other status leaves the header
        // clickable unless jobState says otherwise.
        int isLocked = recvDt.getUserStatus(finalIndex) == 103 ? 1 : 0;
        chatData.setTitle(recvDt.getIconUrl(finalIndex));
        chatData.setDepartment(recvDt.getDepartment(finalIndex));
        String tagDesc = recvDt.getTagDesc(finalIndex);
        chatData.setTagDesc(tagDesc);

        // The name is read before setText below, so the label shows chatData's display text as it
        // stood before this reply's nickname.
        String showName = chatData.getDisplayText();
        chatData.setText(recvDt.getNickname(finalIndex));
        chatData.setSignature(recvDt.getSignature(finalIndex));
        chatData.setGender(recvDt.getGender(finalIndex));
        chatData.setPhone(recvDt.getPhone(finalIndex));
        // A custom avatar, when the reply has one, replaces the head address set above (setTitle
        // keeps the title on an empty value); loadImage shows the title.
        chatData.setTitle(recvDt.getCustomAvatar(finalIndex));

        chatData.loadImage(activity,headImage);
        // For example, a name "Ann" with jobState 12 shows as "Ann(" plus the leave_job text plus
        // ")" and the header can't be tapped; a locked user only loses the tap.
        if (jobState == 12) {
            headLayout.setClickable(false);
            String quit = activity.getString2(R.string.leave_job);
            showName += ("(" + quit + ")");
        } else if (isLocked != 0) {
            headLayout.setClickable(false);
        } else {
            headLayout.setClickable(true);
        }
        nameText.setText(showName);
    }

    @Override
    public void onResume() {
        // Each resume starts from a new ListOption, so fields from earlier replies are dropped and
        // then filled again by the requests in refreshAll.
        super.onResume();
        if (!TextUtils.isEmpty(talkerId)) {
            chatData = new ListOption(talkerId);
            refreshState();
            refreshAll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids that neither case handles.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                startReport();
                break;

        }
        return true;
    }

    private void startReport() {
        // Text and digit id are filled only by group-info replies, so reporting before they arrive
        // shows a still-loading toast.
        if (chatData == null || TextUtils.isEmpty(chatData.getText()) || TextUtils.isEmpty(chatData.getDigitId())) {
            baseActivity.showToastRes(R.string.data_is_initing);
            return;
        }
        // The report check is sent only when checkNetwork(true) returns true; its reply goes to
        // handler 25, sub-command 12.
        if (baseActivity.checkNetwork(true)) {
            StatsReporter.report(10443, 0);
            SettingMessage pmRequest = SettingMessage.create(12);
            pmRequest.setString("/19", chatData.getKey());
            baseActivity.registerProcessMessage(pmRequest);
        }
    }

    private void requestChatDetail(){
        // Its reply comes back through handler 2, where sub-command 3 shows the content.
        GroupInfoProcess gip = GroupInfoProcess.createWithText(5,talkerId);
        activity.registerProcessMessage(gip);
    }

    private void requestFriendInfo(){
        // Its sub-command 8 reply is stored in spKey and spName by handler 3.
        SpManagePacket req = SpManagePacket.create(8);
        req.setFriId(HashKeys.getId(talkerId));
        activity.registerProcessMessage(req);
    }

    private void refreshAll(){
        // Friend info is requested before chat detail, but replies are matched by key and
        // sub-command, not by the order they arrive in.
        requestFriendInfo();
        requestChatDetail();
    }

    @Override
    public void onDestroy() {
        // Views and models are dropped after the base teardown; the handlers for ids 2, 3 and 6
        // then see a null activity and return.
        super.onDestroy();
        activity = null;
        chatData = null;
        progressLayout = null;
        containerScroll = null;
        headLayout = null;
        headImage = null;
        nameText = null;
        createGroupText = null;
        deleteAllLayout = null;
        listener = null;
        toppingLayout = null;
        toppingCheckBox = null;
    }
}
