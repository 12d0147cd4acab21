/*
 * Shows the channels or groups related to one item, with create and remove actions and a separate
 * search list hosted by the ChannelGroupActivity. create attaches the activity and builds a
 * ChannelGroupPresenter from the item. onCreateView then binds the views, reads the view mode from
 * the presenter and registers presenter listeners keyed by a notify type; their callbacks fill the
 * member adapter and the search adapter. That view mode decides the icons, the labels, the notify
 * key and which presenter or ActivitySwitcher call each click makes. refreshView asks the
 * presenter to send the same notify key the list listener is registered on.
 */
package com.taltevan.view.channelGroup;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelGroupActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.ChannelGroupAdapter;
import com.taltevan.adapter.ChannelGroupAdapter2;
import com.taltevan.adapter.recycler.RecyclerBaseAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objmgr.channel.ChannelGroupPresenter;
import com.taltevan.serialization.channelGroup.ChannelGroupItemBase;
import com.taltevan.serialization.selectMember.NorGroupSelectMemberItem;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.IndexedViewData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

import java.util.List;

@ViewLayoutId(R.layout.activity_channel_member_layout)
public class ChannelGroupView extends BaseView {

    private ChannelGroupActivity activity;
    private ChannelGroupPresenter presenter;
    private ImageView createIcon;
    private TextView createText;
    private RelativeLayout createLayout;
    private ImageView removeIcon;
    private RelativeLayout removeLayout;
    private TextView removeText;
    private TextView myGroupText;
    private TextView noDataText;
    private ChannelGroupAdapter2 memberAdapter;
    private ChannelGroupAdapter searchAdapter;

    /**
     * Set from the presenter in registerListeners during onCreateView; the click handlers and
     * refreshView switch on it, so they rely on onCreateView having run first.
     */
    private ChannelGroupItemBase.ViewMode viewMode;

    /**
     * setActivity has to come before init, because init reads baseActivity and casts it to
     * ChannelGroupActivity.
     */
    public static ChannelGroupView create(ChannelGroupActivity activity, ChannelGroupItemBase item) {
        ChannelGroupView view = new ChannelGroupView();
        view.setActivity(activity);
        view.init(item);
        return view;
    }

    /**
     * Registers the item with the activity, puts the item's title into the search toolbar text,
     * and creates the presenter whose message handlers are bound to the activity; every later
     * callback in this view goes through this presenter.
     */
    private void init(ChannelGroupItemBase item) {
        activity = ((ChannelGroupActivity) baseActivity);
        item.registerActivity(baseActivity);
        String title = item.getSelectMemberTitle();
        activity.applySearchText(title);

        presenter = new ChannelGroupPresenter(item);
        presenter.registerMessageHandlers(baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        createIcon = (ImageView) rootView.findViewById(R.id.iv_create);
        removeIcon = (ImageView) rootView.findViewById(R.id.iv_remove);
        createText = (TextView) rootView.findViewById(R.id.tv_create);
        createLayout = (RelativeLayout) rootView.findViewById(R.id.rl_create);
        removeText = (TextView) rootView.findViewById(R.id.tv_remove);
        removeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remove);
        myGroupText = (TextView) rootView.findViewById(R.id.tv_my_group);
        noDataText = (TextView) rootView.findViewById(R.id.tvNoData);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        memberAdapter = new ChannelGroupAdapter2(activity);
        searchAdapter = new ChannelGroupAdapter(activity);

        // Main-list items are cast by view mode: in CHANNEL mode the item is opened as
        // ChannelViewData, in GROUP mode as GroupViewData; in any other mode the click is ignored.
        memberAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener<IndexedViewData>() {
            @Override
            public void onItemClick(View view, int position, IndexedViewData data) {
                switch (viewMode) {
                    case CHANNEL:
                        presenter.openChannel(activity, (ChannelViewData) data);
                        break;
                    case GROUP:
                        presenter.openGroup(activity, (GroupViewData) data);
                        break;
                    default:
                        break;
                }

            }
        });

        recyclerView.setAdapter(memberAdapter);
        // The search results are shown by the activity, not by this view's RecyclerView; this view
        // only supplies the adapter and fills it from the "search_list" listener.
        activity.setSearchAdapter(searchAdapter);

        // A relate ID of 0 hides the remove row; any other value shows it.
        boolean isHidden = presenter.getGroupItem().getRelateID() == 0;
        removeLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        // registerListeners sets viewMode and the mode-specific icons and labels, and adds the
        // presenter listeners that fill both adapters.
        registerListeners();
        setListeners();

