/*
 * Builds the apps tab: a paged board strip with a dot indicator, placed as the header of an
 * expandable list of app groups, both fed from the shared DepartmentMgr. setActivity creates the
 * adapters once per activity and onCreateView wires them. onShow asks the manager for boards,
 * redraws the pager and starts auto-scrolling. Auto-scroll is a MessageWorker that counts ticks
 * and posts to a Handler, which moves the pager to the manager's current board index; any page
 * movement resets the count. Child taps are dispatched by item type to local pages, chat screens
 * with click stats, or the contact list.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallarix.sdk.contact.ContactSDK;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.adapter.AppBoardAdapter;
import com.taltevan.adapter.WebAppExpandableAdapter;
import com.taltevan.core.MainApp;
import com.taltevan.misc.MessageWorker;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.DepartmentMgr;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.viewData.StickerViewData;
import com.taltevan.viewData.ViewDataRegistry;
import com.taltevan.widget.com.viewpagerindicator.AppBoardViewPager;
import com.taltevan.widget.com.viewpagerindicator.CirclePageIndicator;
import com.taltevan.widget.dialog.BoardDialog;

import im.taltevan.R;

/**
 * 
 * 应用模块
 *
 */

@SuppressLint("ValidFragment")
public class VpAppView extends BaseView {

	private MainActivity mainActivity = null;
	private CirclePageIndicator pageIndicator = null;
	private AppBoardViewPager boardPager;
	private ExpandableListView boardListView;
	private WebAppExpandableAdapter boardListAdapter = null;
	private DepartmentMgr boardManager = null;
	private AppBoardAdapter boardAdapter = null;
	/**
	 * Non-null only while auto-scroll runs; startAutoScroll and stopAutoScroll use it as the
	 * running flag.
	 */
	private MessageWorker autoScroller = null;
	private BoardDialog boardDialog = null;
	private ContactSDK contactSdk = null;
	/**
	 * Ticks since the last page movement; incremented by the worker and reset by the worker and by
	 * the pager listener.
	 */
	private int pageScrollCount = 0;

	/**
	 * Bound to the looper of the thread that constructs the view. The pager moves only when the
	 * manager allows auto-scroll, and the target index comes from the manager, not from this
	 * class.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (boardManager.canAutoScroll()) {
				boardPager.setCurrentItem(boardManager.getCurrentBoardIndex(), true);
			}
			
			return true;
		}
	});
	
	public VpAppView() {
		setLayoutId(R.layout.vp_app);
	}

	public static VpAppView create(BaseActivity activity) {
		VpAppView instance = new VpAppView();
		instance.setActivity(activity);
		return instance;
	}
	
	@Override
	public void setActivity(BaseActivity activity) {
		// Repeated calls with the same activity are ignored, so adapters are not rebuilt; the cast
		// throws ClassCastException for any activity that is not a MainActivity.
		if(mainActivity != activity){
			super.setActivity(activity);
			mainActivity = (MainActivity) activity;
			MainApp mainApp = mainActivity.getMainApp();
			contactSdk = mainApp.getContactSdk();
			boardManager = mainApp.getDepartmentMgr();
			boardListAdapter = new WebAppExpandableAdapter(activity, boardManager);
			boardManager.setAdapter(boardListAdapter);
			boardAdapter = new AppBoardAdapter(mainActivity, boardManager.getBoardList(), mainApp.getBoardWidth(), mainApp.getBoardHeight());
			onActivityAttached();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 初始化控件
		boardListView = (ExpandableListView) this.rootView.findViewById(R.id.explv_webapps);
		
		// Inflated without a parent and added as a list header, so the board pager scrolls with
		// the list.
		View head = inflater.inflate(R.layout.app_board_head, null);
		
		// 分组头部
		boardPager = (AppBoardViewPager) head.findViewById(R.id.vp_app_board);
		pageIndicator = (CirclePageIndicator) head.findViewById(R.id.pi_indicator);
		boardListView.addHeaderView(head);
		
		View footView = inflater.inflate(R.layout.item_app_foot, null);
		boardListView.addFooterView(footView);
		boardListView.setFocusable(false);

		// AppBoardView 初始化
		boardPager.setOffscreenPageLimit(3);
		boardPager.setAdapter(boardAdapter);
		pageIndicator.setViewPager(boardPager);

		// ExpandableListView初始化
		boardListView.setAdapter(boardListAdapter);
		boardListAdapter.setListView(boardListView);
		boardListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true; // 服务号分组不允许折叠
			}
		});

		bindListeners();
		// true only sets the page index here; auto-scroll is started later, in onShow.
		refreshBoard(true);

		return rootView;
	}

	/**
	 * 绑定各种listener
	 */
	private void bindListeners() {

		// PageView 滑动监听
		boardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// do nothing
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Any page movement, manual or automatic, restarts the tick count, so the next
				// auto-advance waits a full cycle.
				pageScrollCount = 0;
			}

