/*
 * Shows the SessionMgr verify list through a VerifyMemberAdapter and keeps it current: the list
 * listener and onShow redraw it, command 7 messages are fed to SessionMgr.applyNotices, and the
 * row buttons answer through SessionMgr.reply. The notices' chat is opened in initData and closed
 * in onDestroy, so the two calls pair over the page's life.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.member.VerifyMemberAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.SessionMgr;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.VerifyReplyViewData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

/**
 * The applications to join groups, from the notices of the system account 8, whose chat
 * openVerifyNorgroup opens (SessionMgr.applyNotices). A row's buttons answer it; a row opens its
 * detail (openVerifyNorgroupDetail: the notice's apply flag and message id).
 */
public class VerifyNorgroupView extends BaseView {

	private SessionMgr sessionMgr;
	private VerifyMemberAdapter adapter;

	public VerifyNorgroupView() {
		// The layout is set here rather than by annotation, before any view is created.
		setLayoutId(R.layout.verify_mem_view);
	}

	public static VerifyNorgroupView create(BaseActivity activity) {
		VerifyNorgroupView v = new VerifyNorgroupView();
		v.setActivity(activity);
		return v;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		super.setActivity(activity);
		sessionMgr = activity.getMainApp().getSessionMgr();
		sessionMgr.addListener("notify_member_list", new DeviceListListener() {
			@Override
			public void onChanged(boolean changed) {
				// The adapter exists only after onCreateView, so list changes before then are
				// skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemChanged(int sectionIndex, int itemIndex, String key) {
			}
		});
		activity.registerCmdListener(7, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Each command 7 message's bundle becomes a ProcessMessage that is applied to the
				// session's notices.
				sessionMgr.applyNotices(ProcessMessage.fromBundle(msg.getData()));
			}
		});
	}

	/**
	 * Enters the notices' chat once this page is bound: the answer to openVerifyNorgroup's own
	 * request may come before.
	 */
	@Override
	public void initData() {
		super.initData();
		baseActivity.registerProcessMessage(ProcessMessage.createOpenChat(HashKeys.makeKey(0, 8), true));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_verify);
		// The empty-list hint is hidden every time the view is made, even when there are no rows.
		rootView.findViewById(R.id.rl_hint_of_null).setVisibility(View.GONE);
		adapter = new VerifyMemberAdapter(baseActivity, new VerifyMemberAdapter.OnVerifyActionListener() {
			@Override
			public void onVerifyAction(VerifyReplyViewData viewData, byte opCode) {
				sessionMgr.reply(baseActivity, viewData, opCode);
			}
		}, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is used as an index into the session's verify list.
				VerifyReplyViewData item = sessionMgr.getVerifyList().getItem(position);
				ActivitySwitcher.openVerifyNorgroupDetail(baseActivity, sessionMgr.getVerifyType() - 2, item.getId());
			}
		});
		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Redraws on every show as well as on list changes; the check covers a show that comes
		// before onCreateView.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Leaves the notices' chat, so that new notices count as unread again. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		baseActivity.registerProcessMessage(ProcessMessage.obtainChatClose(true));
	}
}
