/*
 * Shows a channel's settings screen and sends the edits made on it as process messages. The host
 * fills the fields through the setters and must call setChannelIdStr before initViewData, and
 * initViewData before any setter that writes to channelViewData. onCreateView then fills each row
 * and binds the click handlers. On the first onShow the view requests channel info, and the
 * handlers in registerHandlers copy incoming messages into the same fields and call refreshViews
 * to redraw the rows. The removeGroupPending flag links the unbind confirmation dialog to the
 * later subcommand 25 message, which opens the member screen.
 */
package com.taltevan.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChannelManagerActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.serialization.channelGroup.ChannelSelectGroupItem;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

@ViewLayoutId(R.layout.activity_channel_manager)
public class ChannelManagerView extends BaseView {
    /**
     * Typed copy of the host activity, set in setActivity and used for toasts, dialogs and
     * registering process messages.
     */
    private ChannelManagerActivity activity;
    /**
     * Created by initViewData. setChannelHeadUrl, setSizes and setExtraInfo write into it without
     * a null check, so it must exist before they run. The head row click passes it to the photo
     * preview only when it is non-null.
     */
    private ChannelViewData channelViewData;

    private String channelIdStr;
    /**
     * Numeric form of channelIdStr from HashKeys.getId. It goes into every outgoing request and is
     * matched against the entries in the code 2 handler.
     */
    private int channelId;
    /**
     * Role 1 sees the close-channel text and the owner change row, and its group row click opens
     * group selection. Role 2 sees the group row only while a group is bound. Other roles see
     * neither row.
     */
    private int role;
    private String channelName;
    private String channelLink;
    private String channelHeadUrl;
    /**
     * Three values passed to channelViewData.setColors. The code 52 handler replaces the whole
     * array.
     */
    private int[] sizes = new int[]{256, 256, 256};
    private String extraInfo = "";
    /**
     * Expected to be 1 or 2 and used as publicType - 1 to index publicTypeLabels. At 0,
     * onCreateView leaves the open-info row text untouched.
     */
    private int publicType;
    private int[] publicTypeLabels;
    /**
     * Zero means no group is bound. It switches the group row between the group name and no_have,
     * and decides whether the owner change click asks before unbinding.
     */
    private int groupId;
    private String groupName;
    /**
     * Set from the info handlers. When true, the name, head, link and group rows show can_not_do
     * instead of acting.
     */
    private boolean operationDisabled;
    /**
     * Becomes true when the unbind dialog is confirmed. The owner change click and the negative
     * button reset it. While it is true, a successful subcommand 25 message opens the member
     * screen.
     */
    private boolean removeGroupPending;

    private CommonViewRL channelHeadItem;
    private CommonViewRL ownerChangeItem;
    private CommonViewRL channelUrlItem;
    private CommonViewRL modifyNameItem;
    private CommonViewRL openInfoItem;
    private View closeChannelView;
    private CommonViewRL channelGroupItem;

    /**
     * The activity is set before onCreateView, because onCreateView reads it for image loading.
     */
    public static ChannelManagerView create(ChannelManagerActivity activity) {
        ChannelManagerView view = new ChannelManagerView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // These lookups read rootView, so they follow the super call.
        channelUrlItem = rootView.findViewById(R.id.cvChannelUrl);
        ownerChangeItem = rootView.findViewById(R.id.cvOwnerChange);
        modifyNameItem = rootView.findViewById(R.id.cvModifyName);
        openInfoItem = rootView.findViewById(R.id.cvOpenInfo);
        closeChannelView = rootView.findViewById(R.id.tv_close_channel);
        channelGroupItem = rootView.findViewById(R.id.cvChannelGroup);

        // role 1 is the channel owner
        if (role == 1) {
            closeChannelView.setVisibility(View.VISIBLE);
        }

        channelHeadItem = rootView.findViewById(R.id.cvChannelHead);
        // The texts come from the setters called before inflation. Later messages refresh them
        // through refreshViews.
        modifyNameItem.setRightContentText(channelName);
        channelUrlItem.setRightContentText(channelLink);

        // Label order matches publicType: index 0 is type 1 and index 1 is type 2.
        publicTypeLabels = new int[]{R.string.channel_open_outside, R.string.channel_not_open,};
        if (publicType > 0) {
            openInfoItem.setRightContentText(publicTypeLabels[publicType - 1]);
        }

        loadHeadImage(channelHeadUrl);
        // A bound group shows its name, and the row is visible to roles 1 and 2. With no group the
        // row shows no_have and only role 1 sees it. refreshViews repeats the same rule.
        if (groupId != 0) {
            channelGroupItem.setRightContentText(groupName);
            channelGroupItem.setVisibility(role == 1 || role == 2 ? View.VISIBLE : View.GONE);
        } else {
            channelGroupItem.setRightContentText(R.string.no_have);
            channelGroupItem.setVisibility(role == 1 ? View.VISIBLE : View.GONE);
        }

        bindClickListeners();
        return rootView;
    }

