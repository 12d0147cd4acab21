/*
 * Channel detail screen: it shows a channel's head image, name, id, description, member grid, pin
 * state and message setting, and turns taps into requests or navigation. Requests go out as
 * process messages through the activity. Replies come back through the handlers in
 * registerHandlers, keyed by message type and sub-command, and they fill channelData, the two
 * member lists and the views. The hash key from setChannelId must be set before onResume, because
 * every request is keyed on it. refreshMemberGrid is called after each reply, so the grid shows
 * whichever member list matches the caller's priority.
 */
package com.taltevan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.adapter.MemberGridAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.VoiceEffectChecker;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.serialization.ReportData;
import com.taltevan.serialization.selectMember.ChannelAddMemberItem;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ViewDataResources;
import com.taltevan.widget.AdjustHeightGridView;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;

@ViewLayoutId(R.layout.activity_channel_detail)
public class ChannelDetailView extends BaseView {

    private RelativeLayout containerLayout = null;
    private ImageView channelHeadView = null;
    private TextView channelNameView = null;
    private TextView channelIdView = null;

    private RelativeLayout chatImageLayout = null;

    private RelativeLayout webFileLayout = null;

    private RelativeLayout searchChatLayout = null;
    private RelativeLayout memberInfoLayout = null;
    private TextView memberNumberView = null;
    private RelativeLayout loadingLayout = null;
    private RelativeLayout normalMemberLayout = null;
    private AdjustHeightGridView memberGridView = null;
    private RelativeLayout materialLayout = null;
    private TextView materialContentView = null;

    private CommonViewRL channelUrlView = null;
    private CommonViewRL managerView = null;
    private CommonViewRL topSessionView = null;
    /**
     * Pin state of this channel in the recent list: 1 pinned, 0 not pinned, -1 unknown or waiting
     * for a reply after a toggle. While it is -1, the pin row only shows a wait toast.
     */
    private int topState = -1;
    private CommonViewRL msgSettingView = null;
    private CommonViewRL deleteAllMsgView;


    /**
     * Built once in setActivity, so onCreateView can attach it to the grid.
     */
    private MemberGridAdapter memberAdapter;
    /**
     * Filled by sub-command 14 replies. The grid shows this list when the user's priority is below
     * 1.
     */
    private LinkedList<ImageViewData> ownerMemberList;
    /**
     * Filled by sub-command 8 replies. The grid shows this list when the user's priority is 1 or
     * more.
     */
    private LinkedList<ImageViewData> normalMemberList;


    private String channelHashKey;
    /**
     * Set from the frozen flag of detail replies. When true, the description row only shows a "can
     * not do" toast, and the flag is passed on to the manager screen.
     */
    private boolean restricted = false;
    /**
     * Null until the first detail reply arrives (handler 52 case 10, or handler 2 through
     * fillChannelData). Click handlers and refreshMemberGrid check for null and do nothing before
     * then.
     */
    private ChannelViewData channelData;
    private ChannelDetailActivity activity;


