/*
 * Shows a group's name, id and avatar before joining, then either sends a join request or opens
 * the verification screen when the button is tapped. setGroupInfo must run before the view is
 * created, because onCreateView reads the stored fields to fill the layout and to choose the
 * placeholder and button label. When verifyMode is 0, the tap registers a GroupInfoPM with
 * sub-command 11 on the activity. The reply comes back through the handler registered under id 11.
 * If the reply matches this group and carries no error text, the screen switches to the group chat
 * and closes itself.
 */
package com.taltevan.view;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.GroupJoinDetailActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;

import im.taltevan.R;

public class GroupJoinDetailView extends BaseView {

    /**
     * These fields are a snapshot filled by setGroupInfo. They are read when the view is built and
     * again when the join reply arrives.
     */
    private String groupName;
    private int groupId, groupType;
    private int verifyMode;
    private String headUrl;

    private GroupJoinDetailActivity joinActivity;
    private Button joinButton;

    public GroupJoinDetailView() {
        setLayoutId(R.layout.act_join_group_detail);
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        // The typed reference lets the handler reach getMainApp, isActive and showToast. An
        // activity of any other class throws ClassCastException here.
        joinActivity = (GroupJoinDetailActivity)activity;
    }

    public void setGroupInfo(int id, String name, int type, int verify, String url) {
        this.groupId = id;
        this.groupName = name;
        this.groupType = type;
        this.verifyMode = verify;
        this.headUrl = url;
    }

    /**
     * Passing the activity here runs setActivity, so joinActivity is set before onCreateView
     * dereferences it.
     */
    public static GroupJoinDetailView create(BaseActivity activity) {
        GroupJoinDetailView view = new GroupJoinDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        TextView nameTv = (TextView)rootView.findViewById(R.id.nameTv);
        nameTv.setText(groupName);

        TextView idTv = (TextView)rootView.findViewById(R.id.idTv);
        idTv.setText(String.valueOf(groupId));

        ImageView headView = (ImageView)rootView.findViewById(R.id.headIv);
        joinButton = (Button)rootView.findViewById(R.id.joinBtn);

        Drawable placeHolder;
        // Type 8 is the channel case and gets the channel placeholder and label. Every other type
        // falls back to the ordinary group ones.
        if (groupType == 8) {
            // channel
            placeHolder = joinActivity.getMainApp().getImageEngine().loadHeadDrawable("head_channel");
            joinButton.setText(R.string.join_in_channel);
        } else {
            placeHolder = joinActivity.getMainApp().getImageEngine().loadHeadDrawable("head_norgroup");
            joinButton.setText(R.string.join_in_cogroup);
        }

        // Uri.parse receives headUrl as is, so setGroupInfo must have supplied a non-null url. The
        // placeholder chosen above is passed along with it.
        joinActivity.getMainApp().getImageEngine().displayUri(baseActivity, headView, Uri.parse(headUrl), placeHolder);

        // The listener is bound only after joinButton was looked up above. Binding it earlier
        // would dereference a null button.
        bindJoinClick();

        return rootView;
    }

    private void bindJoinClick() {
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyMode 0 sends the request at once. Any other value opens the verification
                // screen with empty text fields instead.
                if (verifyMode == 0) {
                    // can join directly
                    GroupInfoPM groupInfoPM;
                    // The builder follows the same split as the placeholder: type 8 against all
                    // other types, both using sub-command 11.
                    if (groupType == 8)
                        groupInfoPM = GroupInfoPM.forSubCmdType8(11);
                    else
                        groupInfoPM = GroupInfoPM.forSubCmdType1(11);
                    groupInfoPM.setGroupId(groupId);
                    groupInfoPM.setDisplayName("");
                    joinActivity.registerProcessMessage(groupInfoPM);
                } else {
                    // need verification
                    ActivitySwitcher.openAddNorGroupVerify(joinActivity,
                            groupId,
                            "",
                            "",
                            "");
                }
            }
        });
    }

    @Override
    protected void registerHandlers() {
        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                GroupInfoPM groupInfoPM = GroupInfoPM.fromBundle(message.getData());
                // Only replies whose sub-command is 11 are acted on. Every other value falls
                // through to the default branch.
                switch(groupInfoPM.getSubCMD()) {
                    case 11:
                        // Replies that arrive after the activity stopped being active are dropped,
                        // so no toast or navigation starts from a closed screen.
                        if (joinActivity.isActive()) {
                            int gId = groupInfoPM.getGroupId();
                            if (gId == groupId) {
                                // A non-zero role together with non-empty search key text counts
                                // as a refusal. The text is toasted and the chat is not opened.
                                if (groupInfoPM.getRole() != 0 &&
                                        !TextUtils.isEmpty(groupInfoPM.getSearchKey())) {
                                    joinActivity.showToast(groupInfoPM.getSearchKey());
                                    break;
                                }

                                // open the group chat
                                int groupType = groupInfoPM.getType();
                                String groupKey;
                                // The chat key is built from the reply's type, not the stored one.
                                // Type 8 keeps 8, and anything else is keyed as 1.
                                if (groupType == 8)
                                    groupKey = HashKeys.makeKey(8, gId);
                                else
                                    groupKey = HashKeys.makeKey(1, gId);

                                ActivitySwitcher.switchToChatActivity(joinActivity,
                                            groupKey, groupName);

                                // Removes this activity from the app's stack by class name, then
                                // leaves it with onBackPressed, so going back from the chat does
                                // not return here.
                                joinActivity.getMainApp().getActivityStack().finishActivity(joinActivity.getActivityClassName());
                                joinActivity.onBackPressed();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
