/*
 * Drives the settings screen of a normal group: onCreateView binds the layout rows, each row's
 * click listener turns a tap into a GroupInfoPM or GroupSearchMessage request registered through
 * the owning activity, and the handlers from registerHandlers apply the replies. The sub-command
 * 20 reply carries almost the whole group state and rewrites the fields and rows from it. Two
 * flags, pendingChannelVerify and removingChannel, carry a multi-step channel flow from a click to
 * a later reply. Callers must set the activity, call setGroupId and then initViewData before any
 * reply arrives, because several updates write into groupViewData, and refreshView needs the views
 * bound by onCreateView.
 */
package com.taltevan.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.serialization.channelGroup.GroupSelectChannelItem;
import com.taltevan.serialization.selectDepartment.SelectNormalGroupMemberAutoItem;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.bubble.BubbleTip;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * Settings view of a normal group.
 */
public class NormalGroupManagerView extends BaseView {

    /**
     * Owning activity, kept as its concrete type; every request goes through its
     * registerProcessMessage and most strings through its getString2.
     */
    private NormalGroupManagerActivity activity = null;
    private CommonViewRL enterGroupCheckView = null; //是否需要验证加群
    private CommonViewRL groupUrlView = null;
    private CommonViewRL historyRangeView = null; //消息记录保留时间
    private CommonViewRL openGroupInfoView = null;
    private TextView openGroupHintView = null;
    private CommonViewRL autoAddMemberView = null;
    private TextView autoAddMemberHintView = null;
    private CommonViewRL transferHostView = null;
    private CommonViewRL modifyNameView = null;
    private CommonViewRL onlyHostOrManagerSpeakView = null;
    private CommonViewRL privateChatView = null;
    private CommonViewRL remarkInGroupView = null;
    private CommonViewRL displayNewMemberHintView = null;
    private CommonViewRL displayNewMemberView = null;
    private CommonViewRL groupHeadView = null;
    private CommonViewRL groupChannelView = null;
    private TextView quitAndDisbandView = null;
    /**
     * Members counted by updateSelectedCount; while it is null the auto-add row shows 0.
     */
    private ArrayList<Integer> selectedMembers;

    /**
     * Copied from the isEnabled flag of the sub-command 20 reply; when true, the name, URL, head,
     * channel and both new-member rows answer taps with a can-not-do toast instead of acting.
     */
    private boolean operationDisabled;
    /**
     * Created by initViewData; setHeadUrl, setSelectedMembers and updateGroupNameView write into
     * it with no null check, so it must exist before those run.
     */
    private GroupViewData groupViewData;

    /**
     * Id of the linked channel, 0 meaning none; it decides the join-verify options, what the
     * transfer-host row does and how the channel row is shown.
     */
    private int relatedChannelId;
    private String channelName;
    /**
     * Filled from the index of the sub-command 20 reply, so it also holds the join-verify type
     * shown by updateEnterVerify; value 2 makes the channel row ask to switch to verification
     * first.
     */
    private int relatedChannelType;

    private int groupId = 0;
    private String groupName = "";
    private String groupUrl = "";
    private String headUrl = "";
    /**
     * Value 2, the default, hides the auto-add member row and its hint in refreshView.
     */
    private int selectMode = 2;
    /**
     * Value 4 shows the transfer-host and quit rows and the channel row even without a link; value
     * 3 shows the channel row only while a channel is linked.
     */
    private int groupType = 0;
    /**
     * Index into historyRangeOptions; refreshView and the history dialog index the array with it
     * directly, so it must stay inside the array.
     */
    private int historyRangeIndex;
    private String[] historyRangeOptions;
    /**
     * Current join-verify type, used only as the preselected item of the join-verify dialog.
     */
    private int enterVerifyType = 0;
    /**
     * Open-info type: 3 is open to outsiders, 2 is not; the dialog maps it to item 0 or 1.
     */
    private int openGroupInfoType = 3;
    /**
     * Set when the user agrees to switch to verification from the channel row; the next
     * sub-command 20 reply reporting verify type 1 clears it and opens the channel screen.
     */
    private boolean pendingChannelVerify = false;
    /**
     * Set only after the user confirms unlinking the channel; the successful sub-command 26 reply
     * clears it and reopens channel selection, turning the unlink into a reselect.
     */
    private boolean removingChannel = false;

    /**
     * Only records the layout; the views are looked up later in onCreateView.
     */
    public NormalGroupManagerView() {
        setLayoutId(R.layout.act_normal_group_manager);
    }

