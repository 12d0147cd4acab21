/*
 * Shows chat-message search results from a SearchResultManager in a ListView, recycling rows
 * through a view holder kept in each row's tag. Every row takes its avatar, and for type-8 chats
 * the user has not joined its title, from the searched chat named by the manager's search key. The
 * other name, time and text lines come from the result's own fields. Binding may register one
 * GroupInfoProcess request per result, and clear() drops the activity and result references.
 */
package com.taltevan.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.SearchResultManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.DateHeaderViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

// 搜索聊天记录的 Adapter
public class SearchChatMsgAdapter extends BaseAdapter {

	private SearchChatMsgActivity activity=null;
	private SearchResultManager msgList=null;

	public SearchChatMsgAdapter(SearchChatMsgActivity activity, SearchResultManager msgList) {
		this.activity=activity;
		this.msgList=msgList;
	}

	public int getCount() {
		return msgList.getCount();
	}

	public Object getItem(int position) {
		return msgList.getItem(position);
	}

	/**
	 * Ids are plain positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SearchChatMsgViewHolder holder;
		if (convertView==null) {
			// Inflated against the parent without attaching, so the row takes the ListView's
			// layout params.
			convertView=activity.getLayoutInflater().inflate(R.layout.search_chat_item, parent, false);
			holder=new SearchChatMsgViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder=(SearchChatMsgViewHolder)convertView.getTag();
		}

		holder.bindData(msgList.getItem(position));
		return convertView;
	}


	// 消除对 activity、结果列表的引用，设为空
	public void clear() {
		activity=null;
		msgList=null;
	}


	public class SearchChatMsgViewHolder {
		private ImageView headView = null; 
		private TextView nameView = null;
		private TextView memberTypeView = null;
		private TextView lastTimeView = null;
		private TextView lastChatView=null;

		SearchChatMsgViewHolder(View view) {			
			headView = (ImageView)view.findViewById(R.id.head);
		    nameView = (TextView)view.findViewById(R.id.name);
		    memberTypeView = (TextView)view.findViewById(R.id.tvMemberType);
		    lastTimeView = (TextView)view.findViewById(R.id.last_time);
		    lastChatView=(TextView)view.findViewById(R.id.last_chat);
		}

		void bindData(DateHeaderViewData data) {			
			if (data.getSenderId()==24) {
				
			}
			
			ChatMsgManager viewData=activity.getMainApp().getChatMsgManager();
			
			// Every row in one search shares this key, so all of them show the same chat's avatar.
			String chatID=msgList.getSearchKey();       // 搜索记录时，指定的群、或私聊的 id
			
			TaltevanLog.wtf("debugTest","SearchChatMsgViewHolder,setData, "+viewData.getCurrentHashKey()+" , "+chatID);
			// The sender's role badge is set only when the manager's current chat is the searched
			// one; otherwise it is hidden.
			if (viewData.getCurrentHashKey().equals(chatID)) {
				viewData.setIdentifyView(data.getSenderId(), memberTypeView);
			}
			else
				memberTypeView.setVisibility(View.GONE);

			// 设置右侧的时间
		    lastTimeView.setText(data.getDateText());
			
		    final UserViewData processData = activity.getMainApp().getUserViewData();
		    ImageEngine imageEngine = activity.getMainApp().getImageEngine();
			if (HashKeys.getType(chatID)== 8 
					&& !viewData.containsMember(processData.getUserId())) {      // 搜索的是频道记录
				// The channel name replaces the sender line only when the searched chat is type 8
				// and the user is not among its members.
				nameView.setText(viewData.getChatName());       // 设置频道名称
			}
			else
				nameView.setText(data.getDateSpan());  // 设置用户名称
		    
		    // 设置群、私聊的头像
		    imageEngine.displayUri(activity, headView, 
					Uri.parse(viewData.getTranslation(chatID)),
					imageEngine.toRounded(activity,
							activity.getResources().getDrawable(R.drawable.head_channel)));
		    
		    // 设置最新消息
		    lastChatView.setText(data.getTimeSpan());
		    
			TaltevanLog.verbose("MsgRecordSearchAdapter, isInit= "+data.isDisabled()+", isSendRequest= "+data.isNeedsRefresh());
			boolean isInit = data.isDisabled();
			boolean isSendRequest = data.isNeedsRefresh();
			// Marking before registering means later binds of the same result send no second
			// request.
			if (!isInit && !isSendRequest) {
			    data.markNeedsRefresh();
			    activity.registerProcessMessage(GroupInfoProcess.createWithText(0, data.getKey()));
			}
		}
	} 

}