        BaseActivityWithSearchToolbar activityWithSearch = (BaseActivityWithSearchToolbar) baseActivity;
        // The search bar starts hidden; the menu item handled in onOptionsItemSelected opens
        // search.
        activityWithSearch.setSearchBarVisible(false);
        return rootView;
    }

    private void setListeners() {
        // In CHANNEL mode the create row opens channel creation for this item's ID; in any other
        // mode it opens member selection with a NorGroupSelectMemberItem built from the same ID.
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewMode) {
                    case CHANNEL:
                        ActivitySwitcher.openCreateChannel(baseActivity, presenter.getGroupItem().getId());
                        break;
                    default:
                        ActivitySwitcher.openSelectMember(baseActivity, new NorGroupSelectMemberItem(presenter.getGroupItem().getId()));
                        break;
                }
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove row only opens a confirmation dialog through the presenter, chosen by
                // mode: the channel dialog for CHANNEL, the group dialog otherwise.
                switch (viewMode) {
                    case CHANNEL:
                        presenter.showRemoveChannelDialog(baseActivity);
                        break;
                    default:
                        presenter.showRemoveGroupDialog(baseActivity);
                        break;
                }
            }
        });

        activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWord = s.toString();
                if (TextUtils.isEmpty(keyWord)) {
                    activity.refreshSearchList();
                } else {
                    presenter.searchMembers(baseActivity, keyWord);
                }
            }

            @Override
            public void onSearchCleared() {
                // Clearing the search text empties the result adapter, unlike an empty keyword in
                // onTextChanged.
                searchAdapter.clearItems();
            }
        });

        searchAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener<IndexedViewData>() {
            // Search hits are dispatched by their runtime type rather than by viewMode; an item
            // that is neither ChannelViewData nor GroupViewData is ignored.
            @Override
            public void onItemClick(View view, int position, IndexedViewData data) {

                if (data instanceof ChannelViewData) {
                    ChannelViewData channelData = (ChannelViewData) data;

                    presenter.openChannel(baseActivity, channelData);

                } else if (data instanceof GroupViewData) {
                    GroupViewData groupData = (GroupViewData) data;

                    presenter.openGroup(baseActivity, groupData);
                }
            }
        });
    }

    @Override
    public void refreshView() {

        // Only an active view sends a notify; the key matches the one registered in
        // registerListeners, e.g. CHANNEL mode sends "notify_channel", the key the list listener
        // was added under.
        if (isActive()) {
            String notifyType;
            switch (viewMode) {
                case CHANNEL:
                    notifyType = "notify_channel";
                    break;
                default:
                    notifyType = "notify_group";
                    break;
            }
            presenter.sendNotify(activity, notifyType);
        }
    }

    private void registerListeners() {
        viewMode = presenter.getViewMode();
        String listenType;
        // Both modes show the same remove icon; only the create icon, the notify key and the three
        // labels differ between them.
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        switch (viewMode) {
            case CHANNEL:
                listenType = "notify_channel";
                imageEngine.displayResource(activity, createIcon, R.drawable.head_channel);
                imageEngine.displayResource(activity, removeIcon, R.drawable.icon_cancel_relate);
                createText.setText(R.string.create_new_channel);
                removeText.setText(R.string.remove_channel);
                myGroupText.setText(R.string.my_channel);
                break;
            default:
                listenType = "notify_group";
                imageEngine.displayResource(activity, createIcon, R.drawable.head_norgroup);
                imageEngine.displayResource(activity, removeIcon, R.drawable.icon_cancel_relate);
                createText.setText(R.string.create_new_group);
                removeText.setText(R.string.remove_group);
                myGroupText.setText(R.string.my_group);
                break;
        }

        // In both modes the list is reloaded from presenter.getChannelList on each change, and the
        // no-data text follows its size, e.g. 0 items shows tvNoData and 3 items hides it.
        presenter.addListener(listenType, new DeviceListListener() {
            @Override
            public void onItemChanged(int eventID, int resp, String content) {

            }

            @Override
            public void onChanged(boolean isDataChanged) {

                List<IndexedViewData> dataList = presenter.getChannelList();

                noDataText.setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);

                memberAdapter.setItems(dataList);
            }
        });

        presenter.addListener("search_list", new DeviceListListener() {
            @Override
            public void onItemChanged(int eventID, int resp, String content) {

            }

            @Override
            public void onChanged(boolean isDataChanged) {
                // Search results replace the adapter's items, and the activity is then told to
                // redraw its search list.
                List<IndexedViewData> dataList = presenter.getSearchResults();
                searchAdapter.setItems(dataList);
                activity.refreshSearchList();
            }
        });
    }

    public void goBack() {
        activity.switchToLastActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so the menu event counts as handled even for IDs matched by no
        // case. Home clears the search results before leaving through backWithRelease.
        switch (item.getItemId()) {

            case android.R.id.home:
                searchAdapter.clearItems();
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                activity.openSearch();
                break;
            default:
                break;
        }

        return true;
    }
}
