/*
 * Fills this page's ChatInfo from command 7 replies and draws it through a ChatMsgAdapter in an
 * expandable list whose groups are all kept open. The locate setters must run before initData,
 * which points the chat manager at this page's groups and sends both requests only when a hash key
 * was given. Each command 7 message merges new messages by fingerprint or removes a deleted one,
 * then refreshList redraws and, while located is false, jumps to the located row. Selection state
 * lives in the chat manager's selected data, which a sets and exitSelection clears.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.adapter.ChatMsgAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.chatMsg.ChatInfo;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ObjectList;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.widget.menu.ChatMsgRecordMenu;

import im.taltevan.R;

/**
 * The message record of one chat around one message (a search result): the record around the
 * message's server id is asked for in both directions (ProcessMessage 66 up, 67 down) and lands
 * in this page's ChatInfo, which is the chat manager's view-data root while the page is open.
 * Replies of command 7 redraw the list, which is kept on the located message (by fingerprint, or
 * by server id once it arrives) until the user scrolls. A long press opens ChatMsgRecordMenu;
 * its "More" starts multi-selection (a), home leaves it (exitSelection).
 */
@ViewLayoutId(R.layout.chat_msg_record_view)
public class ChatMsgRecordView extends BaseView {

    /**
     * Typed copy of the activity, set before super.setActivity so that registerHandlers and the
     * adapter can use it.
     */
    private ChatMsgRecordActivity activity = null;
    private final ChatInfo chatInfo = new ChatInfo();
    private ChatMsgAdapter adapter = null;
    private CCExpListView listView = null;
    /**
     * May start null; the handler then fills it from the first arriving message whose sequence
     * number equals locateServerId.
     */
    private String locateFingerprint = null;
    private String locateHashKey = null;
    /**
     * 0 means no server id: setStats then gets 0 and no fingerprint is derived from replies.
     */
    private int locateServerId = 0;
    private boolean selectionMode = false;
    /**
     * Starts false and is only ever set true, so once the user has scrolled no refresh moves the
     * list again.
     */
    private boolean located = false;

    public static ChatMsgRecordView newInstance(ChatMsgRecordActivity activity) {
        ChatMsgRecordView view = new ChatMsgRecordView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = (ChatMsgRecordActivity) activity;
        super.setActivity(activity);
    }

    public void setLocateFingerprint(String fingerprint) {
        this.locateFingerprint = fingerprint;
    }

    public void setLocateHashKey(String hashKey) {
        this.locateHashKey = hashKey;
    }

    public void setLocateServerId(int serverId) {
        this.locateServerId = serverId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = (CCExpListView) rootView.findViewById(R.id.lv_chat_record);
        listView.setGroupIndicator(null);
        adapter = new ChatMsgAdapter(activity, chatInfo);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // the user browses: rows that still arrive no longer move the list to the located one
                located = located || scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat row becomes a packed position; only child rows, which hold messages,
                // open the menu, while group header rows and long presses in selection mode do
                // nothing.
                long packed = listView.getExpandableListPosition(position);
                if (!selectionMode && ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    MsgViewData msg = chatInfo.getMsgGroups().getGroup(ExpandableListView.getPackedPositionGroup(packed))
                            .getItemAt(ExpandableListView.getPackedPositionChild(packed));
                    if (msg != null && msg.hasMenu()) {
                        ChatMsgRecordMenu.create(activity, ChatMsgRecordView.this, msg);
                    }
                }
                // True in every case, so the long press is consumed even when no menu opens.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        activity.getMainApp().getChatMsgManager().setViewDataRoot(chatInfo.getMsgGroups());
        // Without a hash key no request is sent.
        if (!TextUtils.isEmpty(locateHashKey)) {
            requestRecord(66);
            requestRecord(67);
        }
    }

    private void requestRecord(int direction) {
        ProcessMessage pm = ProcessMessage.create(direction);
        // Both directions carry the same anchor, locateServerId, and the chat's hash key.
        pm.setStats(0, locateServerId);
        pm.setHashKey(locateHashKey);
        activity.registerProcessMessage(pm);
    }

    @Override
    protected void registerHandlers() {
        registerHandler(7, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ProcessMessage rpm = ProcessMessage.fromBundle(msg.getData());
                if (rpm.getSubCMD() == 4 && TextUtils.equals(rpm.getHashKey(), locateHashKey)) {
                    // next() runs after each sender, and the inner loop reads getMsgCount again
                    // for every sender.
                    for (int i = 0; i < rpm.getSenderCount(); i++, rpm.next()) {
                        SortedViewDataList list = chatInfo.getMsgGroups().getSenderList(rpm.getSenderId(i));
                        for (int j = 0; j < rpm.getMsgCount(); j++) {
                            // Messages already in the sender's list are skipped by fingerprint, so
                            // overlapping up and down replies add each message once.
                            if (list.getItemByKey(rpm.getFingerprint(j)) == null) {
                                MsgViewData vd = new MsgViewData(activity.getMainApp());
                                vd.loadFromPM(j, rpm);
                                list.addItem(vd);
                                // The fingerprint is derived once: with locateServerId 1200, the
                                // first new message with sequence number 1200 gives its message
                                // id, and the next refreshList jumps to it.
                                if (locateFingerprint == null && locateServerId != 0 && vd.getSeqNo() == locateServerId) {
                                    locateFingerprint = vd.getMsgId();
                                }
                            }
                        }
                    }
                } else if (rpm.getSubCMD() == 19 && TextUtils.equals(rpm.getHashKey(), locateHashKey)) {
                    // a message deleted (from this page's menu too)
                    chatInfo.getMsgGroups().removeMsg(rpm.getDayKeyAt(0), rpm.getFingerprint());
                }
                // Runs for every command 7 message, including other subcommands and other chats,
                // redrawing from chatInfo each time.
                refreshList();
            }
        });
    }

    private void refreshList() {
        if (adapter == null) {
            return;
        }
        adapter.reloadMessages();
        adapter.notifyDataSetChanged();
        // Every group is expanded after each reload, since a reply can add groups.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Jumps only until the user scrolls; the first element of findPosition's result is the
        // flat row, and a negative row leaves the list where it is.
        if (!located && !TextUtils.isEmpty(locateFingerprint)) {
            int row = (Integer) chatInfo.getMsgGroups().findPosition(locateFingerprint)[0];
            if (row >= 0) {
                listView.setSelection(row);
            }
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Starts multi-selection with msg chosen when it has actions. */
    public void a(MsgViewData msg) {
        selectionMode = true;
        ObjectList<MsgViewData> selected = new ObjectList<MsgViewData>();
        if (msg.hasMenu()) {
            selected.add(msg);
        }
        // A fresh list replaces the manager's selected data, so any earlier selection is dropped.
        activity.getMainApp().getChatMsgManager().setSelectedData(selected);
        adapter.notifyDataSetChanged();
    }

    public void exitSelection() {
        selectionMode = false;
        ChatMsgManager manager = activity.getMainApp().getChatMsgManager();
        // Selected data may be null when no selection was started; clearing keeps the same list
        // object.
        if (manager.getSelectedData() != null) {
            manager.getSelectedData().clear();
        }
        adapter.notifyDataSetChanged();
    }

    /** The page is being left: voice playing from the record stops. */
    public void saveState() {
        activity.getMainApp().getAudioController().stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is null when the view was never created.
        if (adapter != null) {
            adapter.releaseResources();
        }
    }
}
