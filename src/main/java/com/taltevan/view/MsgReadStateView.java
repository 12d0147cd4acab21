/*
 * Shows, in two tabs, the members who have and have not read one message. The data is held by the
 * MsgReadStateManager taken from the app's chat message manager. setMessage asks the manager to
 * load only when the chat key or fingerprint differs from what it holds. onCreateView builds one
 * adapter per list and registers listeners under "all", "unread" and "read": the "all" listener
 * refreshes both adapters and the tab counts, and each per-list listener refreshes its own adapter
 * or one row. showList swaps the RecyclerView's adapter, and showingRead decides which tab is
 * selected.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.ReadStateAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.channel.MsgReadStateManager;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

/**
 * Who has and has not read one group message: two tabs over the "unread" and "read" member lists
 * of the chat's MsgReadStateManager, which asks the service for them (ProcessMessage 56).
 */
@ViewLayoutId(R.layout.msg_read_state_view)
public class MsgReadStateView extends BaseView {

    private MsgReadStateManager stateManager = null;
    private RecyclerView listView = null;
    private TextView unreadTab = null;
    private TextView readTab = null;
    private ReadStateAdapter unreadAdapter = null;
    private ReadStateAdapter readAdapter = null;
    private boolean showingRead = false;

    public static MsgReadStateView newInstance(BaseActivity activity) {
        MsgReadStateView view = new MsgReadStateView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // stateManager is fetched here, before the base class setup runs; registerHandlers and
        // setMessage both use it without a null check.
        stateManager = activity.getMainApp().getChatMsgManager().getMsgSender();
        super.setActivity(activity);
    }

    @Override
    protected void registerHandlers() {
        // The manager registers its own message handlers on the activity; this view adds none.
        stateManager.registerHandlers(baseActivity);
    }

    /** The message whose read state is shown: the chat's hash key and the message fingerprint. */
    public void setMessage(String hashKey, String fingerprint) {
        // Opening the same message again reuses the lists the manager already holds instead of
        // loading them again.
        if (!stateManager.isSameKey(hashKey, fingerprint)) {
            stateManager.loadReadState(baseActivity, hashKey, fingerprint);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = (RecyclerView) rootView.findViewById(R.id.rv_read_state);
        unreadTab = (TextView) rootView.findViewById(R.id.tv_tab_unread);
        readTab = (TextView) rootView.findViewById(R.id.tv_tab_read);
        listView.setLayoutManager(new LinearLayoutManager(baseActivity));
        // The adapters take the list keys "unread" and "read", the same keys the per-list
        // listeners below use.
        unreadAdapter = new ReadStateAdapter(baseActivity, "unread");
        readAdapter = new ReadStateAdapter(baseActivity, "read");
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(false);
            }
        });
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(true);
            }
        });
        // A change to the whole state redraws both lists and updates the counts on both tabs,
        // whichever list is showing.
        stateManager.addListener("all", new DeviceListListener() {
            @Override
            public void onChanged(boolean changed) {
                unreadAdapter.notifyDataSetChanged();
                readAdapter.notifyDataSetChanged();
                updateTabs();
            }

            @Override
            public void onItemChanged(int first, int index, String key) {
            }
        });
        listenRows("unread", unreadAdapter);
        listenRows("read", readAdapter);
        // The unread tab is the one shown first.
        showList(false);
        return rootView;
    }

    /** The manager's changes to one list: a member whose name arrived is drawn again. */
    private void listenRows(String key, final ReadStateAdapter adapter) {
        stateManager.addListener(key, new DeviceListListener() {
            @Override
            public void onChanged(boolean changed) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int first, int index, String itemKey) {
                // Only the changed row is redrawn; index is used as the adapter position.
                adapter.notifyItemChanged(index);
            }
        });
    }

    private void showList(boolean read) {
        showingRead = read;
        // One RecyclerView serves both tabs by swapping its adapter.
        listView.setAdapter(read ? readAdapter : unreadAdapter);
        updateTabs();
    }

    private void updateTabs() {
        // Each tab title carries its list's item count through a format string, so the counts
        // change as data arrives.
        unreadTab.setText(baseActivity.getString(R.string.msg_read_state_unread, unreadAdapter.getItemCount()));
        readTab.setText(baseActivity.getString(R.string.msg_read_state_read, readAdapter.getItemCount()));
        unreadTab.setSelected(!showingRead);
        readTab.setSelected(showingRead);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The "all" listener refers to this view's adapters and tabs, so it is removed together
        // with the view.
        stateManager.removeListener("all");
    }
}