			@Override
			public void onPageSelected(int arg0) {
				pageIndicator.setCurrentItem(arg0);
			}
		});
		// WebAppListView 子项Click 监听
		boardListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Groups are looked up by position in the manager's map. A missing group or item
				// is ignored, but the click is still consumed.
				ViewDataRegistry group = boardManager.getGroups().valueAt(groupPosition);
				if (group != null) {
					StickerViewData item = group.getViewDataAt(childPosition);
					if (item != null) {
						TaltevanLog.wtf("attendance~", "VpAppView(onChildClick) : " + item.getTypeId());
						switch (item.getTypeId()) {
						case 0:
							handleMenuClick(item.getId());
							break;
						case 1:
						case 2:
							// For an item of type 1 or 2 with id 2, message 14 carries the front
							// id, the item's frame index and its key; the item's frame count,
							// caption and subtitle are then reset.
							if (item.getId() == 2) {
								BoardMessage msg = BoardMessage.create(14);
								msg.setIntArg(0, boardManager.getFrontId()); // 前台id
								msg.setVisitorId(0, item.getFrameIndex()); // 访客id
								msg.setStringArg(0, item.getKey()); // 应用id
								mainActivity.registerProcessMessage(msg);
								item.setFrameCount(-1);
								item.setCaption("");
								item.setSubtitle("");
							}
							// Every type 1 or 2 item then goes through reportClick, which opens
							// its chat page.
							reportClick(item.getId());
							break;
						case 3:
							// type = 3 打开通讯录
							handleContactClick(item.getId());
							break;
						default:
							break;
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Web 应用内部 IM 或者其它页面跳转
	 * 
	 * @param appId
	 */
	private void handleMenuClick(int appId) {
		// Ids 11 and 21 open local pages without a network check; every other id needs
		// checkNetwork(true) to pass. Example: id 12 falls to the default of the first switch and,
		// if the network check passes, opens the reminder page; id 30 opens the chat keyed by
		// makeKey(4, 30).
		boolean handled = true;
		switch (appId) {
		case 11:
			ActivitySwitcher.openMemorandumIndex(mainActivity);
			break;
		case 21:
			ActivitySwitcher.openWebFileListDefault(mainActivity);
			break;
		default:
			handled = false;
		}

		if (handled == false && mainActivity.checkNetwork(true)) {
			switch (appId) {
			case 12:
				ActivitySwitcher.openRemindMain(mainActivity);
				break;
			case 23:
				ActivitySwitcher.openConfRecord(mainActivity);
				break;
			default:
				ActivitySwitcher.switchToChatActivity(mainActivity, HashKeys.makeKey(4, appId), "");
			}
		}
	}

	/**
	 * 报点
	 * 
	 * @param appId
	 */
	private void reportClick(int appId) {
		// Without network nothing happens, not even the page switch.
		if(!mainActivity.checkNetwork(true)){
			return;
		}
		
		// Ids with no case keep statId 0, so the chat page opens but no stat is sent. Example: id
		// 3 only opens chat, while id 1 opens chat and reports 10111.
		int statId = 0;
		switch (appId) {
		case 1:
			statId = 10111;
			break;
		case 2:
			statId = 10118;
			break;
		case 11:
			statId = 10113;
			break;
		case 12:
			statId = 10112;
			break;
		case 13:
			statId = 10117;
			break;
		case 14:
			TaltevanLog.info("propagandaBox", "VpAppView, propagandaBoxViewData= " + String.valueOf(mainActivity.getMainApp().getDataHolder()!=null?mainActivity.getMainApp().getDataHolder().getData():null));
			statId = 10119;
			break;
		case 15:
			statId = 10120;
			break;
		case 21:
			statId = 10110;
			break;
		case 23:
			statId = 10115;
			break;
		case 20000:
			statId = 10114;
			break;
		default:
		}
		// 调用内部IM相关页面
		ActivitySwitcher.switchToChatActivity(mainActivity, HashKeys.makeKey(4, appId), "");

		if (statId != 0) {
			StatsReporter.report(statId, 0);
		}
	}

	/**
	 * Web 应用内部联系人操作
	 * 
	 * @param appId
	 */
	private void handleContactClick(int appId) {
		// Offline mode blocks the whole action, including opening the contact list.
		if (mainActivity.getMainApp().isOfflineMode()) {
			return;
		}
		
		// 跳转到联系人页面
		contactSdk.showContactList(mainActivity);
		// overridePendingTransition affects the most recent activity transition, so it has to
		// follow the SDK call.
		mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

		switch (appId) {
		// Id 20000 opens customer service when the network check passes; otherwise it only passes
		// the account info to the SDK.
		case 20000:
			if (mainActivity.checkNetwork(false)) {
				boardManager.openCustomerService(mainActivity);
			} else {
				contactSdk.setAccountInfo(mainActivity.getMainApp().getUserSettings().getAccountInfo(), null);
			}
			break;
		default:

		}
	}

	@Override
	public void refreshView() {
	}

	@Override
	public void onShow() {
		// Each show requests boards again for the current front id before redrawing the pager.
		boardManager.requestBoards(mainActivity, boardManager.getFrontId());
		if (boardAdapter != null) {
			boardAdapter.notifyDataSetChanged();
		}
		startAutoScroll();
	}

	@Override
	public void onHide() {
		// Stopping before the base class hides the view keeps the worker and handler from moving a
		// hidden pager.
		stopAutoScroll();
		super.onHide();
	}

	/**
	 * 刷新Board状态
	 * 
	 * @param onlyChangePageIdx
	 *            更改页面指示器
	 */
	private void refreshBoard(boolean onlyChangePageIdx) {
		// Example: with 3 boards the pager and indicator are shown and the pager jumps to the
		// manager's index; with 0 boards both are hidden.
		boardAdapter.notifyDataSetChanged();
		// 刷新Board
		if (boardManager.getBoardCount() > 0) {
			TaltevanLog.verbose("VpApp, Board size:" + boardManager.getBoardCount());
			setBoardVisible(true);
			boardPager.setCurrentItem(boardManager.getCurrentBoardIndex());
			if (!onlyChangePageIdx) {
				startAutoScroll();
			}
		} else {
			setBoardVisible(false);
		}
	}

	private void setBoardVisible(boolean visible) {
		if (visible) {
			boardPager.setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.VISIBLE);
		} else {
			boardPager.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);
		}
	}

	private void startAutoScroll() {
		if (autoScroller == null) {
			final int count = boardManager.getBoardCount();
			// Fewer than two boards never auto-scroll. Starting from 0, the worker increments on
			// 80 calls and posts on the 81st, then resets, so without swipes a move happens about
			// every 81 intervals of 50.
			if (count >= 2) {
				autoScroller = new MessageWorker(false) {
					@Override
					protected void onStop() {
					}

					@Override
					protected boolean doWork() {
						if (pageScrollCount < 80) {
							pageScrollCount++;
						} else {
							handler.sendEmptyMessage(0);
							pageScrollCount = 0;
						}
						return true;
					}

					@Override
					protected void onStart() {
					}
				};
				autoScroller.setInterval(50);
				autoScroller.startWork();
			}
		}
	}

	private void stopAutoScroll() {
		if (autoScroller != null) {
			autoScroller.stopWork();
			if (handler != null) {
				// Pending advance messages are dropped so none fires after stopping; clearing
				// autoScroller lets the next startAutoScroll create a new worker.
				handler.removeCallbacksAndMessages(null);
			}
			autoScroller = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list, its adapter and the manager are unhooked from each other, and the manager is
		// released.
		if (boardListView != null) {
			boardListView.setAdapter((WebAppExpandableAdapter) null);
		}
		if (boardListAdapter != null) {
			boardListAdapter.setListView((ExpandableListView) null);
		}
		if (boardManager != null) {
			boardManager.release();
		}
	}
}
