/*
 * Shows the channel list in a RecyclerView and runs channel searches through the activity's search
 * toolbar. setActivity builds two adapters, one for the list and one for search results, and takes
 * the channel presenter from the app. onCreateView wires the list, and registerListeners attaches
 * a presenter listener keyed "notify_channel_normal" that refills the list, plus the search-text
 * and result-click listeners. onResume re-registers listeners and requests a channel count
 * (ChannelMessage 11), and onPause removes the presenter listener, so list updates arrive only
 * while resumed. Replies come back on handler 52, where the count toggles the empty hint, and
 * handler 9, which carries search results checked against the current keyword.
 */
package com.taltevan.view.group;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChannelActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.group.ChannelAdapter;
import com.taltevan.adapter.recycler.RecyclerBaseAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.ChannelListPresenter;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.popup.MenuPopup;

import im.taltevan.R;

import java.util.ArrayList;

@ViewLayoutId(R.layout.channel_list_layout)
public class ChannelView extends BaseView {



    /**
     * Last text typed into the search box; handler 9 uses it to drop results for older keywords.
     */
    private String searchKeyword;
    private ChannelAdapter adapter;
    private RecyclerView recyclerView = null;
    /**
     * Different class from adapter above. It holds search results, which the activity displays
     * through setSearchAdapter.
     */
    private com.taltevan.adapter.ChannelAdapter channelItemAdapter = null;
    private ChannelListPresenter channelManager;
    /**
     * Reused buffer for search results. It is created in onCreateView, so handler 9 relies on the
     * view having been created.
     */
    private ArrayList<ChannelViewData> channelList;

    private ChannelActivity channelActivity = null;
    private RelativeLayout emptyHintLayout = null;


    public static ChannelView create(ChannelActivity channelActivity) {

        ChannelView channelView = new ChannelView();
        channelView.setActivity(channelActivity);
        return channelView;

    }

