/*
 * Screen for sending a friend application: it shows the chosen contact source, lets the user type
 * a message, and submits the request. The host activity is set first through create or
 * setActivity, and the setters for user id, source info, group type and group name fill fields
 * that onCreateView, the contact row's click and the send menu action read later. Sending builds a
 * GroupMemberProcess packet, registers it with the activity and closes the screen, while the back
 * action closes without sending.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.SpManagePacket;

import im.taltevan.R;

public class SendFriendApplyView extends BaseView {

    /**
     * Typed reference to the same activity the base class holds, so calls specific to
     * SendFriendApplyActivity need no cast.
     */
    private SendFriendApplyActivity activity = null;
    private TextView contactView = null;
    private RelativeLayout contactLayout = null;
    private EditText messageInput = null;
    private String contactName;
    private String userId, sourceInfo, groupName;
    private int groupType;

    public static SendFriendApplyView create(BaseActivity activity) {
        SendFriendApplyView act = new SendFriendApplyView();
        act.setActivity(activity);
        return act;
    }

    public SendFriendApplyView() {
        setLayoutId(R.layout.send_friend_apply);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        contactView = (TextView) rootView.findViewById(R.id.tv_contact_sp);
        contactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_sp);
        messageInput = (EditText) rootView.findViewById(R.id.et_input_apply_msg);
        // contactName has to be set before the view is created; a null name makes string
        // concatenation show "null >".
        contactView.setText(contactName + " >");
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for changing the contact source, passing the current user id
                // and source info.
                ActivitySwitcher.openChangeFriendSpFromVerify(userId, sourceInfo, activity);
            }
        });
        return rootView;
    }

    @Override
    public void setActivity(BaseActivity act) {
        // Skips the work when the same activity is passed again; the cast throws
        // ClassCastException for any activity that is not a SendFriendApplyActivity.
        if (activity != act) {
            super.setActivity(act);
            activity = (SendFriendApplyActivity) act;
        }
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
        // Writes straight to contactView, which is only assigned in onCreateView, so this expects
        // the view to exist already.
        contactView.setText(this.contactName + " >");
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // The packet goes out only while attached; when not attached, only the id is stored and no
        // request is sent.
        if (isAttached()) {
            SpManagePacket packet = SpManagePacket.create(8);
            packet.setFriId(HashKeys.getId(this.userId));
            activity.registerProcessMessage(packet);
        }
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setGroupType(int groupType) { this.groupType = groupType; }
    public void setGroupName(String groupName) { this.groupName = groupName; }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returned to the framework as the handled flag; it turns false only when sending is
        // refused because the connection is not in state 3.
        boolean reValue = true;
        switch (itemId) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                String msg = messageInput.getText().toString();
                // 3 means the connection is established
                if (activity.getMainApp().getNetworkStatus().getStatus() != 3) {
                    activity.showToast(activity.getString2(R.string.net_error_please_check));
                    reValue = false;
                } else {
                    // Sub-command 2 on the user's hash key, carrying the source hash key, the
                    // typed message and the group type, with the check-out flag set.
                    GroupMemberProcess gmPacket = GroupMemberProcess.createWithHashKey(2, userId);
                    gmPacket.setAddSpHashKey(sourceInfo);
                    gmPacket.setNeedCheckOut(true);
                    gmPacket.setAnswer(msg);
                    gmPacket.setFromId(groupType);
                    // Only group types 3 and 4 carry the group name; every other type, including
                    // the default 0, sends none.
                    if(groupType == 3||groupType == 4){
                        TaltevanLog.debug("SendFriendApplyActivity groupName:" + groupName);
                        gmPacket.setGroupName(groupName);
                    }
                    activity.registerProcessMessage(gmPacket);
                    activity.showToastRes(R.string.the_check_information_has_been_sent_please_wait);
                    // The screen closes right after registering the packet and shows a wait
                    // message, so it never waits here for a reply.
                    activity.backWithRelease();
                }
                break;
        }
        return reValue;
    }
}
