/*
 * Shows the information page of one group, named by a hash key, and turns taps on its rows into
 * screen switches through ActivitySwitcher or into requests sent with the activity's
 * registerProcessMessage. The content starts hidden behind a loading panel. onResume asks for the
 * member list and the group details, and the handlers set up in registerHandlers fill the views as
 * replies arrive, building groupData from the first group-info entry that matches hashKey. The
 * click listeners and the reply handlers share groupData, hashKey, topState and restricted, and
 * many actions refuse to run until groupData exists. setActivity must run before onCreateView,
 * because loading the head image there dereferences the activity.
 */
package com.taltevan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.adapter.GroupMemberAdapter;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.VoiceEffectChecker;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.MemberListManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.serialization.ReportData;
import com.taltevan.serialization.selectMember.NormalGroupAddMemberItem;
import com.taltevan.serialization.selectMember.transponder.ShareNorGroupItem;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ViewDataResources;
import com.taltevan.widget.AdjustHeightGridView;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.bubble.BubbleTip;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class NorGroupInfoView extends BaseView {
    /**
     * Set once by setActivity and cleared in onDestroy. Most methods dereference it without a null
     * check, so they must only run between those two calls.
     */
    private NorGroupInfoActivity groupActivity = null;
    /**
     * Null until a group-info reply with an entry matching hashKey arrives; setHashKey and
     * onDestroy reset it to null. Actions that need it go through isDataNotReady first.
     */
    private GroupViewData groupData = null;
    /**
     * Key of the shown group. Requests take its numeric part through HashKeys.getId, and
     * modifyGroupRemark parses it into two ints.
     */
    private String hashKey = null;

    private RelativeLayout containerLayout = null;
    private ImageView groupHeadView = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private RelativeLayout chatImageLayout = null;
    private RelativeLayout webFileLayout = null;
    private RelativeLayout searchMsgLayout = null;
    private RelativeLayout memberInfoLayout = null;
    private TextView memberNumberView = null;
    private RelativeLayout loadingLayout = null;
    private RelativeLayout memberLayout = null;
    private AdjustHeightGridView memberGridView = null;
    /**
     * Feeds the member grid's adapter. It also holds the selected position (set to my member type)
     * and the state flag, which decide whether the last grid cell adds members and whether the
     * group card may be shared.
     */
    private MemberListManager memberListManager = null;
    private GroupMemberAdapter memberAdapter = null;
    private RelativeLayout materialLayout = null;
    private TextView materialContentView = null;
    private CommonViewRL groupUrlView = null;
    private CommonViewRL myRemarkView = null;
    private CommonViewRL managerView = null;
    private CommonViewRL statisticView = null;
    private CommonViewRL qrCodeView = null;
    private CommonViewRL shareCardView = null;
    private CommonViewRL topSessionView = null;
    // -1: not known yet, 0: not on top, 1: on top
    private int topState = -1;
    private CommonViewRL msgSettingView = null;
    private CommonViewRL deleteAllMsgView = null;
    private LinearLayout joinGroupLayout = null;
    private Button joinGroupButton = null;
    /**
     * Copied from each matching group-info entry. It blocks editing the group material and is
     * passed on to the manager screen.
     */
    private boolean restricted = false;

    /**
     * The manager and adapter are built here so that the adapter exists when onCreateView binds it
     * to the grid; setActivity links both to the activity later.
     */
    public NorGroupInfoView() {
        setLayoutId(R.layout.normal_group_info);
        memberListManager = new MemberListManager(1);
        memberAdapter = new GroupMemberAdapter(memberListManager);
    }

    public static NorGroupInfoView newInstance(NorGroupInfoActivity activity) {
        NorGroupInfoView view = new NorGroupInfoView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Only the first call takes effect, so later calls with another activity are ignored until
        // onDestroy clears groupActivity.
        if (groupActivity == null) {
            groupActivity = (NorGroupInfoActivity) activity;
            super.setActivity(activity);

            memberAdapter.setActivity(activity);
            memberListManager.setActivity(groupActivity);
            memberListManager.setAdapter(memberAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        groupHeadView = (ImageView) rootView.findViewById(R.id.iv_group_head);
        // An empty URL shows the default group head until bindGroupInfo loads the real one.
        loadGroupHead("");
        groupNameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        groupIdView = (TextView) rootView.findViewById(R.id.tv_group_id);
        chatImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_image);
        webFileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_webFile_list);
        searchMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_msg);
        memberInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_member_info);
        memberNumberView = (TextView) rootView.findViewById(R.id.tv_group_member_number);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_loading);
        memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_normal_group_member);
        memberGridView = (AdjustHeightGridView) rootView.findViewById(R.id.gv_normal_group_member);
        memberGridView.setAdapter(memberAdapter);
        // The transparent selector hides the press highlight, and the grid stays unfocusable so
        // row clicks are handled by the listeners bound below.
        memberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        memberGridView.setFocusable(false);
        materialLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_material);
        materialContentView = (TextView) rootView.findViewById(R.id.tv_group_material_content);
        groupUrlView = (CommonViewRL) rootView.findViewById(R.id.cvGroupUrl);
        myRemarkView = (CommonViewRL) rootView.findViewById(R.id.cvMyGroupRemark);
        managerView = (CommonViewRL) rootView.findViewById(R.id.cvGroupManager);

        statisticView = (CommonViewRL) rootView.findViewById(R.id.cvGroupStatistic);
        qrCodeView = (CommonViewRL) rootView.findViewById(R.id.cvQrCode);
        shareCardView = (CommonViewRL) rootView.findViewById(R.id.cvShareGroupCard);
        topSessionView = (CommonViewRL) rootView.findViewById(R.id.cvTopSession);
        msgSettingView = (CommonViewRL) rootView.findViewById(R.id.cvGroupMsgSetting);
        deleteAllMsgView = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);
        joinGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_join_group);
        joinGroupButton = (Button) rootView.findViewById(R.id.btn_join_group);
        // No code in this class makes the join layout visible again.
        joinGroupLayout.setVisibility(View.GONE);
        bindListeners();

        // INVISIBLE keeps the container's layout space while the loading panel shows. The
        // container is revealed by the first matching group-info reply, and the member area stays
        // gone until a member-list reply arrives while online.
        containerLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        memberLayout.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Parses the URL into a Uri and hands it to the image engine, together with the default group
     * head drawable passed through toRounded.
     */
    private void loadGroupHead(String headUrl) {
        ImageEngine engine = groupActivity.getMainApp().getImageEngine();
        engine.displayUri(groupActivity, groupHeadView, Uri.parse(headUrl), engine.toRounded(groupActivity, ContextCompat.getDrawable
                (groupActivity, R.drawable.head_norgroup)));
    }

    /**
     * Returns true, after showing a "still loading" toast, when groupData is not built yet or the
     * app has no normal group manager. Callers return at once on true.
     */
    private boolean isDataNotReady() {
        if (groupData == null || groupActivity.getMainApp().getNormalGroupManager() == null) {
            groupActivity.showToast(groupActivity.getString2(R.string.data_is_initing));
            return true;
        }

        return false;
    }

    private void bindListeners() {
        groupHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openHeadPhotoPreview(groupActivity, groupData, false);
            }
        });

        chatImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openChatImageWithStat(groupActivity, hashKey);
            }
        });

        webFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至群文件界面
                ActivitySwitcher.openWebFileList(groupActivity, hashKey, 4);
            }
        });

        searchMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaltevanLog.warn("SearchChatMsg", "NorGroupInfoView, hashKey= " + hashKey);
                ActivitySwitcher.openSearchChatMsg(groupActivity, hashKey);
            }
        });

        memberInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member list screen is passed the name currently shown, which stays empty
                // until the group info is bound.
                if (isDataNotReady())
                    return;

                ActivitySwitcher.openGroupMember(groupActivity, hashKey, getGroupName());
            }
        });

        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isDataNotReady())
                    return;

                // The last cell counts as the add-member cell only when the selected position (my
                // member type) is 3 or 4, the same values that show the manager row. For example,
                // with 8 cells, tapping position 7 with type 3 opens the member picker, while the
                // same tap with type 1 opens the member list.
                if (position == memberListManager.getCount() - 1 &&
                        (memberListManager.getSelectedPos() == 3 || memberListManager.getSelectedPos() == 4)) {
                    ActivitySwitcher.openSelectMember(baseActivity, new NormalGroupAddMemberItem(hashKey));
                } else {
                    ActivitySwitcher.openGroupMember(groupActivity, hashKey, getGroupName());
                }
            }
        });
        // ACTION_UP on blank grid space opens the member list only if no ACTION_MOVE was seen
        // since the last ACTION_UP, since the flag is set on a move and cleared on each up.
        // Returning false leaves the touch for the grid to handle.
        memberGridView.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener() {
            // Kept per listener instance, so it spans the events of one gesture until the next
            // ACTION_UP.
            boolean touchMoved = false;

            @Override
            public boolean onTouchBlankPosition(int pointIdx) {
                if (pointIdx == MotionEvent.ACTION_MOVE)
                    touchMoved = true;
                //表示listview区域可以相应点击
                if (!touchMoved) {
                    if (pointIdx == MotionEvent.ACTION_UP) {
                        ActivitySwitcher.openGroupMember(groupActivity, hashKey, getGroupName());
                    }
                }
                if (pointIdx == MotionEvent.ACTION_UP)
                    touchMoved = false;
                return false;
            }
        });

        //复制群链接到剪贴板
        groupUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the legacy android.text ClipboardManager. What gets copied is the text
                // shown on the right of the link row, not a field of groupData, and a null service
                // just returns with no toast.
                ClipboardManager clipboardManager = (ClipboardManager)
                        baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    return;
                }
                clipboardManager.setText(groupUrlView.getRightContent());
                ClipboardHelper.showToast(baseActivity.getMainApp(), R.string.has_been_copied_to_board);
            }
        });

        myRemarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stat is reported before any check; showRemarkDialog does its own data and
                // network checks.
                StatsReporter.report(10179, 0);
                showRemarkDialog();
            }
        });

        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDataNotReady())
                    return;
                StatsReporter.report(10174, 0);
                // The group link is read from the row's text, and restricted is passed so the
                // manager screen gets the latest value from bindGroupInfo.
                ActivitySwitcher.openNormalGroupManager(groupActivity, groupData.getId(), groupData.getGroupType(),
                        groupData.getGroupName(), groupUrlView.getRightContent(), groupData.getHeadUrl(),
                        groupData.getPendingCount(), groupData.getMemberCount(), restricted);

            }
        });
        statisticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDataNotReady())
                    return;

                // Opens the statistics screen with the numeric id taken from hashKey. The row
                // itself is hidden by bindGroupInfo.
                ActivitySwitcher.openNormalGroupInfo(groupActivity, HashKeys.getId(hashKey));
            }
        });
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(10175, 0);
                // The link passed here is the row's displayed text, which is empty until
                // bindGroupInfo fills it.
                ActivitySwitcher.openQRCodeGroupInfo(groupActivity, hashKey, groupUrlView.getRightContent());
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberListManager != null) {
                    // Sharing is allowed only when the state flag from the last group-info entry
                    // is 3, the same value that shows the QR code and link rows.
                    if (memberListManager.getStateFlag() != 3) {
                        groupActivity.showToast(groupActivity.getString2(R.string.not_allow_to_share_normal_group_card));
                    } else {
                        StatsReporter.report(10165, 0);
                        ActivitySwitcher.openSelectMember(groupActivity, new ShareNorGroupItem(groupData.getId(), groupData.getGroupName()));
                    }
                }
            }
        });

        topSessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaltevanLog.verbose("NorGroupInfoView, click top talker, m_isTopSession:" + topState);
                // A topState below zero means either no recent-list reply has arrived yet or a
                // toggle is still pending, so taps only show a wait toast.
                if (topState < 0) {
                    groupActivity.showToastRes(R.string.please_wait);
                    return;
                }
                if (TextUtils.isEmpty(hashKey)) {
                    groupActivity.showToastRes(R.string.user_data_is_error);
                    return;
                }
                RecentlyPM pm;
                // When not on top (0), a request with sub-command 9 is sent, but only if
                // hasUnreadRoom returns true; otherwise the limit toast is shown. When on top (1),
                // sub-command 10 is sent.
                if (topState == 0) {
                    if (!groupActivity.getMainApp().getRecentListManager().hasUnreadRoom()) {
                        groupActivity.showToastRes(R.string.max_setup_top_objects);
                        return;
                    }
                    pm = RecentlyPM.createWithSubCmd(9);
                } else {
                    pm = RecentlyPM.createWithSubCmd(10);
                }
                pm.setObjHashKey(0, hashKey);
                groupActivity.registerProcessMessage(pm);
                // Resetting to -1 blocks further taps until the recent-list handler sets the state
                // again from a reply that contains this key.
                topState = -1;
            }
        });
        msgSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至消息提醒/群消息设置/屏蔽聊天
                if (isDataNotReady())
                    return;

                // A network status of 0 is treated as offline throughout this class. It blocks
                // this screen, the delete dialog and the member request.
                if (groupActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    groupActivity.showToast(groupActivity.getString2(R.string.net_error_please_check));
                    return;
                }
                ActivitySwitcher.openMsgReceiveSetting(groupActivity, hashKey, groupData.getMsgType());
            }
        });

        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // restricted is checked before data readiness, so a restricted member sees the
                // "can not do" toast even while loading.
                if (restricted) {
                    groupActivity.showToast(groupActivity.getString2(R.string.can_not_do));
                    return;
                }
                if (isDataNotReady())
                    return;

                StatsReporter.report(10177, 0);
                // My member type 3 or 4 is passed as admin, the same test that shows the manager
                // row.
                boolean isAdmin = (groupData.getGroupType() == 3) || (groupData.getGroupType() == 4);
                ActivitySwitcher.openModifyCoGroupMaterial(groupActivity, groupData.getKey(), groupData.getGroupId(), isAdmin, 0);
            }
        });

        deleteAllMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the confirmation dialog appears, so offline taps
                // never reach the delete request.
                if (groupActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    groupActivity.showToastRes(R.string.net_error_please_check);
                } else {
                    showDeleteAllDialog();
                }
            }
        });
    }

    /**
     * Needs groupData and a working network. Editing is allowed when the pinned flag (filled from
     * isMemberRemarkAllowed) is set or my member type is 3 or 4; otherwise a toast explains that
     * members may not set a remark. The input is prefilled with the current note and limited by
     * length filters built for 15.
     */
    private void showRemarkDialog() {
        if (groupData == null || !groupActivity.checkNetwork(true)) {
            return;
        }
        if (groupData.isPinned() || ArrayUtil.contains(groupData.getGroupType(), new int[]{3, 4})) {
            new Dialog.DialogBuilder(groupActivity)
                    .setStyle(2)
                    .setTitle(R.string.modify_my_remark_in_group)
                    .setInput(R.string.please_input_my_remark_in_group, groupData.getNote(),
                            DensityUtils.createLengthFilters(15), null)
                    .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            StatsReporter.report(10178, 0);
                            // Text equal to the current note sends nothing. When checkNetwork
                            // fails, the listener returns false and no request is sent.
                            String inputText = dialog.getInputText();
                            if (groupActivity.checkNetwork(true)) {
                                if (inputText.equals(groupData.getNote())) {
                                    return true;
                                } else {
                                    modifyGroupRemark(inputText);
                                    return true;
                                }
                            }
                            return false;
                        }
                    })
                    .setNegativeButton(R.string.cancel)
                    .show();
        } else {
            groupActivity.showToastRes(R.string.group_not_allow_group_member_set_group_remark);
            return;
        }
    }


    /**
     * Sends the new remark as sub-command 43 with one tag. The reply is shown by handler 11, case
     * 44, which toasts the returned text or a generic failure message when that text is empty.
     */
    private void modifyGroupRemark(String name) {
        if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.warn("debugTest", "GroupMemberView(preModifyMemberGroupRemark) " +
                    ":dialog dismiss,group hashKey is error ");
            return;
        }
        // HashKeys.parse fills two slots. Only keys whose first slot is 1 go on, and the second
        // slot becomes the group id.
        int ids[] = new int[2];
        HashKeys.parse(hashKey, ids);
        if (ids[0] != 1) {
            return;
        }
        GroupInfoPM pm;
        pm = GroupInfoPM.forSubCmdType1(43);
        pm.setGroupId(ids[1]);
        pm.setListCount(1);
        pm.setTagAt(0, name);
        groupActivity.registerProcessMessage(pm);
    }

    /**
     * The confirmation text is formatted with the "this normal group" string. Cancel simply
     * returns true.
     */
    private void showDeleteAllDialog() {
        new Dialog.DialogBuilder(groupActivity)
                .setStyle(2)
                .setMessage(String.format(groupActivity.getString2(R.string.confirm_delete_chat_object_all_msg), groupActivity.getString2(R.string
                        .this_normal_group)))
                .setSubMessage(R.string.delete_hint)
                .setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        // A ProcessMessage of kind 73 carries only the hash key. This class
                        // registers no handler for its reply.
                        ProcessMessage pm = ProcessMessage.create(73);
                        pm.setHashKey(hashKey);
                        groupActivity.registerProcessMessage(pm);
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

    @Override
    public void onResume() {
        // The GroupInfoProcess with code 5 is sent only while the view is active. The member list
        // and group info are requested on every resume, so coming back to the page refreshes both.
        super.onResume();
        if (isActive()) {
            groupActivity.registerProcessMessage(GroupInfoProcess.createWithText(5, hashKey));
        }
        loadMembers();
        requestGroupInfo();
        // The manager row's red point follows the "guide_ban_chat0" guide state each time the page
        // resumes.
        managerView.setRedPointHintVisible(groupActivity.getMainApp().getGuideBubbleMgr().shouldShowGuide(groupActivity, "guide_ban_chat0"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                groupActivity.backWithRelease();
                break;
            case R.id.item_first:
                new Dialog.DialogBuilder(groupActivity)
                        .setStyle(1)
                        .setTitle(R.string.sure_exit_normal_group)
                        .setSubMessage(R.string.exit_normal_group_content)
                        .setPositiveButton(R.string.exit_normal_group, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                StatsReporter.report(10164, 0);
                                // Sends the exit request with sub-command 26 for this group's id.
                                requestExitGroup();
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
                break;
            case R.id.item_second:
                shareToChat();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends a SettingMessage with sub-command 12 carrying the group key under "/19". The handler
     * for kind 25, sub-command 12, reacts to the reply by opening the report screen or showing the
     * returned reason.
     */
    private void shareToChat() {
        if (groupData == null) {
            baseActivity.showToastRes(R.string.data_is_initing);
            return;
        }
        if (!baseActivity.checkNetwork(true)) {
            return;
        }
        SettingMessage settingMessage = SettingMessage.create(12);
        settingMessage.setString("/19", groupData.getKey());
        baseActivity.registerProcessMessage(settingMessage);
    }

    @Override
    protected void registerHandlers() {
        registerHandler(2, new MessageHandler() {
            @Override
            public void handle(Message message) {
                // Acts only on sub-command 3 with a positive entry count and a known hashKey. It
                // skips entries whose first number is not 1, binds the first entry whose text
                // equals hashKey and then stops. The member list manager receives the whole
                // process whether or not an entry matched.
                GroupInfoProcess process = GroupInfoProcess.fromBundle(message.getData());
                int count = process.getOption();

                if ((hashKey == null) || (count <= 0) || (process.getSubCMD() != 3))
                    return;

                for (int i = 0; i < count; i++) {
                    int type = process.getFirstNumberValue(i);
                    if (type != 1)
                        continue;

                    if (hashKey.equals(process.getEntryText(i))) {
                        // Revealing the container on a match ends the initial loading state set in
                        // onCreateView.
                        containerLayout.setVisibility(View.VISIBLE);
                        bindGroupInfo(process, i);
                        break;
                    }
                }

                if (memberListManager != null) {
                    memberListManager.handleUpdate(process);
                }
            }
        });

        registerHandler(11, new MessageHandler() {
            @Override
            public void handle(Message message) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(message.getData());

                switch (pm.getSubCMD()) {
                    case 4:
                        // Applies a message-setting change only if it belongs to the shown group;
                        // updateGroupSetting checks the id.
                        updateGroupSetting(pm.getGroupId(), pm.getMsgSetting());
                        break;
                    case 5:
                        // The grid replaces the loading panel only when online. Offline, the list
                        // is still handed to the manager, but the loading panel stays.
                        if (memberListManager != null) {
                            memberListManager.handleMemberList(pm);
                            if (groupActivity != null) {
                                if (groupActivity.getMainApp().getNetworkStatus().getStatus() != 0) {
                                    loadingLayout.setVisibility(View.GONE);
                                    memberLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;

                    case 20:

                        // Material text and error toasts are shown only for replies whose editable
                        // flag is false.
                        if (!pm.isEditable()) {
                            setMaterialContent(pm.getTitle());
                        }
                        break;
                    case 27:
                        if (!pm.isEditable()) {
                            String err = pm.getLabel();
                            if (TextUtils.isEmpty(err)) {
                                err = groupActivity.getString2(R.string.modify_fail);
                            }
                            groupActivity.showToast(err);
                        }
                        break;
                    case 29:
                        // Only positive counts are used. For example, 12 is stored as groupData's
                        // unread count and shown through setMemberCount as the n_people text for
                        // 12; zero or negative values change nothing.
                        int unreadCount = pm.getColumn();
                        if (unreadCount > 0) {
                            if (groupData != null) {
                                groupData.setUnreadCount(unreadCount);
                            }
                            setMemberCount(unreadCount);
                        }
                        break;
                    case 44: {
                        // Reply to the remark change sent by modifyGroupRemark. An empty text
                        // falls back to the generic failure message.
                        String err = pm.getSearchKey();
                        baseActivity.showToast(TextUtils.isEmpty(err) ? baseActivity.getString2(R.string.modify_fail) : err);
                        break;
                    }
                }
            }
        });

        registerHandler(1, new MessageHandler() {
            @Override
            public void handle(Message message) {
                RecentlyPM pm = RecentlyPM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                    case 1: {
                        // Sub-commands 0 and 1 carry a list of recent entries. The first entry
                        // matching hashKey sets topState to 1 when its topping index is positive,
                        // and to 0 otherwise.
                        int count = pm.getSize();
                        String objHashKey;
                        for (int i = 0; i < count; i++) {
                            objHashKey = pm.getObjHashKey(i);
                            if (!TextUtils.isEmpty(hashKey) && hashKey.equals(objHashKey)) {
                                topState = (pm.getToppingIndex(i) > 0) ? 1 : 0;
                                break;
                            }
                        }
                        TaltevanLog.verbose("NorGroupInfoView, RecentlyPM.SUB_INSERT or SUB_DELETE, m_isTop:" + topState);
                        // The switch is updated even when no entry matched, and it shows checked
                        // only when topState is 1.
                        if (topSessionView != null) {
                            topSessionView.setIsChecked(topState > 0);
                        }
                    }
                    break;
                }
            }
        });

        registerHandler(23, new MessageHandler() {
            @Override
            public void handle(Message message) {
                NorGroupPacket packet = NorGroupPacket.fromBundle(message.getData());
                switch (packet.getSubCMD()) {
                    case 2:
                        // If the activity stack holds a NorGroupInfoActivity, the normal group
                        // screen is opened; otherwise main page 0 is. In both cases this page then
                        // closes through onBackPressed.
                        if (groupActivity.getMainApp().getActivityStack().contains(NorGroupInfoActivity.class.getName())) {
                            ActivitySwitcher.openNormalGroup(groupActivity);
                        } else {
                            ActivitySwitcher.openMainActivityPage(groupActivity, 0);
                        }
                        groupActivity.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(25, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                SettingMessage sm = SettingMessage.wrap(msg.getData());
                switch (sm.getSubCMD()) {
                    case 12: {
                        // Only the top activity reacts, and nothing happens without groupData.
                        if (!baseActivity.isTopActivity()) {
                            TaltevanLog.info("debugTest", "NorGroupInfoView," + "SUB_CHECK_REPORT_STATE, not current activity");
                            break;
                        }
                        if (groupData == null) {
                            return;
                        }
                        int status = sm.getInt("/21");
                        String msgReason = sm.getString("/22");
                        // Status 0 opens the report screen with this group's type, id and name.
                        // Any other status shows the reason only when it is non-empty.
                        if (status == 0) {
                            ReportData reportData = new ReportData(groupData.getType(), groupData.getId());
                            reportData.setName(groupData.getGroupName());
                            ActivitySwitcher.builder(ReportViolationActivity.class)
                                    .putSerializable(ReportViolationActivity.EXTRA_REPORT_DATA, reportData)
                                    .start(baseActivity);
                        } else if (!TextUtils.isEmpty(msgReason)) {
                            baseActivity.showToast(msgReason);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        if (groupActivity == null) {
            TaltevanLog.error("NormalGroupInfoView, initData, Activity is null.");
            return;
        }
        groupNameView.setText("");
        materialContentView.setText("");
        memberNumberView.setText("");
        groupIdView.setText("");
        ItemWrapper item = groupActivity.getMainApp().getRecentListManager().getItem(hashKey);
        boolean isTop = (item != null) && item.hasUnread();
        topState = (isTop) ? 1 : 0;
        topSessionView.setIsChecked(isTop);
    }

    /**
     * Dropping groupData makes the next matching reply rebuild it with the new group's type and
     * id.
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
        groupData = null;
    }

    /**
     * 显示群号码
     */
    private void showGroupId(int id) {
        // -1 leaves the field blank; any other value is formatted into the group_id_n string.
        if (id == -1) {
            groupIdView.setText("");
        } else {
            groupIdView.setText(String.format(baseActivity.getString2(R.string.group_id_n), id));
        }
    }

    public String getGroupName() {
        // Reads the displayed text, so it returns an empty string until group info has been bound.
        return groupNameView.getText().toString();
    }

    private void setGroupName(String name) {
        groupNameView.setText(name);
    }

    private void setMaterialContent(String content) {
        // Null or empty material shows the "no material for the moment" text.
        if (TextUtils.isEmpty(content)) {
            materialContentView.setText(groupActivity.getString2(R.string.no_group_material_for_moment));
        } else {
            materialContentView.setText(content);
        }
    }

    private void setMemberCount(int count) {
        // -1 clears the field; any other count, say 12, is formatted into the n_people string.
        memberNumberView.setText((count == -1) ? "" : String.format(groupActivity.getString2(R.string.n_people), count));
    }

    private void setMsgSetting(int code) {
        // groupData must already exist. Both callers ensure it: bindGroupInfo builds it first, and
        // updateGroupSetting returns early without it.
        groupData.setMsgType(code);
        msgSettingView.setRightContentText(ViewDataResources.getTitleResId(code));
    }

    private void bindGroupInfo(GroupInfoProcess process, int index) {
        // groupData is built only once per hash key, from the entry's group type and the id inside
        // its key text. Later replies update the same object, so that type and id stay fixed until
        // setHashKey resets it.
        if (groupData == null) {
            groupData = new GroupViewData(process.getGroupType(index), HashKeys.getId(process.getEntryText(index)));
        }
        restricted = process.isRestricted(index);

        int groupType = process.getMyMemberType(index);
        boolean canMessageRealNames = VoiceEffectChecker.isEffectVoice(groupType);
        // The member info row shows when the reply allows it or when isEffectVoice returns true
        // for my member type.
        boolean buttonShow = process.isShowMemberInfo(index) || canMessageRealNames;
        memberInfoLayout.setVisibility(buttonShow ? View.VISIBLE : View.GONE);

        String groupHead = process.getHeadUrl(index);
        String groupUrl = process.getGroupUrl(index);
        groupData.setGroupName(groupUrl);
        groupData.setHeadUrl(groupHead);
        loadGroupHead(groupHead);

        int pendingCount = process.getPendingCount(index);
        groupData.setPendingCount(pendingCount);
        groupUrlView.setRightContentText(groupUrl);
        groupData.setGroupType(groupType);

        groupData.setGroupName(process.getGroupName(index));
        setGroupName(process.getGroupName(index));
        // The group id is shown only for type 1 groups, the same type modifyGroupRemark requires.
        if (groupData.getType() == 1)
            showGroupId(groupData.getId());

        groupData.setNote(process.getMyRemark(index));
        // The pinned flag that showRemarkDialog checks is filled from isMemberRemarkAllowed.
        groupData.setPinned(process.isMemberRemarkAllowed(index));
        myRemarkView.setRightContentText(groupData.getNote());

        groupData.setGroupId(process.getMaterial(index));
        setMaterialContent(process.getMaterial(index));

        groupData.setMsgType(process.getMsgType(index));
        setMsgSetting(process.getMsgType(index));

        // This uses CommonViewRL's boolean setVisibility. The manager row shows for member type 3
        // or 4.
        managerView.setVisibility((groupType == 3) || (groupType == 4));

        statisticView.setVisibility(false);
        // The grid click listener reads this selected position to decide whether the last cell
        // adds members.
        memberListManager.setSelectedPos(groupType);

        // Menu item 0 is disabled when my member type is 4.
        groupActivity.getHeadMenu().setItemEnabled(0, groupType != 4);

        int stateFlag = process.getStateFlag(index);
        memberListManager.setStateFlag(stateFlag);
        // State flag 3 shows the QR code and link rows, and shareCardView allows sharing; any
        // other value hides both rows.
        if (stateFlag != 3) {
            qrCodeView.setVisibility(View.GONE);
            groupUrlView.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            groupUrlView.setVisibility(View.VISIBLE);
            // The "3/" guide is marked as shown inside the delayed task, right before the bubble
            // is created, so it appears once. The task runs 50 ms later on the root view's queue
            // and does nothing if onDestroy has cleared groupActivity by then.
            if (groupActivity.getMainApp().getGuideBubbleMgr().shouldShowGuide(groupActivity, "3/")) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (groupActivity != null) {
                            groupActivity.getMainApp().getGuideBubbleMgr().setGuideShown(groupActivity, "3/");
                            BubbleTip.create(groupActivity, R.string.scan_code_add_group, qrCodeView, new BubbleTip.OnBubblePositionListener() {
                                @Override
                                public void onPosition(Rect win, Point xy) {
                                    // Anchors the bubble 15 dp left of the window rect's
                                    // horizontal centre, at its top edge. For example, with left
                                    // 100, right 300 and 15 dp equal to 45 px, x = 200 - 45 = 155.
                                    xy.x = (win.left + win.right) / 2 - ScreenInfo.dpToPxInt(15.0F, groupActivity);
                                    xy.y = win.top;
                                }
                            }).setOffset(ScreenInfo.dpToPxInt(15.0F, groupActivity)).setDirection(1).show();
                        }
                    }
                }, 50L);
            }

        }
    }

    /**
     * Offline, it shows the loading panel, hides the members and sends nothing. Otherwise it
     * requests sub-command 5 for this group id, whose reply handler 11 handles in case 5.
     */
    private void loadMembers() {
        if (groupActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.GONE);
            return;
        }
        GroupInfoPM pm = GroupInfoPM.forSubCmdType1(5);
        pm.setGroupId(HashKeys.getId(hashKey));
        groupActivity.registerProcessMessage(pm);
    }

    private void requestGroupInfo() {
        // Sent on every resume, even offline, with the folded flag set.
        GroupInfoPM pm = GroupInfoPM.forSubCmdType1(28);
        pm.setGroupId(HashKeys.getId(hashKey));
        pm.setFolded(true);
        groupActivity.registerProcessMessage(pm);
    }

    /**
     * 请求退出普通群聊
     */
    private void requestExitGroup() {
        GroupInfoPM pm = GroupInfoPM.forSubCmdType1(26);
        pm.setGroupId(HashKeys.getId(hashKey));
        groupActivity.registerProcessMessage(pm);
    }

    private void updateGroupSetting(int groupNumber, int code) {
        // Replies for other groups, or replies arriving before groupData is built, are ignored.
        if ((groupData == null) || (groupData.getId() != groupNumber))
            return;
        groupData.setMsgType(code);
        setMsgSetting(code);
    }

    @Override
    public void onDestroy() {
        // After this, groupActivity and most view references are null, so any code that later
        // dereferences them would throw. The delayed guide task checks groupActivity first.
        // memberListManager and its adapter are kept.
        super.onDestroy();
        groupActivity = null;
        groupData = null;
        hashKey = null;
        rootView = null;
        groupHeadView = null;
        groupNameView = null;
        groupIdView = null;
        containerLayout = null;
        topSessionView = null;
        materialLayout = null;
        materialContentView = null;
        memberInfoLayout = null;
        memberNumberView = null;
        loadingLayout = null;
        memberLayout = null;
        memberGridView = null;
        msgSettingView = null;
        joinGroupLayout = null;
        joinGroupButton = null;
        chatImageLayout = null;
        webFileLayout = null;
        searchMsgLayout = null;
        managerView = null;
        shareCardView = null;
        deleteAllMsgView = null;
    }
}
