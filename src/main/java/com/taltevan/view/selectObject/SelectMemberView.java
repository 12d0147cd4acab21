/*
 * Top-level member picker. It builds one SelectMemberFG from the item base, shares it with four
 * child views, and shows one child at a time in contentLayout. create runs setActivity and then
 * initialize, which sets up SelectMemberFG, the search adapter and the child views; onCreateView
 * builds every child's view, shows the initial type and binds the listeners. SelectMemberFG drives
 * the screen through a view-type listener that swaps children, a listener under key "4" that feeds
 * search results, and one under key "8" that handles the loading indicator and error text. Toolbar
 * search, confirm, back and navigation all go through SelectMemberFG. onDestroyView releases
 * SelectMemberFG and the adapter, then destroys each child.
 */
package com.taltevan.view.selectObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.adapter.member2.SelectMemberAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.serialization.selectMember.SelectMemberItemBase;
import com.taltevan.view.BaseView;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_relative_layout_no_content)
public class SelectMemberView extends BaseView
{
	private SelectMemberActivity   activity;
	private SelectMemberFG         selectMemberFG;
	private SelectMemberFromRecentlyView recentlyView;
	private SelectMemberFromFriendSpView friendSpView;
	private SelectMemberFromGroupView groupView;
	private SelectMemberFromChannelView channelView;
	private SelectMemberAdapter adapter;
	private RelativeLayout contentLayout;

	/**
	 * Both fields are read by onBack: currentType is the child now shown, and initialType is the
	 * child shown when the view was created.
	 */
	private SelectMemberFG.ViewType currentType = SelectMemberFG.ViewType.RECENTLY;
	private SelectMemberFG.ViewType initialType = SelectMemberFG.ViewType.RECENTLY;

	public SelectMemberView() { }

	public static SelectMemberView create(BaseActivity baseActivity, SelectMemberItemBase selectMemberItemBase)
	{
		SelectMemberView selectMemberView = new SelectMemberView();
		selectMemberView.setActivity(baseActivity);
		selectMemberView.initialize(selectMemberItemBase);
		return selectMemberView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The toolbar title is set again on each resume from SelectMemberFG's current title.
		activity.setToolbarTitle(selectMemberFG.getToolbarTitle());
	}

	@Override
	public void setActivity(BaseActivity baseActivity)
	{
		super.setActivity(baseActivity);
		this.activity = (SelectMemberActivity) baseActivity;
	}

	private void initialize(SelectMemberItemBase selectMemberItemBase)
	{
		// The order matters: the item base registers the activity, SelectMemberFG is built with
		// automatic loading off, the item base configures it, and then the available view types
		// are added.
		selectMemberItemBase.registerActivity(baseActivity);
		selectMemberFG = new SelectMemberFG(selectMemberItemBase);
		selectMemberFG.setAutoLoad(false);

		adapter = new SelectMemberAdapter(baseActivity, selectMemberFG);

		selectMemberItemBase.initSelectMemberFG(selectMemberFG);
		// addAvailableTypes gets true only for a company id of zero or more; a company id of -1
		// gives false.
		selectMemberFG.addAvailableTypes(selectMemberItemBase.getCompanyIdForSelect() >= 0);
		activity.setConfirmNoneEnabled(selectMemberItemBase.isAbleConfirmNone());

		// SelectMemberFG is attached before the child views are created, and each child receives
		// this same instance.
		selectMemberFG.attach(baseActivity);

		recentlyView    = SelectMemberFromRecentlyView.create(baseActivity, selectMemberFG);
		friendSpView    = SelectMemberFromFriendSpView.create(baseActivity, selectMemberFG);
		groupView       = SelectMemberFromGroupView   .create(baseActivity, selectMemberFG);
		channelView     = SelectMemberFromChannelView .create(baseActivity, selectMemberFG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Each child's view is built now, up front, so switchView can later add any child's view
		// without building it.
		recentlyView.onCreateView(inflater, container, savedInstanceState);
		friendSpView.onCreateView(inflater, container, savedInstanceState);
		groupView.onCreateView(inflater, container, savedInstanceState);
		channelView.onCreateView(inflater, container, savedInstanceState);

		contentLayout = rootView.findViewById(R.id.rootContentRl);

		activity.setSearchAdapter(adapter);
		initialType = selectMemberFG.getInitialViewType();
		// switchView needs contentLayout, so contentLayout has to be looked up before this call.
		switchView(initialType);
		bindListeners();

		((BaseActivityWithSearchToolbar)baseActivity).setSearchBarVisible(false);
		return rootView;
	}

	@Override
	public void onShow()
	{
		if (isFirstShow())
			activity.setSingleChoice(!selectMemberFG.isMultiSelect());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				onBack(false);
				break;
			// Confirm refreshes the type 4 search list before the activity confirms the selection.
			case R.id.item_first: // confirmSelection
				selectMemberFG.refresh(4);
				activity.confirmSelection();
				break;
		}
		// Returns true for every menu item, including ids not handled above.
		return true;
	}

