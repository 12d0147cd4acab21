/*
 * Shows a list of verification requests held by the shared SessionMgr, for friends or for group
 * members depending on the verify type read from that manager in setActivity. initData requests
 * the first page behind a wait dialog, and scrolling to the bottom requests more pages. A listener
 * registered on the manager refreshes the adapter and closes the dialog whenever the list changes.
 * Row buttons send replies through the same manager. If the dialog times out while the list is
 * still empty, a hint text is shown.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.member.VerifyMemberAdapter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.SessionMgr;
import com.taltevan.viewData.VerifyReplyViewData;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

/**
 * 群成员-验证通知
 */
public class VerifyMemberView extends BaseView {

	/**
	 * Latest scroll state from the list; 0 is SCROLL_STATE_IDLE, so paging is blocked for onScroll
	 * calls that arrive while the user is not scrolling, such as those during layout.
	 */
	private int scrollState = 0;
	
	private RelativeLayout hintLayout;
	private ListView listView;
	private TextView hintText;

	private LoadingDialog loadingDialog;
	private SessionMgr memberManager;
	private VerifyMemberAdapter memberAdapter;
	
	/**
	 * Read once from the session manager in setActivity and passed to every list request and to
	 * the adapter; values 1 and 0 choose the click and reply paths below.
	 */
	private byte verifyType;// 类型区别

	public VerifyMemberView() {
		setLayoutId(R.layout.verify_mem_view);
	}

	/**
	 * Sets the activity right away, so memberManager and verifyType exist before initData or
	 * onCreateView uses them.
	 */
	public static VerifyMemberView create(BaseActivity activity) {
		VerifyMemberView v = new VerifyMemberView();
		v.setActivity(activity);
		return v;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		super.setActivity(activity);
		memberManager = baseActivity.getMainApp().getSessionMgr();
		verifyType = memberManager.getVerifyType();
		memberManager.attach(baseActivity);

		memberManager.addListener("notify_member_list", new DeviceListListener() {

			@Override
			public void onChanged(boolean isMatch2Status) {
				// The listener can fire before onCreateView has built the adapter, hence the null
				// check.
				if (memberAdapter != null) {
					memberAdapter.notifyDataSetChanged();
				}

				// Any list change also ends a pending wait dialog, whether it was opened for the
				// first load or for a reply.
				dismissWaitDialog();
			}

			@Override
			public void onItemChanged(int sectionIndex, int itemIndex, String targetDevAddr) {
			}
		}); 
		
	}
	
	@Override
	public void initData() {
		super.initData();
		// false asks for the first page; the scroll listener passes true to load more.
		memberManager.requestList(baseActivity, verifyType, false);
		waitForDataLoaded();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		listView = (ListView) rootView.findViewById(R.id.lv_verify);

		hintText = (TextView) rootView.findViewById(R.id.tv_hint);
		hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
		// The hint starts hidden; only a timed-out wait with an empty list shows it.
		showHint(false, "");

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The parameter shadows the field, so the outer instance is named explicitly.
				VerifyMemberView.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState != 0) {
					// Example: firstVisibleItem 10 and visibleItemCount 5 with totalItemCount 15
					// means the last row is on screen, so the next page is requested; an empty
					// list (total 0) never triggers paging.
					if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
						if (!memberManager.isLoading()) {
							// The loading flag is raised before the request, so the many onScroll
							// calls during one fling issue only one request.
							memberManager.setLoading(true);
							memberManager.requestList(baseActivity, verifyType, true);
						}
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				TaltevanLog.wtf("realTimeVoice ", "测试 VerifyMemberView(onItemClick) : position=" + position);
				// The list has no header views, so the click position indexes the verify list
				// directly.
				VerifyReplyViewData clv = memberManager.getVerifyList().getItem(position);

				// For type 1, status 0 opens the friend by key and any other status opens the
				// verify detail by id; type 0 opens member verify detail; any other type does
				// nothing.
				if (verifyType == 1) {
					if (clv.getStatus() == 0) {
						ActivitySwitcher.openFriendDetailByKey(baseActivity, clv.getKey());
					} else {
						ActivitySwitcher.openVerifyFriendDetail(baseActivity, clv.getId());
					}
				} else if (verifyType == 0) {
					ActivitySwitcher.openVerifyMemberDetail(baseActivity, clv.getId());
				}
			}
		});

		memberAdapter = new VerifyMemberAdapter(baseActivity, new VerifyMemberAdapter.OnVerifyActionListener() {
			// 按钮回调
			@Override
			public void onVerifyAction(VerifyReplyViewData viewData, byte clickedBtnIndex) {
				// A network status of 0 only shows a toast and sends no reply.
				if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
					baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_retry_later));
				} else {
					boolean isExit = false;

					if (verifyType == 0) {
						// For type 0 the reply is skipped when checkFlag returns true for the
						// target key.
						isExit = baseActivity.checkFlag(viewData.getTargetKey());
					}
					
					if (!isExit) {
						TaltevanLog.wtf("realTimeVoice ", "测试 VerifyMemberView(clickCallBack) : viewData=" + viewData);

						memberManager.reply(baseActivity, viewData, clickedBtnIndex);
						// The dialog closes when the manager's change listener fires, or on
						// timeout.
						showWaitDialog(R.string.please_wait);
					}
				}
			}
		}, verifyType);

		listView.setAdapter(memberAdapter);

		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		if (memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 等待数据加载完毕
	 */
	private void waitForDataLoaded() {
		showWaitDialog(R.string.wait_until_data_loaded);
	}

	private void showWaitDialog(int resId) {
		// Closing any earlier dialog first keeps a single dialog on screen before the field is
		// replaced.
		dismissWaitDialog();
		loadingDialog = new LoadingDialog(baseActivity);
		loadingDialog.show(baseActivity.getString(resId), 5000, new LoadingDialog.LoadingDialogCallback() {
			@Override
			public boolean onTimeout() {
				baseActivity.showToast(baseActivity.getString(R.string.net_error_please_check));

				// On timeout the hint appears only if nothing was loaded. It uses temp_no_friend
				// for type 1 and temp_no_apply for any other type.
				if (memberManager.getVerifyList().getCount() == 0) {
					int hintId = R.string.temp_no_apply;
					switch (verifyType) {
					case 1:
						hintId = R.string.temp_no_friend;
						break;
					default:
						break;
					}
					showHint(true, baseActivity.getString2(hintId));
				}

				return true;
			}
		});
	}

	private void dismissWaitDialog() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}

	private void showHint(boolean show, String hintTxt) {
		if (show) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText(hintTxt);
		} else {
			hintLayout.setVisibility(View.GONE);
		}
	}
}