    /**
     * Casts to ChannelActivity, so this view works only with that activity; create always supplies
     * one.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);

        channelActivity = (ChannelActivity) activity;
        adapter = new ChannelAdapter(channelActivity);
        channelItemAdapter = new com.taltevan.adapter.ChannelAdapter(channelActivity);
        channelManager = channelActivity.getMainApp().getChannelListPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rootView check skips registration before the view exists, since onCreateView
        // registers the listeners itself.
        if (channelManager != null && rootView != null) {
            registerListeners();
        }
        // The count request is sent only while the view is active; its reply sets the empty hint
        // on handler 52.
        if (isActive()) {
            ChannelMessage msg = ChannelMessage.create(11);
            channelActivity.registerProcessMessage(msg);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(Color.RED);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_channel_list);
        emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
        recyclerView.setLayoutManager(new LinearLayoutManager(channelActivity));
        recyclerView.setAdapter(adapter);
        channelActivity.setSearchAdapter(channelItemAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(channelActivity, DividerItemDecoration.VERTICAL));
        // Tapping a list row opens the chat for that channel, the same action as tapping a search
        // result.
        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener<ChannelViewData>() {
            @Override
            public void onItemClick(View pv, int position, ChannelViewData data) {
                ActivitySwitcher.switchToChatActivityByViewData(channelActivity, data);
            }
        });

        registerListeners();

        channelList = new ArrayList<>();
        return rootView;
    }

    /**
     * Runs from onCreateView and again from each onResume, so the presenter listener is re-added
     * after every pause removes it.
     */
    private void registerListeners() {
        channelManager.addListener("notify_channel_normal", new DeviceListListener() {
            @Override
            public void onChanged(boolean fullUpdate) {
                // Refills the whole list from the presenter's map whatever fullUpdate says, and
                // shows the empty hint when the map has no entries.
                IndexedMap<Integer, ChannelViewData> list = channelManager.getChannelMap();
                adapter.setItems(list.values());
                emptyHintLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemChanged(int code, int extra, String desc) {}
        });
        channelActivity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is updated even when empty, so clearing the box makes handler 9 drop
                // late results, while no request is sent.
                searchKeyword = s.toString();

                if (!TextUtils.isEmpty(searchKeyword)) {
                    SearchRequest request = SearchRequest.create(18);
                    request.setSearchString(searchKeyword);
                    channelActivity.registerProcessMessage(request);
                }
            }

            @Override
            public void onSearchClosed() {

            }
        });
        channelItemAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener<ChannelViewData>() {
            @Override
            public void onItemClick(View pv, int position, ChannelViewData data) {
                ActivitySwitcher.switchToChatActivityByViewData(channelActivity, data);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return true, so each menu item, known or not, is reported
        // as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clears search results before leaving so they are not kept with the released
                // activity.
                channelItemAdapter.clearItems();
                channelActivity.backWithRelease();
                break;
            case R.id.item_first:
                channelActivity.openSearch();
                break;
            case R.id.item_second:
                ArrayList<Integer> descList = new ArrayList<>();
                ArrayList<Integer> iconList = new ArrayList<>();

                // Title and icon lists are built in the same order, so popup index 0 is select
                // channel and index 1 is create channel.
                descList.add(R.string.select_channel);
                descList.add(R.string.create_channel);
                iconList.add(R.drawable.menu_add_group);
                iconList.add(R.drawable.menu_create_group);

                new MenuPopup.Builder()
                        .setTitles(descList)
                        .setIcons(iconList)
                        .setOnItemClickListener(new MenuPopup.OnItemClickListener() {
                            @Override
                            public boolean onItemClick(int itemId) {
                                int configState = channelActivity.getMainApp().getNetworkStatus().getStatus();
                                // Both actions wait until the app's network status equals 3;
                                // before that, only a loading toast appears.
                                if (configState != 3) {
                                    channelActivity.showToastRes(R.string.msg_loading_please_hold_on);
                                } else if (itemId == 0) {
                                    ActivitySwitcher.openSearchChannel(channelActivity, "");
                                } else if (itemId == 1) {
                                    channelActivity.getMainApp().getChannelListPresenter().openChannelList(channelActivity);
                                }

                                return true;
                            }
                        })
                        .show(channelActivity, channelActivity.getToolbar());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void registerHandlers() {
        // Channel count reply for sub-command 11. Together with onChanged, it is one of two places
        // that toggle the empty hint.
        registerHandler(52, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msgBackground) {
                ChannelMessage msg = ChannelMessage.wrap(msgBackground.getData());
                switch (msg.getSubCMD()) {
                    case 11:
                        int chanelCount = msg.getCount();
                        emptyHintLayout.setVisibility(chanelCount > 0 ? View.GONE : View.VISIBLE);
                        break;
                }
            }
        });

        registerHandler(9, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msgBackground) {
                final SearchRequest message = SearchRequest.fromBundle(msgBackground.getData());
                switch (message.getSubCMD()) {
                    case 0:
                        String searchString = message.getSearchString();
                        int searchType = message.getSearchType();
                        // Drops stale replies: if the user typed "ab" then "abc", the reply for
                        // "ab" no longer matches searchKeyword and is ignored.
                        if (TextUtils.isEmpty(searchKeyword) || !searchKeyword.equals(searchString)) {
                            return;
                        }

                        // The buffer is emptied before the type check, but only type 8 results are
                        // copied in and pushed to the adapter.
                        channelList.clear();

                        if (searchType == 8) {
                            int count = message.getSize();
                            for (int i = 0; i < count; i++) {

                                String name = message.getObjNameAt(i);
                                int groupId = message.getGroupIdAt(i);
                                String headUrl = message.getGroupHeadUrlAt(i);
                                // Each result is matched to a presenter channel by group id, and
                                // ids the presenter does not know are skipped.
                                ChannelViewData channel = baseActivity.getMainApp().getChannelListPresenter().getChannel(groupId);

                                if (channel != null) {
                                    channel.setText(name);
                                    // The head URL from the result is passed to setDisplayName as
                                    // is.
                                    channel.setDisplayName(headUrl);
                                    channelList.add(channel);
                                }
                            }

                            channelItemAdapter.setItems(channelList);
                            channelActivity.refreshSearchList();
                        }
                }
            }
        });
    }

    /**
     * Removed on every pause. It is added again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (channelManager != null) {
            channelManager.removeListener("notify_channel_normal");
        }
    }
}
