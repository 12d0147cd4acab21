/*
 * Lets the user pick person and group name cards, up to 30 at a time, and sends them into the
 * current chat. A NameCardMgr is the shared model: the two trees and the search adapter read it,
 * and its listeners keyed "1/", "3/" and "2/" refresh those lists or dismiss loading. setActivity
 * must run before onCreateView, because it builds the adapter that setupListeners uses. onStart
 * requests the card list and, once synced, the contact list. On confirm, the selected contacts go
 * through the contact SDK, and if some selections remain, the encoded selection is sent as one
 * chat message.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.ContactSDKCallback2;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.activity.base.BaseActivityWithSelection;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.adapter.RecyclerMemberAdapter;
import com.taltevan.adapter.ViewPagerAdapter;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.GroupInfo;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.TabViewPager;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片选择
 */

public class GetNameCardView extends BaseView implements ViewPagerAdapter.PageFactory {
	
	/** 父页面 */
	private GetNameCardActivity activity;
	/** 当前聊天 */
	private String chatId;
	/* 发送方式 */
	private int mode = 0;
	/** 上次发送时间 */
	private long lastSendTime = 0;
	/** 是否属于同一公司 */
	private boolean isInSameCompany = true;
	/** 当前用户信息 */
	private UserViewData chatInfo;
	/** 个人名片 */
	private NameCardSelectTreeView personTree;
	/** 群名片 */
	private NameCardGroupSelectTreeView groupTree;
	/** Model */
	private NameCardMgr selectionModel;
	/** fragment cotainer */
	private TabViewPager viewPager;
	/**
	 * Supplies the two tab pages by calling create with the tab map's keys.
	 */
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Search result list backed by the shared model. It is built in setActivity and redrawn by the
	 * "3/" listener.
	 */
	private RecyclerMemberAdapter adapter;
	
	public GetNameCardView() {
		setLayoutId(R.layout.get_name_card);
		activity = null;
		chatId = null;
		chatInfo = null;
		personTree = null;
		groupTree = null;
		selectionModel = null;
		adapter = null;
		viewPager = null;
		pagerAdapter = null;
		// The model is built first because both trees take it, or its name cards, when they are
		// created; the listeners are added last.
		selectionModel = new NameCardMgr();
		personTree = NameCardSelectTreeView.create(selectionModel);
		groupTree = NameCardGroupSelectTreeView.create(this, selectionModel.getNameCards());
		initSelectionCallbacks();
	}
	
	public static GetNameCardView newInstance(BaseActivity owner) {
		GetNameCardView instance = new GetNameCardView();
		instance.setActivity(owner);
		return instance;
	}
	
	private void initSelectionCallbacks() {
		// Each key sends model changes to one consumer. "1/" redraws the person tree.
		selectionModel.addListener(
				"1/", 
				new DeviceListListener() {
					@Override
					public void onChanged(boolean requestFriendMsg) {
						personTree.getAdapter().notifyDataSetChanged();
					}
					@Override
					public void onItemChanged(int errCode, int errSubCode, String errMsg) {
						// Empty
					}
		});
		// "3/" redraws the search results and the activity's search list, and scrolls to the name
		// passed in errMsg. It relies on setActivity having already set adapter and activity.
		selectionModel.addListener(
				"3/", 
				new DeviceListListener() {
					@Override
					public void onChanged(boolean requestFriendMsg) {
						adapter.notifyDataSetChanged();
						activity.refreshSearchList();
					}
					@Override
					public void onItemChanged(int errCode, int errSubCode, String errMsg) {
						adapter.scrollToName(errMsg);
					}
		});
		// "2/" only dismisses the activity's loading indicator.
		selectionModel.addListener(
				"2/", 
				new DeviceListListener() {
					@Override
					public void onChanged(boolean requestFriendMsg) {
						activity.dismissLoading();
					}
					@Override
					public void onItemChanged(int errCode, int errSubCode, String errMsg) {
						// Empty
					}
		});
	}
	