    /**
     * Factory that attaches the activity at once, so onCreateView can read resources from it.
     */
    public static NormalGroupManagerView create(NormalGroupManagerActivity activity) {
        NormalGroupManagerView fragment = new NormalGroupManagerView();
        fragment.setActivity(activity);
        return fragment;
    }

    /**
     * Looks up every row after the base class inflates rootView, shows the groupName known so far,
     * loads the history labels and only then binds listeners, because bindClickListeners
     * dereferences the row fields right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        enterGroupCheckView = (CommonViewRL)rootView.findViewById(R.id.cvEnterGroupCheck);
        groupUrlView = (CommonViewRL)rootView.findViewById(R.id.cvGroupUrl);
        historyRangeView = (CommonViewRL)rootView.findViewById(R.id.cvHistoryRange);
        openGroupInfoView = (CommonViewRL)rootView.findViewById(R.id.cvOpenGroupInfo);
        openGroupHintView = (TextView)rootView.findViewById(R.id.tv_open_group_hint);
        autoAddMemberView = (CommonViewRL)rootView.findViewById(R.id.cvAutoAddGroupMember);
        autoAddMemberHintView = (TextView)rootView.findViewById(R.id.tv_auto_add_group_member_hint);
        transferHostView = (CommonViewRL)rootView.findViewById(R.id.cvTransferHost);
        modifyNameView = (CommonViewRL) rootView.findViewById(R.id.cvModifyName);
        modifyNameView.setRightContentText(groupName);
        displayNewMemberHintView = (CommonViewRL) rootView.findViewById(R.id.displayNewGroupMemberHint);
        displayNewMemberView = (CommonViewRL) rootView.findViewById(R.id.displayNewGroupMember);
        quitAndDisbandView = (TextView)rootView.findViewById(R.id.tv_quit_and_disband);
        remarkInGroupView = (CommonViewRL)rootView.findViewById(R.id.cvRemarkInGroup);
        privateChatView = (CommonViewRL)rootView.findViewById(R.id.cvPrivateChat);
        onlyHostOrManagerSpeakView = (CommonViewRL)rootView.findViewById(R.id.cvOnlyHostOrMangerCanSpeak);
        groupHeadView = (CommonViewRL) rootView.findViewById(R.id.cvGroupHead);
        groupChannelView = (CommonViewRL)rootView.findViewById(R.id.cvGroupChannel);
        // Must be loaded before refreshView or updateHistoryRange map an index to its label.
        historyRangeOptions = activity.getResources().getStringArray(R.array.history_range_array);
        bindClickListeners();
        return rootView;
    }

    /**
     * Replaces the activity only when a different one is passed; the cast means any activity that
     * is not a NormalGroupManagerActivity throws ClassCastException.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (NormalGroupManagerActivity)activity;
        }
    }

    /**
     * Shows the ban-chat bubble at most as often as the guide manager allows for key
     * guide_ban_chat0; the key is marked shown just before the bubble appears.
     */
    private void showBanChatGuide() {
        if (!activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "guide_ban_chat0")) {
            return;
        }
        // Runs 50 ms later on rootView's queue; the activity null check skips the bubble if the
        // field was cleared in between.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.getMainApp().getGuideBubbleMgr().setGuideShown(activity, "guide_ban_chat0");
                    BubbleTip.create(activity, R.string.normal_group_ban_chat, privateChatView, new BubbleTip.OnBubblePositionListener() {
                        @Override
                        public void onPosition(Rect anchorRect, Point bubblePoint) {
                            // Places the bubble 80 dp, converted to pixels, right of the
                            // private-chat row's left edge, level with the row's bottom.
                            bubblePoint.x = anchorRect.left + ScreenInfo.dpToPxInt(80.0F, activity);
                            bubblePoint.y = anchorRect.bottom;
                        }
                    }).show();
                }
            }
        }, 50);
    }

    /**
     * Wires each row; most toggles flip the row first and then send the new state, so the row
     * changes before any reply, and a later sub-command 20 reply rewrites it from the server
     * state.
     */
    private void bindClickListeners() {
        displayNewMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }
                if (!activity.checkNetwork(true)) {
                    return;
                }
                // The row is checked when the sent flag is false: checking it sends false through
                // sendOnlyHostSpeakSetting, matching setDisplayNewMemberChecked, which checks the
                // row when isShowHeader is false.
                boolean isChecked = displayNewMemberView.isChecked();
                isChecked = !isChecked;
                displayNewMemberView.setIsChecked(isChecked);
                sendOnlyHostSpeakSetting(groupId, !isChecked);
            }
        });

        displayNewMemberHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }
                // The row is flipped first and its new state read back as the notify flag of
                // sub-command 52; the sub-command 20 reply restores it from isNotifyEnabled.
                displayNewMemberHintView.setIsChecked(!displayNewMemberHintView.isChecked());
                GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(52);
                getMsg.setGroupId(groupId);
                getMsg.setNotifyEnabled(displayNewMemberHintView.isChecked());
                activity.registerProcessMessage(getMsg);
            }
        });

        enterGroupCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(10169, 0);
                // The dialog preselects the current type. With a linked channel the
                // not-allow-anyone item is left out, so only items 0 and 1 can be picked; the
                // picked index is sent as sub-command 21 and the row text changes only on the next
                // sub-command 20 reply.
                int selectIndex[] = {enterVerifyType};
                String items[];
                if (relatedChannelId != 0) {
                    items = new String[]{
                            activity.getString2(R.string.allow_anyone),
                            activity.getString2(R.string.need_id_verify_to_enter),
                    };
                } else {
                    items = new String[]{
                            activity.getString2(R.string.allow_anyone),
                            activity.getString2(R.string.need_id_verify_to_enter),
                            activity.getString2(R.string.not_allow_anyone),
                    };
                }
                new Dialog.DialogBuilder(activity).setStyle(2).setTitle(R.string.apply_norgroup_type)
                        .setItems(selectIndex, items, 0).setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] selectIndex) {
                        int id = selectIndex[0];
                        GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(21);
                        getMsg.setGroupId(groupId);
                        getMsg.setIndex(id);
                        activity.registerProcessMessage(getMsg);
                    }
                }).show();
            }
        });

        groupUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                } else {
                    // Opens the link screen with the stored URL and group id through the base
                    // class's activity reference.
                    ActivitySwitcher.openGroupUrl(baseActivity, groupUrl, groupId);
                }
            }
        });

        historyRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked index is stored, shown on the row at once and sent as the status of
                // sub-command 56.
                final String[] rangeOptions = activity.getResources().getStringArray(R.array.history_range_array);
                new Dialog.DialogBuilder(baseActivity).setTitle(activity.getString(R.string.history_msg_title))
                        .setItems(historyRangeIndex, rangeOptions).setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] selectedIndexes) {
                        // Only this dialog updates the field; the sub-command 20 reply changes
                        // just the row text through updateHistoryRange.
                        historyRangeIndex = selectedIndexes[0];
                        historyRangeView.setRightContentText(rangeOptions[historyRangeIndex]);
                        GroupInfoPM message = GroupInfoPM.forSubCmdType1(56);
                        message.setGroupId(groupId);
                        message.setStatus(historyRangeIndex);
                        activity.registerProcessMessage(message);
                    }
                }).show();
            }
        });

        openGroupInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10170, 0);
                int selectedIndex;
                // Maps the stored type to a dialog item: type 2 gives item 1, type 3 or any other
                // value gives item 0.
                switch (openGroupInfoType) {
                    case 2:
                        selectedIndex = 1;
                        break;
                    case 3:
                        selectedIndex = 0;
                        break;
                    default:
                        selectedIndex = 0;
                        break;
                }
                int selectIndex[] = {selectedIndex};     //selectIndex as a single int array.
                String items[] = {
                        activity.getString2(R.string.open_for_outside),
                        activity.getString2(R.string.not_open),
                };
                new Dialog.DialogBuilder(activity).setStyle(2).setTitle(R.string.open_group_info)
                        .setItems(selectIndex, items, 0).setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] i) {
                        int id = 0;
                        // Maps the item back to the server's type: item 0 sends 3 and item 1 sends
                        // 2, so a type-2 group that picks item 0 sends sequence 3 in sub-command
                        // 22; any other item would send 0.
                        switch (i[0]) {
                            case 0: //对外开放群资料
                                id = 3;
                                break;
                            case 1: //不对外公开资料
                                id = 2;
                                break;
                        }
                        GroupInfoPM message = GroupInfoPM.forSubCmdType1(22);
                        message.setGroupId(groupId);
                        message.setSequence(id);
                        activity.registerProcessMessage(message);
                    }
                }).show();
            }
        });

        autoAddMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10172, 0);
                SelectNormalGroupMemberAutoItem item = new SelectNormalGroupMemberAutoItem(selectMode, selectedMembers);
                item.setNorGroupId(groupId);
                item.setMaxSelectMode(-1);
                item.setAllowSelectNone(true);
            }
        });

        transferHostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every tap so a flag left by an earlier unlink cannot trigger a
                // reselect.
                removingChannel = false;
                // Without a linked channel the tap goes straight to channel selection; with one,
                // the user must first confirm unlinking it.
                if (relatedChannelId == 0) {
                    openChannelSelect();
                } else {
                    new Dialog.DialogBuilder(activity).setMessage(
                            activity.getString(R.string.will_remove_channel, channelName)
                    ).setPositiveButton(R.string.remove_relevance, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dlg) {
                            // Sub-command 26 asks to unlink; the flag set after it makes the 53
                            // handler open channel selection once the unlink succeeds.
                            GroupSearchMessage message = GroupSearchMessage.create(26);
                            message.setChannelId(relatedChannelId);
                            message.setId(groupId);
                            activity.registerProcessMessage(message);
                            removingChannel = true;
                            return true;
                        }
                    }).setNegativeListener(new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dlg) {
                            removingChannel = false;
                            return true;
                        }
                    }).show();
                }
            }
        });

        modifyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                } else {
                    StatsReporter.report(10173, 0);
                    showModifyNameDialog();
                }
            }
        });

        onlyHostOrManagerSpeakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state goes through sendNotifySetting as the show-unread flag of
                // sub-command 23, not inverted; setOnlyHostSpeakChecked applies the reply the same
                // way.
                if (!activity.checkNetwork(true)) {
                    return;
                }
                StatsReporter.report(10168, 0);
                boolean o = !onlyHostOrManagerSpeakView.isChecked();
                onlyHostOrManagerSpeakView.setIsChecked(o);
                sendNotifySetting(groupId, o);
            }
        });

        privateChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.checkNetwork(true)) {
                    return;
                }
                StatsReporter.report(10167, 0);
                // Inverted on the wire: sendPrivateChatSetting sends selectable as the negation of
                // the new row state, and setPrivateChatChecked checks the row when isSelectable is
                // false.
                boolean o = !privateChatView.isChecked();
                privateChatView.setIsChecked(o);
                sendPrivateChatSetting(groupId, o);
            }
        });

        quitAndDisbandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the warning as markup text with the group name in a font tag whose color
                // is background_head_bar's resolved color int.
                String content = activity.getString2(R.string.you_will_exit_normal_group) + "<font color='"
                        + ContextCompat.getColor(activity, R.color.background_head_bar)
                        + "'> " + groupName + " </font>"
                        + activity.getString2(R.string.dismiss_normal_group_delete_chat_record);
                new Dialog.DialogBuilder(activity).setStyle(1).setTitle(content).setPositiveButton(R.string.confirm,
                        new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dlg) {
                                // The network is checked only after confirming; without one the
                                // handler still returns true and nothing is sent.
                                if (!activity.checkNetwork(true)) {
                                    return true;
                                }
                                sendQuitGroup(groupId);
                                return true;
                            }
                        }).setNegativeListener(new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        return true;
                    }
                }).show();
            }
        });

        remarkInGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.checkNetwork(true)) {
                    return;
                }
                StatsReporter.report(10166, 0);
                // Also inverted: checking the row sends locked as false in sub-command 46, and
                // setRemarkChecked checks the row when isLocked is false.
                boolean o = !remarkInGroupView.isChecked();
                remarkInGroupView.setIsChecked(o);
                GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(46);
                getMsg.setGroupId(groupId);
                getMsg.setLocked(!o);
                activity.registerProcessMessage(getMsg);
            }
        });

        groupHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                } else if (groupViewData != null) {
                    ActivitySwitcher.openHeadPhotoPreview(activity, groupViewData, true);
                }
            }
        });

        groupChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationDisabled) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                    return;
                }
                // For group type 4 the row edits the link; for other types it asks for the linked
                // channel's info and the sub-command 13 handler decides what to open.
                if (groupType == 4) {
                    // Value 2 is the join-verify type held in relatedChannelType; the user is
                    // asked to switch to verification, sent as index 1 of sub-command 21, and
                    // pendingChannelVerify lets the sub-command 20 reply open the channel screen
                    // afterwards.
                    if (relatedChannelType == 2) {
                        new Dialog.DialogBuilder(baseActivity).setMessage(R.string.relate_channel_change_verify).setPositiveListener(new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dlg) {
                                pendingChannelVerify = true;
                                GroupInfoPM message = GroupInfoPM.forSubCmdType1(21);
                                message.setGroupId(groupId);
                                message.setIndex(1);
                                activity.registerProcessMessage(message);
                                return true;
                            }
                        }).setNegativeListener(new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dlg) {
                                return true;
                            }
                        }).show();
                    } else {
                        ActivitySwitcher.openChannelGroup(baseActivity, new GroupSelectChannelItem(groupId, relatedChannelId, channelName, relatedChannelType));
                    }
                } else {
                    // Requests info for the linked channel id with an unread count of 1; the
                    // sub-command 13 handler acts only when the reply's group id equals
                    // relatedChannelId.
                    GroupInfoPM getMsg = GroupInfoPM.forSubCmdType8(13);
                    getMsg.setGroupId(relatedChannelId);
                    getMsg.setUnreadCount(1);
                    baseActivity.registerProcessMessage(getMsg);
                }
            }
        });
    }

    /**
     * Opens the member screen with the group's key and the current channel id and name; used both
     * from the transfer-host tap and after a successful unlink.
     */
    private void openChannelSelect() {
        StatsReporter.report(10171, 0);
        String groupKey = HashKeys.makeKey(1, groupId);
        ActivitySwitcher.openGroupMemberWithOptions(activity, groupKey, true, relatedChannelId, channelName, "");
    }

    private void showModifyNameDialog() {
        // Starts from the length filters built for 15 characters, then adds one more filter.
        InputFilter[] filters = DensityUtils.createLengthFilters(15);
        // The copy is one slot longer so the emoji filter runs after the length filters.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence
                                               source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning non-null replaces the typed range, so every inserted piece of text
                // goes in with emoji removed, as a plain String; the prefilled name is stripped
                // the same way.
                return TextAvatar.removeEmoji(source.subSequence(start, end).toString());
            }
        };
        new Dialog.DialogBuilder(activity).setStyle(0).setTitle(R.string.modify_group_name)
                .setInput(R.string.please_input_group_name, TextAvatar.removeEmoji(groupName), newFilters, null)
                .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dlg) {
                        // Empty input and a missing network return false, every other exit returns
                        // true; an unchanged name returns without sending anything.
                        String name = dlg.getInputText();
                        if (TextUtils.isEmpty(name)) {
                            activity.showToastRes(R.string.empty_input);
                            return false;
                        }
                        if (!activity.checkNetwork(true)) {
                            return false;
                        }
                        if (name.equals(groupName)) {
                            return true;
                        }
                        // The new name travels in the cover-url slot of sub-command 39, the same
                        // slot the sub-command 20 reply reads the name from.
                        GroupInfoPM message = GroupInfoPM.forSubCmdType1(39);
                        message.setGroupId(groupId);
                        message.setCoverUrl(name);
                        activity.registerProcessMessage(message);
                        return true;
                    }
                }).setNegativeButton(R.string.cancel).show();
    }

    /**
     * Call before initViewData, which builds its GroupViewData from the id held at that moment.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Same key shape as refreshView and openChannelSelect build: key type 1 with the group id.
     */
    public String getGroupKey() {
        return HashKeys.makeKey(1, groupId);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    /**
     * Also writes into groupViewData, which throws NullPointerException if initViewData has not
     * run.
     */
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
        groupViewData.setHeadUrl(headUrl);
    }

    /**
     * Inverted: the row is checked when the show-header flag is false.
     */
    private void setDisplayNewMemberChecked(boolean isChecked) {
        displayNewMemberView.setIsChecked(!isChecked);
    }

    /**
     * When active, asks for the group info (sub-command 20) and the GroupInfoProcess data for the
     * group's key and may show the ban-chat guide; the row updates below run even when inactive,
     * so the views from onCreateView must already exist.
     */
    @Override
    public void refreshView() {

        if (isActive()) {
            GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(20);
            getMsg.setGroupId(groupId);
            activity.registerProcessMessage(getMsg);
            GroupInfoProcess messsage = GroupInfoProcess.createWithText(0, HashKeys.makeKey(1, groupId));
            activity.registerProcessMessage(messsage);
            showBanChatGuide();
        }

        // Transfer-host row only for group type 4; the auto-add row and its hint are hidden when
        // selectMode is 2.
        transferHostView.setVisibility(groupType == 4 ? View.VISIBLE : View.GONE);
        final boolean liteMode = selectMode == 2;
        autoAddMemberHintView.setVisibility(liteMode ? View.GONE : View.VISIBLE);
        autoAddMemberView.setVisibility(liteMode ? View.GONE : View.VISIBLE);
        groupUrlView.setRightContentText(groupUrl);
        historyRangeView.setRightContentText(historyRangeOptions[historyRangeIndex]);
        updateHead();
        updateChannelRow();
        updateSelectedCount();
    }

    /**
     * Loads headUrl into the head row's image view through the app's image engine, with the group
     * head drawable rounded as placeholder.
     */
    private void updateHead() {
        ImageView imageView = groupHeadView.getRightImageView();
        final ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        final Drawable holder = ContextCompat.getDrawable(activity, R.drawable.head_norgroup);
        imageEngine.displayUri(activity,
                imageView, Uri.parse(headUrl),
                imageEngine.toRounded(activity, holder)
        );
    }
    /**
     * Negative types are ignored; types 0 to 2 pick a label, any other type blanks the row text
     * but is still stored as enterVerifyType.
     */
    private void updateEnterVerify(int type){  //update enter group check view
        if (type < 0) {
            return;
        }
        String s = "";
        switch (type) {
            case 0: //任何人可以加群，不需要验证
                s = activity.getString2(R.string.allow_anyone);
                break;
            case 1: //需要验证
                s = activity.getString2(R.string.need_id_verify_to_enter);
                break;
            case 2: //不允许任何人加群
                s = activity.getString2(R.string.not_allow_anyone);
                break;
        }
        enterGroupCheckView.setRightContentText(s);
        enterVerifyType = type;
    }

    /**
     * Negative types are ignored; 2 and 3 set both label and hint, any other value blanks both yet
     * is still stored as openGroupInfoType.
     */
    private void updateOpenGroupInfo(int type){ //update open group info sector
        if (type < 0) {
            return;
        }
        String messageText = "";
        String hint = "";
        switch (type) {
            case 2: //不对外公开，仅邀请加入
                messageText = activity.getString2(R.string.not_open);
                hint = activity.getString2(R.string.only_by_invite_join);
                break;
            case 3: //对外开放，任何人可以加群
                messageText = activity.getString2(R.string.open_for_outside);
                hint = activity.getString2(R.string.anyone_can_join);
                break;
        }
        openGroupInfoView.setRightContentText(messageText);
        openGroupHintView.setText(hint);
        openGroupInfoType = type;   //record the group info type
    }


    /**
     * Fills the already-selected text with the list size, or 0 while selectedMembers is null.
     */
    private void updateSelectedCount() {
        autoAddMemberView.setRightContentText(String.format(activity.getString2(R.string.already_selected_n), selectedMembers == null ? 0 : selectedMembers.size()));
    }

    /**
     * Not inverted: the row mirrors the show-unread flag directly.
     */
    private void setOnlyHostSpeakChecked(boolean isChecked) {
        onlyHostOrManagerSpeakView.setIsChecked(isChecked);
    }

    /**
     * Inverted: checked when the selectable flag is false.
     */
    private void setPrivateChatChecked(boolean isChecked) {
        privateChatView.setIsChecked(!isChecked);
    }

    /**
     * Inverted: checked when the locked flag is false.
     */
    private void setRemarkChecked(boolean isChecked) {
        remarkInGroupView.setIsChecked(!isChecked);
    }

    //store the new group head and reload it
    private void updateHeadUrl(String url) {
        // Goes through setHeadUrl, so groupViewData is updated too before the image reloads.
        setHeadUrl(url);
        updateHead();
    }

    //Handle new group url
    private void updateGroupUrl(String url) {
        // Stores the URL used by the link tap and shows it on the row.
        setGroupUrl(url);
        groupUrlView.setRightContentText(url);
    }

    /**
     * Quit row only for group type 4; any other type hides it.
     */
    private void updateQuitVisibility(int type) {
        quitAndDisbandView.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
    }

    //send show unread setting
    private void sendNotifySetting(int groupId, boolean visible) {
        // Sub-command 23 carries the flag as passed.
        GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(23);
        getMsg.setGroupId(groupId);
        getMsg.setShowUnread(visible);
        activity.registerProcessMessage(getMsg);
    }

    //send private chat setting
    private void sendPrivateChatSetting(int groupId, boolean visible) {
        GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(38);
        getMsg.setGroupId(groupId);
        // Sends the negation of the passed flag as selectable.
        getMsg.setSelectable(!visible);
        activity.registerProcessMessage(getMsg);
    }

    private void sendQuitGroup(int groupId) {
        // Sub-command 24 with only the group id set.
        GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(24);
        getMsg.setGroupId(groupId);
        activity.registerProcessMessage(getMsg);
    }

    private void sendOnlyHostSpeakSetting(int groupID, boolean o) {
        // Carries the flag in the show-header slot of sub-command 53, the slot
        // setDisplayNewMemberChecked reads back.
        GroupInfoPM getMsg = GroupInfoPM.forSubCmdType1(53);
        getMsg.setGroupId(groupID);
        getMsg.setShowHeader(o);
        activity.registerProcessMessage(getMsg);
    }

    /**
     * Registers three reply handlers keyed 2, 11 and 53; each decodes the message's Bundle and
     * switches on its sub-command.
     */
    @Override
    protected void registerHandlers() {
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess messsage = GroupInfoProcess.fromBundle(msg.getData());
                // Option is the entry count; the loop applies the sub-command to the first entry
                // whose second number is this group's id and stops, so for entries 5 and 9 with
                // groupId 9 only the second is used. A count of 0 or less does nothing.
                int cnt = messsage.getOption();
                if (cnt > 0) {
                    for (int u = 0; u < cnt; u++) {
                        if (groupId != messsage.getSecondNumber(u)) {
                            continue;
                        }
                        switch (messsage.getSubCMD()) {
                            // Sub-command 3 re-applies the quit row visibility from the current
                            // groupType.
                            case 3: //show quit and disband button
                                updateQuitVisibility(groupType);
                                break;
                        }
                        break;
                    }
                }
            }
        });

        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM m = GroupInfoPM.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 20:
                        // A reply marked not editable carries an error label to show, and nothing
                        // else is updated.
                        if (!m.isEditable()) {
                            activity.showToast(m.getLabel());
                        } else {
                            int verifyType = m.getIndex();
                            // Checked before setRelatedChannelType overwrites the old value: only
                            // an old type 2 now reported as 1, with the flag set, opens the
                            // channel screen, and clearing the flag makes it open once.
                            if (relatedChannelType == 2 && verifyType == 1 && pendingChannelVerify) {
                                pendingChannelVerify = false;
                                ActivitySwitcher.openChannelGroup(baseActivity, new GroupSelectChannelItem(groupId, relatedChannelId, channelName, verifyType));
                            }
                            // The reply's index becomes relatedChannelType and is shown through
                            // updateEnterVerify below.
                            setRelatedChannelType(verifyType);

                            int openType = m.getSequence();
                            String newGroupName = m.getCoverUrl();
                            setGroupName(newGroupName);
                            modifyNameView.setRightContentText(newGroupName);
                            // The linked channel id comes in the total-count slot and the channel
                            // name in the subtitle slot.
                            int relatedChannelID = m.getTotalCount();
                            setRelatedChannelId(relatedChannelID);
                            String name = m.getSubtitle();
                            setChannelName(name);
                            boolean value = m.isEnabled();
                            setOperationDisabled(value);

                            // Row updates follow the field updates; updateChannelRow at the end
                            // reads the channel id and name stored above.
                            updateEnterVerify(relatedChannelType);
                            updateOpenGroupInfo(openType);
                            setOnlyHostSpeakChecked(m.isShowUnread());
                            setPrivateChatChecked(m.isSelectable());
                            setDisplayNewMemberChecked(m.isShowHeader());
                            setRemarkChecked(m.isLocked());
                            // updateHeadUrl, setSelectedMembers and updateGroupNameView all write
                            // into groupViewData, so initViewData must have run.
                            updateHeadUrl(m.getHint());
                            setSelectedMembers(m.getGroupHeadRgb());
                            updateGroupNameView(m.getAvatarUrl());
                            updateGroupUrl(m.getKeyword());
                            updateHistoryRange(m.getStatus());
                            updateChannelRow();

                            final boolean notifyEnabled = m.isNotifyEnabled();
                            displayNewMemberHintView.setIsChecked(notifyEnabled);
                        }

                        break;
                    case 27:
                        // A failed sub-command 27 shows its label, or the generic modify-failed
                        // text when the label is empty.
                        if (!m.isEditable()) {
                            String personalTips = m.getLabel();
                            if (TextUtils.isEmpty(personalTips)) {
                                personalTips = activity.getString2(R.string.modify_fail);
                            }
                            activity.showToast(personalTips);
                        }
                        break;
                    case 13:
                        int role = m.getRole();
                        // Only roles 0 and 4 open anything, and only for the channel currently
                        // linked; role 4 with a group id equal to relatedChannelId opens it, role
                        // 1 does nothing.
                        boolean allowed = (role == 0 || role == 4);
                        int channelGroupId = m.getGroupId();
                        if (relatedChannelId == channelGroupId && allowed) {
                            final boolean sticky = m.isPinned();
                            String groupHeadUrl = m.getCoverUrl();
                            String messageName = m.getHint();
                            m.getAvatarUrl();
                            int scenario_type = m.getSortOrder();
                            showChannelInfo(channelGroupId, sticky, groupHeadUrl, messageName, scenario_type);
                        }
                        break;
                }
            }
        });

        registerHandler(53, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupSearchMessage message = GroupSearchMessage.wrap(msg.getData());
                boolean allowed;
                switch (message.getSubCMD()) {
                    // Success stores the new link and refreshes the channel row; a failed result
                    // leaves the fields unchanged.
                    case 24:
                        allowed = message.getResult();
                        if (allowed) {
                            int relatedChannelID = message.getGroupId();
                            setRelatedChannelId(relatedChannelID);
                            setChannelName(message.getGroupName());
                            updateChannelRow();
                        }
                        break;
                    // Same update for the unlink reply; when the unlink came from the
                    // transfer-host dialog, the flag is cleared first and channel selection opens
                    // once.
                    case 26:
                        allowed = message.getResult();
                        if (allowed) {
                            int relatedChannelID = message.getGroupId();
                            setRelatedChannelId(relatedChannelID);
                            setChannelName(message.getGroupName());
                            updateChannelRow();
                            if (removingChannel) {
                                removingChannel = false;
                                openChannelSelect();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Writes the ids into groupViewData as its member ids.
     */
    private void setSelectedMembers(int[] selectedMembers) {
        groupViewData.setMemberIds(selectedMembers);
    }

    /**
     * Stores the given string as groupViewData's image url.
     */
    private void updateGroupNameView(String groupName) {
        groupViewData.setImageUrl(groupName);
    }

    /**
     * A pinned channel opens its member list under a key of type 8, titled with channelName;
     * otherwise the join-detail screen opens with the image, scenario type and name from the
     * reply.
     */
    private void showChannelInfo(int groupID, boolean sticky, String imageURL, String messageName, int scenario_type) {
        if (sticky == true) {
            String channelKey = HashKeys.makeKey(8, groupID);
            ActivitySwitcher.openGroupMember(baseActivity, channelKey, channelName);
        } else {
            ActivitySwitcher.openGroupJoinDetail(baseActivity, groupID, 8, imageURL, scenario_type, messageName);
        }
    }

    /**
     * With a link the name is shown and the row is visible for group types 3 and 4; without one a
     * no-have label is shown and only type 4 keeps the row, so a type-3 group without a link hides
     * it.
     */
    private void updateChannelRow() {
        if (relatedChannelId != 0) {
            groupChannelView.setRightContentText(channelName);
            final boolean visible = groupType == 4 || groupType == 3;
            groupChannelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            groupChannelView.setRightContentText(R.string.no_have);
            groupChannelView.setVisibility(groupType == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the label changes; historyRangeIndex keeps its old value, and an index outside the
     * options array throws.
     */
    private void updateHistoryRange(int index) {
        historyRangeView.setRightContentText(historyRangeOptions[index]);
    }

    /**
     * Set before refreshView, which indexes the options with it.
     */
    public void setHistoryRangeIndex(int historyRangeIndex) {
        this.historyRangeIndex = historyRangeIndex;
    }

    public void setRelatedChannelId(int relatedChannelId) {
        this.relatedChannelId = relatedChannelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setRelatedChannelType(int relatedChannelType) {
        this.relatedChannelType = relatedChannelType;
    }

    public void setOperationDisabled(boolean operationDisabled) {
        this.operationDisabled = operationDisabled;
    }

    /**
     * Must follow setGroupId, because the GroupViewData is built from the id at this moment and a
     * later setGroupId does not change it.
     */
    public void initViewData() {
        this.groupViewData = new GroupViewData(1, groupId);
    }
}