    /**
     * Factory that binds the activity at once, so the adapter exists before onCreateView.
     */
    public static ChannelDetailView create(ChannelDetailActivity activity) {
        ChannelDetailView view = new ChannelDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Only the first call takes effect. Later calls keep the first activity and adapter, so
        // the grid never loses the adapter it was given.
        if (this.activity == null) {
            this.activity = (ChannelDetailActivity) activity;
            memberAdapter = new MemberGridAdapter(activity);
            super.setActivity(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates rootView from the layout in @ViewLayoutId, so every lookup below
        // needs this call to run first.
        super.onCreateView(inflater, container, savedInstanceState);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        channelHeadView = (ImageView) rootView.findViewById(R.id.iv_channel_head);
        channelNameView = (TextView) rootView.findViewById(R.id.tv_channel_name);
        channelIdView = (TextView) rootView.findViewById(R.id.tv_channel_id);

        chatImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_image);
        webFileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_webFile_list);
        searchChatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_msg);
        memberInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_channel_member_info);

        memberNumberView = (TextView) rootView.findViewById(R.id.tv_channel_member_number);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_loading);
        normalMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_normal_channel_member);
        memberGridView = (AdjustHeightGridView) rootView.findViewById(R.id.gv_channel_member);
        memberGridView.setAdapter(memberAdapter);
        // A transparent selector, so tapping a member cell shows no highlight.
        memberGridView.setSelector(new ColorDrawable(0));
        memberGridView.setFocusable(false);
        materialLayout = (RelativeLayout) rootView.findViewById(R.id.rl_channel_material);
        materialContentView = (TextView) rootView.findViewById(R.id.tv_channel_material_content);

        channelUrlView = (CommonViewRL) rootView.findViewById(R.id.cvChannelUrl);
        managerView = (CommonViewRL) rootView.findViewById(R.id.cvChannelManager);
        topSessionView = (CommonViewRL) rootView.findViewById(R.id.cvTopSession);
        msgSettingView = (CommonViewRL) rootView.findViewById(R.id.cvChannelMsgSetting);
        deleteAllMsgView = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);

        bindListeners();

        // The grid starts hidden behind the loading indicator. The sub-command 8 reply is what
        // swaps them.
        loadingLayout.setVisibility(View.VISIBLE);
        normalMemberLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for fresh info on the channel itself. The reply arrives in handler 2 as sub-command
        // 3, where a type 8 entry whose text equals channelHashKey is passed to fillChannelData.
        if (isActive()) {
            activity.submitTask(GroupInfoProcess.createWithText(5, channelHashKey));
        }
        refreshMemberList();
        requestChannelDetail();
    }

    private void refreshMemberList() {
        // With network status 0 no member request is sent, and the loading indicator stays up
        // until a later resume. Otherwise sub-commands 8 and 14 are sent for the channel id, and
        // handler 52 fills normalMemberList and ownerMemberList from the replies to those numbers.
        if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            normalMemberLayout.setVisibility(View.GONE);
        } else {

            ChannelMessage p1 = ChannelMessage.create(8);
            p1.setKeyId(0, HashKeys.getId(channelHashKey));
            activity.registerProcessMessage(p1);
            ChannelMessage p2 = ChannelMessage.create(14);
            p2.setKeyId(0, HashKeys.getId(channelHashKey));
            activity.registerProcessMessage(p2);
        }
    }

    private void requestChannelDetail() {
        // Sub-command 9 is sent on every resume, even with no network, unlike the member requests.
        ChannelMessage p5 = ChannelMessage.create(9);
        p5.setKeyId(0, HashKeys.getId(channelHashKey));
        activity.registerProcessMessage(p5);
    }


    @Override
    public void initData() {
        super.initData();
        if (activity == null) {
            TaltevanLog.error("NormalGroupInfoView, initData, Activity is null.");
        } else {

            // Clears the labels, so getChannelName returns an empty string until a detail reply
            // sets the name.
            channelNameView.setText("");
            materialContentView.setText("");
            memberNumberView.setText("");
            channelIdView.setText("");
            ItemWrapper item = activity.getMainApp().getRecentListManager().getItem(channelHashKey);
            // A channel with no entry in the recent list counts as not pinned, so topState becomes
            // 0 rather than staying -1.
            final boolean isTop = item != null && item.isPinned();
            topState = isTop ? 1 : 0;
            topSessionView.setIsChecked(isTop);
        }
    }

    private void bindListeners() {
        channelHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channelData may still be null here; it is passed as is.
                ActivitySwitcher.openHeadPhotoPreview(activity, channelData, false);
            }
        });
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelData != null) {
                    // Does nothing until channelData exists. The argument order is fixed by
                    // openChannelManager, and getText() carries the channel name set from the
                    // detail reply.
                    ActivitySwitcher.openChannelManager(
                            baseActivity,
                            channelHashKey,
                            channelData.getPriority(),
                            channelData.getText(),
                            channelData.getCoverUrl(),
                            channelData.getDisplayName(),
                            channelData.getPublic(),
                            channelData.getGroupId(),
                            channelData.getGroupName(),
                            restricted);
                }
            }
        });

        memberInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitySwitcher.openChannelMember(activity, channelHashKey, getChannelName());
            }
        });

        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channelData != null) {
                    // Users with priority 1 or more get an extra add-member cell as the adapter's
                    // last item. Tapping it opens the member picker, and any other cell opens the
                    // full member list. For example, with 6 items, position 5 opens the picker.
                    if (channelData.getPriority() >= 1 && position == memberAdapter.getCount() - 1) {
                        ActivitySwitcher.openSelectMember(baseActivity, new ChannelAddMemberItem(channelHashKey));
                    } else {
                        ActivitySwitcher.openChannelMember(baseActivity, channelHashKey, getChannelName());
                    }
                }
            }
        });
        // a touch on the blank grid area opens the member list, unless the touch moved
        memberGridView.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener() {
            // Shared across events of one gesture: set by action 2, cleared by action 1 after the
            // check. Returning false leaves the event for further handling.
            boolean handled = false;

            @Override
            public boolean onTouchBlankPosition(int action) {
                if (action == 2) {
                    handled = true;
                }

                if (!handled && action == 1) {

                    ActivitySwitcher.openChannelMember(activity, channelHashKey, getChannelName());
                }
                if (action == 1) {
                    handled = false;
                }
                return false;
            }
        });
        chatImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitySwitcher.openChatImageWithStat(activity, channelHashKey);
            }
        });
        webFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitySwitcher.openWebFileList(activity, channelHashKey, 5);
            }
        });
        searchChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaltevanLog.wtf("SearchChatMsg", "ChannelDetailView, hashKey= " + channelHashKey);
                ActivitySwitcher.openSearchChatMsg(activity, channelHashKey);
            }
        });
        channelUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the link text shown on the right of the URL row. The toast appears only
                // when the clipboard service was found.
                ClipboardManager cbDetail = (ClipboardManager) baseActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (cbDetail != null) {
                    cbDetail.setText(channelUrlView.getRightContent());
                    ClipboardHelper.showToast(baseActivity.getMainApp(), R.string.has_been_copied_to_board);
                }
            }
        });

        topSessionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaltevanLog.verbose("NorGroupInfoView, click top talker, m_isTopSession:" + topState);
                // Blocks a second toggle while a request is in flight. topState goes back to 0 or
                // 1 only when handler 1 sees this channel in a recent-list update.
                if (topState < 0) {
                    activity.showToastRes(R.string.please_wait);
                    return;
                }
                if (TextUtils.isEmpty(channelHashKey)) {
                    activity.showToastRes(R.string.user_data_is_error);
                    return;
                }
                RecentlyPM p1 = null;

                // Pinning (state 0) first asks the recent-list manager through hasUnreadRoom; if
                // that is false, a limit toast appears and nothing is sent. Sub-command 9 is sent
                // from state 0 and sub-command 10 from state 1.
                if (topState == 0) {
                    if (!activity.getMainApp().getRecentListManager().hasUnreadRoom()) {
                        activity.showToastRes(R.string.max_setup_top_objects);
                        return;
                    }
                    p1 = RecentlyPM.createWithSubCmd(9);
                } else {
                    p1 = RecentlyPM.createWithSubCmd(10);
                }
                p1.setObjHashKey(0, channelHashKey);
                activity.registerProcessMessage(p1);
                // Marks the state unknown until a reply arrives. If no reply arrives, the row
                // keeps answering with the wait toast.
                topState = -1;
            }
        });
        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (restricted) {
                    activity.showToast(activity.getString2(R.string.can_not_do));
                } else if (channelData != null) {
                    // Only priority above 0 may edit the description. The last argument, 3, is
                    // passed through unchanged.
                    boolean canModify = channelData.getPriority() > 0;
                    ActivitySwitcher.openModifyCoGroupMaterial(
                            activity,
                            channelData.getKey(),
                            channelData.getDescription(),
                            canModify,
                            3);
                }
            }
        });
        msgSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both a network connection and loaded channel data. Without channelData the
                // tap does nothing and shows no toast.
                if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    activity.showToast(activity.getString2(R.string.net_error_please_check));
                } else if (channelData != null) {
                    ActivitySwitcher.openMsgReceiveSetting(activity, channelHashKey, channelData.getMsgHintFlag());
                }
            }
        });
        deleteAllMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    activity.showToastRes(R.string.net_error_please_check);
                } else {
                    showDeleteAllDialog();
                }
            }
        });
    }

    private void showDeleteAllDialog() {
        // Confirm dialog for clearing the chat history. Only the positive button sends
        // ProcessMessage type 73 with the channel hash key. Both listeners return true.
        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setMessage(String.format(activity.getString2(R.string.confirm_delete_channel_all_msg), activity.getString2(R.string.this_channel)))
                .setSubMessage(R.string.delete_hint)
                .setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        ProcessMessage p1 = ProcessMessage.create(73);
                        p1.setHashKey(channelHashKey);
                        activity.registerProcessMessage(p1);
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

    /**
     * Must be called before onResume and the click handlers run. Every request derives its keys
     * from this value through HashKeys.getId.
     */
    public void setChannelId(String id) {
        channelHashKey = id;
    }

    @Override
    protected void registerHandlers() {
        // Channel replies. Sub-command 8 gives regular members, 14 gives the owner list, 10 gives
        // the channel detail, and 1 leaves the screen.
        registerHandler(52, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                ChannelMessage process = ChannelMessage.wrap(msg.getData());
                switch (process.getSubCMD()) {
                    case 8:
                        // Any member reply ends the loading state set in onCreateView and
                        // refreshMemberList.
                        loadingLayout.setVisibility(View.GONE);
                        normalMemberLayout.setVisibility(View.VISIBLE);
                        process.getKeyId(0);
                        process.getUserRank(0);
                        // The loop below reads getMemberCount() entries from this array, so the
                        // count must not be larger than the array.
                        int[] membersId = process.getMemberUids();
                        process.getHostId();
                        int membersNum = process.getMemberCount();
                        if (normalMemberList == null) {
                            normalMemberList = new LinkedList<>();
                        }

                        // The list is rebuilt in full on each reply, and the chat image loader is
                        // reset before the new entries are added.
                        normalMemberList.clear();
                        baseActivity.getMainApp().getChatImageLoader().reset();
                        for (int i = 0; i < membersNum; i++) {
                            int id = membersId[i];
                            ImageViewData user = baseActivity.getMainApp().getViewDataMgr().getItem(id);
                            // A refresh request (GroupInfoProcess 5 with a user key made from type
                            // 0 and the uid) goes out only for users that are neither disabled nor
                            // flagged by isNeedsRefresh. Every user, flagged or not, is still
                            // added to the list.
                            if (!user.isDisabled() && !user.isNeedsRefresh()) {
                                activity.submitTask(GroupInfoProcess.createWithText(5, HashKeys.makeKey(0, id)));
                            }
                            normalMemberList.add(user);
                        }
                        refreshMemberGrid();
                        break;
                    case 10:
                        if (channelData == null) {
                            // The channel object is created once, from the reply's key id. Later
                            // replies only update it.
                            channelData = new ChannelViewData(process.getKeyId(0));
                        }
                        restricted = process.isFrozen(0);
                        String headUrl = process.getChannelHeadUrl(0);
                        String channelUrl = process.getChannelLink(0);
                        // The head URL is stored with setDisplayName and the link with
                        // setCoverUrl. The manager screen reads them back through the matching
                        // getters in that same order.
                        channelData.setDisplayName(headUrl);
                        channelData.setCoverUrl(channelUrl);
                        loadChannelHead(headUrl);
                        channelUrlView.setRightContentText(channelUrl);
                        channelData.setPublic(process.getPub());
                        channelData.setGroupId(process.getGroupId());
                        channelData.setGroupName(process.getGroupName());
                        int priority = process.getUserRank(0);
                        // Header menu item 0 (exit channel) is hidden for priority 1 and shown for
                        // every other value. It is set again below with the same rule.
                        activity.getHeadMenu().setItemVisible(0, priority != 1);
                        channelData.setPriority(priority);
                        channelData.setMemberCount(process.getMemberCount());
                        // Runs before the name is set, but it only uses the priority and member
                        // count stored just above.
                        refreshMemberGrid();
                        channelData.setText(process.getKeyName(0));
                        channelNameView.setText(process.getKeyName(0));

                        // The id label is written only for channel type 8. Otherwise it keeps
                        // whatever it had, empty after initData.
                        if (channelData.getType() == 8) {

                            setChannelIdText(channelData.getId());
                        }
                        String note = process.getNote();
                        channelData.setDescription(note);
                        materialContentView.setText(TextUtils.isEmpty(note) ? activity.getString2(R.string.no_channel_material_for_moment) : note);

                        channelData.setMsgHintFlag(process.getMsgHintFlag(0));
                        setMsgSetting(process.getMsgHintFlag(0));

                        // In this reply the manager row shows for priority 1 or 2. fillChannelData
                        // shows it for any priority above 0.
                        managerView.setVisibility(priority == 2 || priority == 1);
                        activity.getHeadMenu().setItemVisible(0, priority != 1);
                        // The link row shows only for public value 1.
                        channelUrlView.setVisibility(process.getPub() == 1 ? View.VISIBLE : View.GONE);
                        break;
                    case 14:

                        int[] ownersId = process.getMemberUids();
                        process.getKeyId(0);
                        if (ownerMemberList == null) {
                            ownerMemberList = new LinkedList<>();
                        }

                        ownerMemberList.clear();

                        for (int id : ownersId) {
                            ImageViewData user = baseActivity.getMainApp().getViewDataMgr().getItem(id);
                            if (!user.isDisabled() && !user.isNeedsRefresh()) {
                                activity.submitTask(GroupInfoProcess.createWithText(5, HashKeys.makeKey(0, id)));
                            }
                            ownerMemberList.add(user);
                        }
                        refreshMemberGrid();
                        break;
                    case 1:
                        // Opens the channel page when a ChannelDetailActivity is on the activity
                        // stack, otherwise main page 0. In both cases this screen then closes
                        // itself.
                        if (activity.getMainApp().getActivityStack().contains(ChannelDetailActivity.class.getName())) {
                            ActivitySwitcher.openChannel(activity);
                        } else {
                            ActivitySwitcher.openMainActivityPage(activity, 0);
                        }
                        activity.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(1, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                // Recent-list updates. Sub-commands 0 and 1 share one branch, and the loop stops
                // at the first entry matching this channel.
                RecentlyPM process = RecentlyPM.fromBundle(msg.getData());
                switch (process.getSubCMD()) {
                    case 0:

                    case 1:

                        int total = process.getSize();
                        for (int i = 0; i < total; i++) {
                            String hashKey = process.getObjHashKey(i);
                            if (!TextUtils.isEmpty(channelHashKey) && channelHashKey.equals(hashKey)) {
                                // A positive topping index means pinned. For example, index 3
                                // gives topState 1 and index 0 gives 0. If the channel is absent,
                                // topState stays as it was, which may be -1.
                                topState = (process.getToppingIndex(i) > 0) ? 1 : 0;
                                break;
                            }
                        }
                        TaltevanLog.verbose("ChannelDetailView, RecentlyPM.SUB_INSERT or SUB_DELETE, m_isTop:" + topState);
                        if (topSessionView != null) {
                            topSessionView.setIsChecked(topState > 0);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        registerHandler(2, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess process = GroupInfoProcess.fromBundle(msg.getData());
                // getOption() holds the entry count. A count of 0 or less, or no hash key yet,
                // ignores the message.
                int size = process.getOption();
                if (channelHashKey == null || size <= 0) {
                    return;
                }
                switch (process.getSubCMD()) {
                    case 3:
                        for (int i = 0; i < size; i++) {
                            int type = process.getFirstNumberValue(i);
                            // The matching channel entry makes the hidden container visible and
                            // fills the screen, then stops the loop. Entries of type 0 or 99
                            // before it only redraw the member grid, so updated user data shows
                            // up.
                            if (type == 8 && channelHashKey.equals(process.getEntryText(i))) {
                                containerLayout.setVisibility(View.VISIBLE);
                                fillChannelData(process, i);
                                break;
                            } else if (type == 0 || type == 99) {
                                memberAdapter.notifyDataSetChanged();
                                TaltevanLog.debug("ChatDetailView onBackGroundMsg " + process.getEntryText(i));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(25, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                SettingMessage process = SettingMessage.wrap(msg.getData());

                switch (process.getSubCMD()) {
                    case 12:

                        // Report-state replies count only while this activity is on top, so a
                        // reply that arrives after the user has left opens nothing.
                        if (!baseActivity.isTopActivity()) {
                            TaltevanLog.info("debugTest", "ChannelDetailView,SUB_CHECK_REPORT_STATE, not current activity");
                            return;
                        }
                        if (channelData == null) return;
                        // State 0 opens the report form, prefilled with the channel's type, id and
                        // name. Any other state shows the server text from "/22", if there is any.
                        int reportState = process.getInt("/21");
                        String info = process.getString("/22");
                        if (reportState == 0) {
                            ReportData reportData = new ReportData(channelData.getType(), channelData.getId());
                            reportData.setName(channelData.getText());
                            ActivitySwitcher
                                    .builder(ReportViolationActivity.class)
                                    .putSerializable(ReportViolationActivity.EXTRA_REPORT_DATA, reportData)
                                    .start(baseActivity);
                        } else {
                            if (!TextUtils.isEmpty(info))
                                baseActivity.showToast(info);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Does nothing until channelData exists.
     */
    public void refreshMemberGrid() {
        // Updates the count label and picks the list by priority: below 1 the owner list with flag
        // true, otherwise the regular list with flag false. A list that has not arrived yet is
        // passed as null.
        if (channelData != null) {
            int priority = channelData.getPriority();
            memberNumberView.setText(String.format(activity.getString2(R.string.n_people), channelData.getMemberCount()));
            if (priority < 1) {
                memberAdapter.setMembers(ownerMemberList, true);
            } else {
                memberAdapter.setMembers(normalMemberList, false);
            }
        }
    }

    /**
     * Fills the screen from entry i of a group-info reply. It mirrors handler 52's case 10, but
     * reads the priority from getPermission and shows the manager row for any priority above 0.
     */
    private void fillChannelData(GroupInfoProcess process, int i) {
        if (channelData == null) {
            // The id comes from the entry's hash key text, which handler 2 has already matched to
            // channelHashKey.
            channelData = new ChannelViewData(HashKeys.getId(process.getEntryText(i)));
        }
        restricted = process.isFlagA27(i);
        int priority = process.getPermission(i);
        boolean voiceMode = VoiceEffectChecker.isEffectVoice(priority);
        if (!process.isFlagA95(i) && voiceMode) {
        }
        String headUrl = process.getHeadUrl(i);
        String channelUrl = process.getLink(i);
        channelData.setDisplayName(headUrl);
        channelData.setCoverUrl(channelUrl);
        loadChannelHead(headUrl);
        process.getNumberA98(i);
        channelData.setPublic(process.getPubType(i));
        channelData.setGroupId(process.getGroupId(i));
        channelData.setGroupName(process.getGroupName(i));
        channelUrlView.setRightContentText(channelUrl);
        channelData.setPriority(priority);
        refreshMemberGrid();
        channelData.setText(process.getThirdText(i));
        channelNameView.setText(process.getThirdText(i));

        if (channelData.getType() == 8) {

            setChannelIdText(channelData.getId());
        }
        String note = process.getNote(i);
        channelData.setDescription(note);
        materialContentView.setText(TextUtils.isEmpty(note) ? activity.getString2(R.string.no_channel_material_for_moment) : note);

        channelData.setMsgHintFlag(process.getRemindType(i));
        setMsgSetting(process.getRemindType(i));

        managerView.setVisibility(priority > 0);
        activity.getHeadMenu().setItemVisible(0, priority != 1);
        // The link row shows only for public type 1. Any other value hides it.
        if (process.getPubType(i) != 1) {
            channelUrlView.setVisibility(View.GONE);
        } else {
            channelUrlView.setVisibility(View.VISIBLE);
            if (activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "3/")) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item, even an unknown one, counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                // Exit confirmation. The positive button sends ChannelMessage sub-command 6 for
                // this channel. A later sub-command 1 reply in handler 52 then leaves the screen.
                new Dialog.DialogBuilder(activity)
                        .setStyle(1)
                        .setTitle(R.string.sure_exit_channel)
                        .setSubMessage(R.string.exit_channel_content)
                        .setPositiveButton(R.string.exit_channel, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                ChannelMessage process = ChannelMessage.create(6);
                                process.setKeyId(0, HashKeys.getId(channelHashKey));
                                activity.registerProcessMessage(process);
                                return true;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                return true;
                            }
                        }).show();
                break;
            case R.id.item_second:
                requestReportState();
                break;
            default:
                break;
        }
        return true;
    }

    private void requestReportState() {
        // The report request needs the channel key, so it waits for detail data, and
        // checkNetwork(true) must pass. The answer comes back in handler 25 as sub-command 12.
        if (channelData == null) {
            baseActivity.showToastRes(R.string.data_is_initing);
            return;
        }
        if (baseActivity.checkNetwork(true)) {
            SettingMessage msg = SettingMessage.create(12);
            msg.setString("/19", channelData.getKey());
            baseActivity.registerProcessMessage(msg);
        }
    }

    private void loadChannelHead(String headUrl) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // A null URL becomes an empty Uri. The rounded default channel head is passed along with
        // it.
        imageEngine.displayUri(activity, channelHeadView, Uri.parse(headUrl == null ? "" : headUrl),
                imageEngine.toRounded(activity, ContextCompat.getDrawable(activity, R.drawable.head_channel)));
    }


    private void setChannelIdText(int channelIdValue) {
        // An id of -1 clears the label instead of formatting it. For example, 42 gives the
        // channel_id_n text with 42 filled in.
        if (channelIdValue == -1) {
            channelIdView.setText("");
        } else {
            channelIdView.setText(String.format(baseActivity.getString2(R.string.channel_id_n), channelIdValue));
        }
    }

    private void setMsgSetting(int state) {
        // Stores the flag on channelData, so this needs channelData to exist, as both callers make
        // sure. It also sets the row label from ViewDataResources for that state.
        channelData.setMsgHintFlag(state);
        msgSettingView.setRightContentText(ViewDataResources.getTitleResId(state));
    }

    public String getChannelName() {
        // Reads the name from the label, not from channelData, so it returns an empty string until
        // detail data has arrived.
        return channelNameView.getText().toString();
    }
}