	@Override
	public void setActivity(BaseActivity owner) {
		// Order matters: the adapter must exist before setSearchAdapter is called and before
		// onCreateView attaches its item listener. chatInfo is read only once, here.
		super.setActivity(owner);
		activity = (GetNameCardActivity) owner;
		chatInfo = activity.getMainApp().getUserViewData();
		personTree.attach(activity);
		groupTree.attach(activity);
		adapter = new RecyclerMemberAdapter(activity, selectionModel);
		activity.setSearchAdapter(adapter);
		selectionModel.registerListeners(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		personTree.createView(inflater);
		groupTree.createView(inflater);
		viewPager = (TabViewPager) rootView.findViewById(R.id.tabViewPager);
		// Keys 0 and 1 become the type passed to create, and the values become the tab titles in
		// the same order.
		IndexedMap<Integer, String> titles = createTabItems();
		pagerAdapter = new ViewPagerAdapter();
		pagerAdapter.setData(titles.keys(), this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setTitles(titles.values());
		setupListeners();
		return rootView;
	}
	
	private IndexedMap<Integer, String> createTabItems() {
		IndexedMap<Integer, String> map = new IndexedMap<Integer, String>();
		// 个人名片
		map.put(Integer.valueOf(0), activity.getString2(R.string.name_card_person));
		// 群名片
		map.put(Integer.valueOf(1), activity.getString2(R.string.name_card_group));
		return map;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hands the current selection back to the activity every time the page pauses.
		activity.setSelection(
				selectionModel.getMembers());
	}
	
	@Override
	public void onStart() {
		// When active, the card list is always requested. Contacts are fetched only once the
		// ticker is synced and the history user type is not 3; type 3 starts a sync instead. A
		// null chatInfo sends an empty key.
		if (!isActive()) {
			return;
		}
		
		selectionModel.requestNameCardList(activity);
		
		if (!this.activity.getMainApp().getPeriodicTicker().isSynced()) {
			return;
		}
		
		if (this.activity.getMainApp().getHistoryUser().getType() != 3) {
			String key = this.chatInfo == null ? "" : this.chatInfo.getUserKey();
			selectionModel.fetchContactList(activity, key);
		} else {
			this.activity.getMainApp().getPeriodicTicker().startSync();
		}
	}
	
	private void setupListeners() {
		// Caps the selection at 30; a 31st pick arrives with isOverLimit and only shows the limit
		// toast filled with 30.
		activity.setMaxSelectSize(30);
		activity.setOnSelectListener(new BaseActivityWithSelection.OnSelectListener() {
			@Override
			public boolean onSelect(BaseViewData item, boolean isCheck, boolean isOverLimit) {
				if (isOverLimit) {
					activity.showToast(
							String.format(
									activity.getString2(R.string.once_max_send_name_card),
									activity.getMaxSelectSize()));
				} else if (canSelectItem(item)) {
					// Returning true accepts the pick; canSelectItem refuses groups whose level is
					// not 3.
					selectionModel.refreshAll();
					selectionModel.notifyMemberChanged(item);
					return true;
				}
				return false;
			}
		});
		activity.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// backWithRelease runs even when the network check fails, so confirming always
				// closes the page.
				if (activity.checkNetwork(true)) {
					if (mode == 0) {
						sendNameCardsInChat();
					} else {
						sendNameCardsViaCrm();
					}
				}
				activity.backWithRelease();
			}
		});
		activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text clears the search results instead of sending an empty query.
				if (TextUtils.isEmpty(s.toString())) {
					selectionModel.clearFriends();
					activity.refreshSearchList();
				} else {
					activity.getMainApp().getPeriodicTicker().isSynced();
					searchContacts(s.toString());
				}
			}

			@Override
			public void onSearchClosed() {
				selectionModel.clearFriends();
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setItemListener(new ClickableRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemLongClick(View v, int position) {
			}
			@Override
			public void onItemClick(View v, int position) {
				// The position indexes the model's friends map, the same data the adapter shows.
				activity.select(
						(BaseViewData) selectionModel.getFriends().valueAt(position));
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.backWithRelease();
				break;
			case R.id.item_first:
				// Clears old results before the search box opens.
				selectionModel.clearFriends();
				activity.openSearch();
				break;
		}
		return true;
	}
	
	/**
	 * Items that are not groups are always allowed. A group passes only at level 3; otherwise a
	 * toast says it is not public.
	 */
	private boolean canSelectItem(BaseViewData item) {
		if (item instanceof GroupInfo) {
			GroupInfo group = (GroupInfo) item;
			if (group.getLevel() != 3) {
				activity.showToastRes(R.string.group_not_public);
				return false;
			}
		}
		return true;
	}
	
	/** 发送名片（mode 为 0 时） */
	private void sendNameCardsInChat() {
		// Contacts from the model go to the contact SDK first. If that list is as long as the
		// selected members, nothing is left to send as a chat message. For example, 3 members and
		// 3 contacts returns here, while 3 members and 1 contact goes on.
		List<ContactInfo> contacts = selectionModel.getContactList();
		// 转发名片
		shareToCrm(contacts);
		boolean allShared = contacts.size() == selectionModel.getMembers().size();
		if (allShared) {
			return;
		}
		ProcessMessage msg = ProcessMessage.createChatMsg(chatId);
		int chatIndex = -1;
		if (chatInfo != null) {
			chatIndex = chatInfo.getUserId();
		}
		// 发送时间间隔(最小一秒)
		if (TimeUtil.getServerSeconds() - lastSendTime < 1) {
			activity.showToast(activity.getString2(R.string.please_slow_send_speed));
		} else {
			lastSendTime = TimeUtil.getServerSeconds();
			final MsgViewData viewData = new MsgViewData(activity.getMainApp());
			viewData.setChatIndex(chatIndex);
			viewData.setOutgoing(true);
			viewData.setPlainText(
					selectionModel.encodeContacts());
			ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgManager();
			// In snap chat mode the message is flagged and given that mode's duration.
			if (chatMsgManager.isSnapChatMode()) {
				viewData.setAudio(true);
				int duration = chatMsgManager.getSnapChatState().getDuration();
				viewData.setDuration(duration);
			}
			// The message holds a single group keyed by the send day, with the encoded selection
			// as its only entry.
			msg.setGroupTotal(0, 
					ChatMsgList.toDayKey(TimeUtil.formatTime(viewData.getMsgTime(), "yyyy.MM.dd")));
			msg.setGroupMsgCount(1);
			msg.setFromViewData(0, viewData);
			msg.resetGroupIndex();
			activity.registerProcessMessage(msg);
		}
	}
	
	/** 发送名片（mode 不为 0 时） */
	private void sendNameCardsViaCrm() {
		// Follows the same flow as sendNameCardsInChat, but builds a PmRequest and reads the snap
		// chat state from the safe chat fragment.
		List<ContactInfo> contacts = selectionModel.getContactList();
		// 转发名片
		shareToCrm(contacts);
		boolean allShared = contacts.size() == selectionModel.getMembers().size();
		if (allShared) {
			return;
		}
		PmRequest msg = PmRequest.createTypeThirty(chatId);
		int chatIndex = -1;
		if (chatInfo != null) {
			chatIndex = chatInfo.getUserId();
		}
		// 发送时间间隔(最小一秒)
		if (TimeUtil.getServerSeconds() - lastSendTime < 1) {
			activity.showToast(activity.getString2(R.string.please_slow_send_speed));
		} else {
			lastSendTime = TimeUtil.getServerSeconds();
			MsgViewData viewData = new MsgViewData(activity.getMainApp());
			viewData.setChatIndex(chatIndex);
			viewData.setOutgoing(true);
			viewData.setPlainText(
					selectionModel.encodeContacts());
			SafeChatFragment safeChat = activity.getMainApp().getSafeChatFragment();
			if (safeChat.isCurrentSnapChatMode()) {
				viewData.setAudio(true);
				int duration = safeChat.getSendQueue().getDuration();
				viewData.setDuration(duration);
			}
			msg.setGroupTotal(0, 
					ChatMsgList.toDayKey(
							TimeUtil.formatTime(viewData.getMsgTime(), "yyyy.MM.dd")));
			msg.setGroupMsgCount(1);
			msg.setFromViewData(0, viewData);
			msg.resetGroupIndex();
			activity.registerProcessMessage(msg);
		}
	}
	
	private void shareToCrm(List<ContactInfo> contacts) {
		int[] ids = HashKeys.parse(chatId);
		// Nothing is shared when there are no contacts or no current user.
		if (contacts.size() == 0 ||
				chatInfo == null) {
			return;
		}
		ContactSDK sdk = activity.getMainApp().getContactSdk();
		JSONObject obj = new JSONObject();
		JSONArray group = new JSONArray();
		JSONArray dis = new JSONArray();
		JSONArray eg = new JSONArray();
		JSONArray ng = new JSONArray();
		try {
			// The parsed chat id picks the target. Kind 0 looks up a cached item and puts its
			// remark, as a number, under "frd". Kind 1 puts the id under "ng". "dis" and "eg" stay
			// empty arrays.
			switch (ids[0]) {
				case 0:
					ImageViewData tmpFrd = activity.getMainApp().getViewDataMgr().getItem(ids[1]);
					// A missing item or an empty remark is logged and skips the share completely.
					if (tmpFrd == null || TextUtils.isEmpty(tmpFrd.getRemark())) {
						TaltevanLog.error("dev get viewData error  viewdata=" + tmpFrd);
						return;
					}
					group.put(Integer.valueOf(tmpFrd.getRemark()));
					break;
				case 1:
					ng.put(ids[1]);
					break;
			}
			obj.put("frd", group);
			obj.put("dis", dis);
			obj.put("eg", eg);
			obj.put("ng", ng);
		} catch (JSONException e1) {
			TaltevanLog.verbose("dev GetNameCardView(sendCRMNameCard) : jsonerror");
			return;
		}
		// Sends the user key, the model token, the contacts and the JSON target. A success result
		// is ignored and a failure is only logged.
		sdk.share(
				activity, 
				chatInfo.getUserKey(),
				selectionModel.getToken(), 
				contacts, 
				obj.toString(),
				new ContactSDKCallback2() {
					@Override
					public void onSuccess(Object t) {
						handleResult((Boolean) t);
					}
					public void handleResult(Boolean succ) {
						// Empty
					}
					@Override
					public void onException(Throwable ex) {
						TaltevanLog.error("dev GetNameCardView crm shareContactList error", ex);
					}
		});
	}
	
	public NameCardMgr getSelectionModel() {
		return selectionModel;
	}
	
	private void searchContacts(String filter) {
		// Sends a search request with code 5 for the filter text, leaving out the user's own
		// device.
		SearchRequest r = SearchRequest.create(5);
		r.setSearchString(filter);
		r.setMyDeviceNeeded(false);
		activity.registerProcessMessage(r);
	}
	
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	
	@Override
	protected void registerHandlers() {
		super.registerHandlers();
		registerHandler(
				11, 
				new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				GroupInfoPM p = GroupInfoPM.fromBundle(msg.getData());
				// Only sub-command 35 is read, and only when a user is known; an entry that
				// matches the chat id is just logged.
				if (p.getSubCMD() == 35 && chatInfo != null) {
					int count = p.getMinSize();
					int id = HashKeys.getId(chatId);
					for (int i = 0; i < count; i++) {
						if (id == p.getExtraAt(i)) {
							TaltevanLog.verbose("dev GetNameCardView(onBackGroundMsg) : isInSameCompany=" + isInSameCompany);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the app-wide item cache when the page is destroyed.
		baseActivity.getMainApp().getItemCache().clearCache();
	}
	
	@Override
	public BaseView create(int position, Object type) {
		BaseView v;
		// Keys 0 and 1 return the trees built in the constructor; any other key gets a transparent
		// placeholder view.
		switch ((Integer) type) {
			case 0:
				v = personTree;
				break;
			case 1:
				v = groupTree;
				break;
			default:
				v = createView(baseActivity, R.layout.act_transparent);
				break;
		}
		return v;
	}
	
	/**
	 * A mode of 0 sends through sendNameCardsInChat; any other value sends through
	 * sendNameCardsViaCrm.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