    /**
     * Attaches a handler to each row. The name, head, link and group handlers first check
     * operationDisabled; the owner change, open-info and close handlers do not.
     */
    private void bindClickListeners() {
        modifyNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }
                showModifyNameDialog();
            }
        });
        channelHeadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }
                if (channelViewData != null) {
                    ActivitySwitcher.openHeadPhotoPreview(activity, channelViewData, true);
                }

            }
        });

        ownerChangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared first, so a subcommand 25 message opens the member screen
                // only after this click's dialog is confirmed.
                removeGroupPending = false;
                // With no bound group the member screen opens at once. Otherwise the user must
                // first confirm removing groupName.
                if (groupId == 0) {
                    openGroupChat();
                } else {
                    new Dialog.DialogBuilder(activity).setSubMessage(activity.getString(R.string.will_remove_group, groupName))
                            .setPositiveListener(new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    // Subcommand 25 carries both the bound group id and the
                                    // channel id. A GroupSearchMessage with subcommand 25 arriving
                                    // under code 53 is handled in registerHandlers.
                                    GroupSearchMessage searchMessage = GroupSearchMessage.create(25);
                                    searchMessage.setGroupId(groupId);
                                    searchMessage.setId(channelId);
                                    activity.registerProcessMessage(searchMessage);
                                    removeGroupPending = true;
                                    return true;
                                }
                            }).setNegativeListener(new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            removeGroupPending = false;
                            return true;
                        }
                    }).show();
                }
            }
        });
        openInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps publicType to the preselected list index: 1 gives 0, 2 gives 1, and
                // anything else stays 0.
                int oldSelection = 0;
                switch (publicType) {
                    case 1:
                        oldSelection = 0;
                        break;
                    case 2:
                        oldSelection = 1;
                        break;
                }
                int[] selections = new int[]{oldSelection};
                String[] items = new String[]{activity.getString2(R.string.open_for_outside), activity.getString2(R.string.not_open),};

                new Dialog.DialogBuilder(activity).setStyle(2).setTitle(R.string.open_group_info)
                        .setItems(selections, items, 0).setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] selectedIndexs) {
                        // Reverse mapping: index 0 sends pub 1 and index 1 sends pub 2. Any other
                        // index would send 0.
                        int pubType = 0;
                        switch (selectedIndexs[0]) {
                            case 0:
                                pubType = 1;
                                break;
                            case 1:
                                pubType = 2;
                                break;
                        }
                        // Subcommand 19 sends the chosen type for this channel. publicType is not
                        // changed here, so the row text changes only when a handler sets it.
                        ChannelMessage channelMessage = ChannelMessage.create(19);
                        channelMessage.setKeyId(0, channelId);
                        channelMessage.setPub(pubType);
                        activity.registerProcessMessage(channelMessage);
                    }
                }).show();
            }
        });

        channelUrlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }

                ActivitySwitcher.openGroupUrl(baseActivity, channelLink, channelId);
            }
        });

        closeChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt joins the exit text, the channel name inside a font tag coloured from
                // background_head_bar, and the chat-record deletion warning.
                String messageStr = activity.getString2(R.string.you_will_exit_channel) + "<font color='"
                        + ContextCompat.getColor(activity, R.color.background_head_bar) + "'> " + channelName + " </font>"
                        + activity.getString2(R.string.dismiss_channel_delete_chat_record);
                new Dialog.DialogBuilder(activity).setStyle(1)
                        .setMessage(messageStr)
                        .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                // Subcommand 1 is sent only when checkNetwork passes. The listener
                                // returns true in both cases.
                                if (activity.checkNetwork(true)) {
                                    ChannelMessage channelMessage = ChannelMessage.create(1);
                                    channelMessage.setKeyId(0, channelId);
                                    activity.registerProcessMessage(channelMessage);
                                }
                                return true;
                            }
                        }).setNegativeListener(new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        return true;
                    }
                }).show();
            }
        });
        channelGroupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }

                // Role 1 opens group selection with the current binding. Any other role that sees
                // the row, that is role 2 with a bound group, asks for the group's details with
                // subcommand 13, and the code 11 handler picks the next screen.
                if (role == 1) {
                    ActivitySwitcher.openChannelGroup(baseActivity, new ChannelSelectGroupItem(channelId, groupId, groupName));
                } else {
                    GroupInfoPM groupInfo = GroupInfoPM.forSubCmd(13);
                    groupInfo.setGroupId(groupId);
                    groupInfo.setQueryType(1);
                    baseActivity.registerProcessMessage(groupInfo);
                }
            }
        });
    }


    private void openGroupChat() {
        // Uses the same key as requestChannelInfo, built from 8 and channelId. It also passes the
        // current group id and name, which a subcommand 25 message may have just replaced.
        String toId = HashKeys.makeKey(8, channelId);
        ActivitySwitcher.openChannelMemberWithOptions(activity, toId, true, groupId, groupName, "");
    }

    private void showModifyNameDialog() {
        // Copies the length filters for 15 characters and appends the emoji filter last, so every
        // edit passes through all of them.
        InputFilter[] defaultFilters = DensityUtils.createLengthFilters(15);
        InputFilter[] inputFilters = new InputFilter[defaultFilters.length + 1];
        System.arraycopy(defaultFilters, 0, inputFilters, 0, defaultFilters.length);
        inputFilters[defaultFilters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // Returning the stripped text replaces the inserted range source[start, end), so
                // typed or pasted emoji are dropped.
                return TextAvatar.removeEmoji(source.subSequence(start, end).toString());
            }
        };
        // The prefilled name is also stripped of emoji, so it matches what the filter would let
        // through.
        new Dialog.DialogBuilder(activity).setStyle(0).setTitle(R.string.modify_channel_name)
                .setInput(R.string.please_input_channel_name, TextAvatar.removeEmoji(channelName), inputFilters, null)
                .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        // success stays false on empty input or a failed network check, and that
                        // value is returned to the dialog. An unchanged name counts as success but
                        // sends nothing.
                        boolean success = false;
                        String newName = dialog.getInputText();
                        if (TextUtils.isEmpty(newName)) {
                            activity.showToastRes(R.string.empty_input);
                        } else {
                            if (activity.checkNetwork(true)) {
                                success = true;
                                if (newName.equals(channelName)) {
                                } else {
                                    // Subcommand 17 carries the channel id and the new name.
                                    // channelName stays as it is until a handler sets it.
                                    ChannelMessage channelMessage = ChannelMessage
                                            .create(17);
                                    channelMessage.setKeyId(0, channelId);
                                    channelMessage.setKeyName(0, newName);
                                    activity.registerProcessMessage(channelMessage);
                                }
                            }
                        }
                        return success;
                    }
                }).setNegativeButton(R.string.cancel).show();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only the first show requests fresh info; later shows reuse the fields.
        if (isFirstShow()) {
            requestChannelInfo();
        }
        // Runs on every show, so the owner change row follows the current role and the link row
        // picks up any channelLink set since the last show.
        ownerChangeItem.setVisibility(role == 1 ? View.VISIBLE : View.GONE);
        channelUrlItem.setRightContentText(channelLink);
    }

    /**
     * Sends two requests for the same channel: ChannelMessage subcommand 9 with the id, and a
     * GroupInfoProcess built from the key of 8 and the id. The code 52 and code 2 handlers below
     * write these same fields.
     */
    public void requestChannelInfo() {
        ChannelMessage channelMessage = ChannelMessage.create(9);
        channelMessage.setKeyId(0, channelId);
        activity.registerProcessMessage(channelMessage);

        GroupInfoProcess infoProcess = GroupInfoProcess.createWithText(0, HashKeys.makeKey(8, channelId));
        activity.registerProcessMessage(infoProcess);
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        // The cast throws ClassCastException for any activity that is not a
        // ChannelManagerActivity.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (ChannelManagerActivity) activity;
        }
    }

    private void loadHeadImage(String imageUrl) {
        // The rounded head_channel drawable is passed to displayUri together with the parsed URL.
        ImageView rightImageView = channelHeadItem.getRightImageView();
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        Uri uri = Uri.parse(imageUrl);
        imageEngine.displayUri(activity, rightImageView, uri, imageEngine.toRounded(activity,
                ContextCompat.getDrawable(activity, R.drawable.head_channel)));
    }

    @Override
    protected void registerHandlers() {
        // Code 52, subcommand 10, copies the full channel record, including the colours and
        // description that the code 2 handler does not set.
        registerHandler(52, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelMessage channelMessage = ChannelMessage.wrap(msg.getData());
                switch (channelMessage.getSubCMD()) {
                    case 10:
                        setChannelName(channelMessage.getKeyName(0));
                        setChannelHeadUrl(channelMessage.getChannelHeadUrl(0));
                        setSizes(channelMessage.getKeyColors(0));
                        setExtraInfo(channelMessage.getKeyDescription(0));
                        setChannelLink(channelMessage.getChannelLink(0));
                        // A pub of 0 or less becomes 1, so publicType - 1 stays a valid label
                        // index. For example, pub 0 gives type 1 and label index 0.
                        setPublicType(channelMessage.getPub() > 0 ? channelMessage.getPub() : 1);
                        setGroupId(channelMessage.getGroupId());
                        setGroupName(channelMessage.getGroupName());
                        setOperationDisabled(channelMessage.isKeyDisabled(0));
                        // A nonzero result shows the failure reason as a toast. The fields above
                        // are still replaced and the rows redrawn.
                        byte result = channelMessage.getResultByte();
                        if (result != 0) {
                            String errorMessage = channelMessage.getFailedReason();
                            ClipboardHelper.showToast(activity.getMainApp(), errorMessage);
                        }
                        TaltevanLog.trace("ChannelManagerView ", "refresh channel info ,channelName=" + channelName +
                                ",channelHeadUrl=" + channelHeadUrl + ",channelLink=" + channelLink + ",channelPubType=" + publicType +
                                ",result=" + result);
                        refreshViews();
                        break;
                }
            }
        });
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess groupInfoProcess = GroupInfoProcess.fromBundle(msg.getData());
                // The option value is the entry count. The loop stops at the first entry whose
                // second number equals channelId, whether or not its subcommand is 3.
                int count = groupInfoProcess.getOption();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (channelId == groupInfoProcess.getSecondNumber(i)) {
                            switch (groupInfoProcess.getSubCMD()) {
                                case 3:
                                    setChannelName(groupInfoProcess.getThirdText(i));
                                    setChannelHeadUrl(groupInfoProcess.getHeadUrl(i));

                                    setChannelLink(groupInfoProcess.getLink(i));
                                    // Same coercion as the code 52 handler: a type of 0 or less
                                    // becomes 1.
                                    setPublicType(groupInfoProcess.getPubType(i) > 0 ? groupInfoProcess.getPubType(i) : 1);
                                    setGroupId(groupInfoProcess.getGroupId(i));
                                    setGroupName(groupInfoProcess.getGroupName(i));
                                    setOperationDisabled(groupInfoProcess.isDisabled(i));

                                    refreshViews();
                                    // The log prints the raw pub type, not the coerced publicType.
                                    TaltevanLog.trace("ChannelManagerView ", "update channel info ,channelName=" + channelName +
                                            ",channelHeadUrl=" + channelHeadUrl + ",channelLink=" + channelLink + ",channelPubType=" + groupInfoProcess.getPubType(i));
                                    break;
                            }
                            break;
                        }
                    }
                }
            }
        });

        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM groupInfo = GroupInfoPM.fromBundle(msg.getData());
                switch (groupInfo.getSubCMD()) {
                    case 13:
                        // Member status 0 or 4 counts as joined. Any other status, or a different
                        // group id, leaves the message without effect.
                        boolean isJoined = groupInfo.getMemberStatus() == 0 || (groupInfo.getMemberStatus() == 4);
                        int groupId = groupInfo.getGroupId();
                        // The local groupId shadows the field, so the field is read through
                        // ChannelManagerView.this.
                        if (ChannelManagerView.this.groupId == groupId && isJoined) {
                            boolean pushTop = groupInfo.isPushTop();
                            String headUrl = groupInfo.getHeadUrl();
                            String desc = groupInfo.getDescription();
                            groupInfo.getTotalCount();
                            int level = groupInfo.getApplyType();
                            // For a pinned group the chat opens directly. Otherwise the
                            // join-detail screen opens with the reply's head URL, verify type and
                            // description.
                            if (pushTop) {
                                ActivitySwitcher.switchToChatActivity(baseActivity, HashKeys.makeKey(1, groupId), groupName);
                            } else {
                                ActivitySwitcher.openGroupJoinDetail(baseActivity, groupId, 1, headUrl, level, desc);
                            }
                        }
                        break;

                }
            }
        });
        registerHandler(53, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupSearchMessage searchMessage = GroupSearchMessage.wrap(msg.getData());
                switch (searchMessage.getSubCMD()) {
                    // On success, subcommand 23 replaces the binding and redraws. On failure
                    // nothing changes.
                    case 23:
                        if (searchMessage.isSuccess()) {
                            setGroupId(searchMessage.getGroupId());
                            setGroupName(searchMessage.getGroupName());
                            refreshViews();
                        }

                        break;
                    case 25:
                        if (searchMessage.isSuccess()) {
                            setGroupId(searchMessage.getGroupId());
                            setGroupName(searchMessage.getGroupName());
                            refreshViews();
                            // The member screen opens only after the unbind dialog was confirmed.
                            // openGroupChat then reads the group id and name just set.
                            if (removeGroupPending) {
                                openGroupChat();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Keeps the description and mirrors it into channelViewData, so initViewData must have run.
     */
    private void setExtraInfo(String extraInfo2) {
        extraInfo = extraInfo2;
        channelViewData.setDescription(extraInfo);
    }

    /**
     * Replaces the array reference and passes the same array to channelViewData.setColors.
     */
    private void setSizes(int[] sizes2) {
        sizes = sizes2;
        channelViewData.setColors(sizes);
    }

    /**
     * Redraws every row from the fields, using the same group row rule as onCreateView. The label
     * lookup expects publicType to be 1 or 2.
     */
    private void refreshViews() {
        modifyNameItem.setRightContentText(channelName);
        loadHeadImage(channelHeadUrl);
        channelUrlItem.setRightContentText(channelLink);
        openInfoItem.setRightContentText(publicTypeLabels[publicType - 1]);
        if (groupId != 0) {
            channelGroupItem.setRightContentText(groupName);
            channelGroupItem.setVisibility(role == 1 || role == 2 ? View.VISIBLE : View.GONE);
        } else {
            channelGroupItem.setRightContentText(R.string.no_have);
            channelGroupItem.setVisibility(role == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also derives channelId. initViewData reads channelIdStr, so this setter must run before it.
     */
    public void setChannelIdStr(String channelIdStr) {
        this.channelIdStr = channelIdStr;
        this.channelId = HashKeys.getId(channelIdStr);
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelLink(String channelLink) {
        this.channelLink = channelLink;
    }

    public void setChannelHeadUrl(String channelHeadUrl) {
        this.channelHeadUrl = channelHeadUrl;
        // Also writes the head URL into channelViewData as its display name, so initViewData must
        // have run.
        channelViewData.setDisplayName(channelHeadUrl);
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setOperationDisabled(boolean operationDisabled) {
        this.operationDisabled = operationDisabled;
    }

    /**
     * Builds the view data from the id in channelIdStr. Call it after setChannelIdStr and before
     * the setters that write to channelViewData.
     */
    public void initViewData() {
        channelViewData = new ChannelViewData(HashKeys.getId(channelIdStr));
    }
}