	private void bindListeners()
	{
		selectMemberFG.setListener(new SelectMemberFG.ViewTypeListener() {
			@Override
			public void onViewTypeChanged(SelectMemberFG.ViewType viewType) {
				switchView(viewType);
			}
		});

		// Key 4 is the search-result list: onChanged redraws it and clears the activity's search
		// results, and onItemChanged filters it by desc.
		selectMemberFG.addListener(String.valueOf(4), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData)
			{
				adapter.notifyDataSetChanged();
				activity.clearSearchResults();
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc) {
				adapter.search(desc);
			}
		});

		// Key 8 carries request status: onChanged hides the loading indicator and onItemChanged
		// shows desc as an error message.
		selectMemberFG.addListener(String.valueOf(8), new DeviceListListener() {
			@Override
			public void onChanged(boolean isEmptyAckData) {
				activity.dismissLoading();
			}

			@Override
			public void onItemChanged(int viewIndex, int occurCount, String desc) {
				activity.showErrorMessage(desc);
			}
		});

		activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String filter = charSequence.toString();

				// Empty search text resets the type 4 list and clears the results; any other text
				// becomes a SelectMemberFG search.
				if (TextUtils.isEmpty(filter)) {
					selectMemberFG.refresh(4);
					activity.clearSearchResults();
				}
				else {
					selectMemberFG.search(filter);
				}
			}

			@Override
			public void onSearchClosed() {
				selectMemberFG.refresh(4);
				adapter.notifyDataSetChanged();
			}
		});

		adapter.setItemListener(new ClickableRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position)
			{
				// A tap on a search result is reported as type 4 with the row position in the
				// search adapter.
				selectMemberFG.onItemClick(activity, 4, position);
			}

			@Override
			public void onItemLongClick(View view, int position) { }
		});

		activity.setNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMemberFG.onNavigationClick(baseActivity);
			}
		});

		// SelectMemberFG gets the activity only after all the listeners above are in place.
		selectMemberFG.setActivity(activity);
	}

	private void switchView(SelectMemberFG.ViewType viewType)
	{
		// SelectMemberFG is told the new type first, then the old child is removed and the new
		// child fills contentLayout, and after that it gets onShow and refreshView.
		currentType = viewType;
		selectMemberFG.setCurrentViewType(viewType);
		contentLayout.removeAllViews();

		BaseView baseView = viewFor(viewType);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		contentLayout.addView(baseView.getView(), layoutParams);
		baseView.onShow();
		baseView.refreshView();
		// For every type except COMPANY_CONTACT, the search text is set to the item base's title
		// and the search bar is hidden.
		if (viewType != SelectMemberFG.ViewType.COMPANY_CONTACT) {
			activity.onSearchTextChanged(selectMemberFG.getItemBase().getSelectMemberTitle());
			activity.setSearchBarVisible(false);
		}
	}

	/**
	 * Types that have no case of their own, COMPANY_CONTACT among them, map to recentlyView.
	 */
	private BaseView viewFor(SelectMemberFG.ViewType viewType) {
		BaseView view;
		switch (viewType) {
			case FRIEND_SP:
				view = friendSpView;
				break;
			case GROUP:
				view = groupView;
				break;
			case CHANNEL:
				view = channelView;
				break;
			case RECENTLY:
			default:
				view = recentlyView;
				break;
		}
		return view;
	}

	public void onBack(boolean forceFinish)
	{
		// Example: the view started on RECENTLY and now shows GROUP, with forceFinish false; the
		// first back switches to RECENTLY and the second back calls onBackActivity. If it started
		// on any other type, back leaves at once.
		if (forceFinish || initialType != SelectMemberFG.ViewType.RECENTLY ||
				currentType == SelectMemberFG.ViewType.RECENTLY) {
			selectMemberFG.getItemBase().onBackActivity();
		} else {
			switchView(SelectMemberFG.ViewType.RECENTLY);
		}
	}

	@Override
	public void onDestroyView()
	{
		// SelectMemberFG and the adapter are released first, then each child's onDestroyView runs
		// and its reference is dropped.
		super.onDestroyView();

		if (activity        != null) {activity        = null;}

		if (selectMemberFG  != null)
		{
			selectMemberFG.release();
			selectMemberFG  = null;
		}

		if (adapter         != null)
		{
			adapter.release();
			adapter         = null;
		}

		if (recentlyView    != null)
		{
			recentlyView.onDestroyView();
			recentlyView    = null;
		}

		if (groupView  != null)
		{
			groupView.onDestroyView();
			groupView  = null;
		}

		if (channelView    != null)
		{
			channelView.onDestroyView();
			channelView    = null;
		}

		if (friendSpView    != null)
		{
			friendSpView.onDestroyView();
			friendSpView    = null;
		}
	}
}
