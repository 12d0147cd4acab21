/*
 * Feeds the message records of one chat, grouped by the MsgGroups taken from ChatInfo, into
 * MsgAdapter and builds each child row from the msg_new layout. reloadMessages fetches the current
 * groups and hands them to the base class; getChildView looks up the message by group and child
 * position and binds it through a per-row holder that wraps a MsgItemView. releaseResources drops
 * every reference after the base class has released its own.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.chatMsg.ChatInfo;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.widget.msg.MsgItemView;

import im.taltevan.R;

public class ChatMsgAdapter extends MsgAdapter {
	private ChatMsgRecordActivity activity2 = null;
	private LayoutInflater inflater2 = null;
	private ChatInfo chatInfo = null;
	private ChatMsgListener groups = null;
	
	public ChatMsgAdapter(ChatMsgRecordActivity activity, ChatInfo chatInfo) {
		super(activity);
		
		this.activity2 = activity;
		this.inflater2 = this.activity2.getLayoutInflater();
		this.chatInfo = chatInfo;
		
		// Placeholder until reloadMessages replaces it with the chat's groups.
		this.groups = new ChatMsgListener();
	}

	@Override
	public void reloadMessages() {
		groups = this.chatInfo.getMsgGroups();
		super.setMsgCollection(groups);
	}
	
	class ChatMsgViewHolder {
		private MsgViewData msg = null;
		private MsgItemView msgView = null;
		
		private View view = null;
		
		ChatMsgViewHolder(View view) {
			this.view = view;
			
			msgView = new MsgItemView(activity2, ChatMsgAdapter.this, chatInfo, this.view);
		}
		
		void bind(MsgViewData msg) {			
			this.msg = msg;
			
			msgView.bind(this.msg);
		}
	}
	
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
    	
    	SortedViewDataList items = null;
    	if (this.groups != null) {
    		items = this.groups.getGroup(groupPosition);
    	}
    	
    	// Stays null when the groups or the requested group are missing; that null is still passed
    	// to bind.
    	MsgViewData msg = null;
    	if (items != null) {
    		msg = items.getItemAt(childPosition);
    	}
    	
    	if (convertView == null) {
            convertView = this.inflater2.inflate(R.layout.msg_new, parent, false);

            ChatMsgViewHolder vh = new ChatMsgViewHolder(convertView); 
            
            convertView.setTag(vh);
            // Lets the row run its own drawing, which Android skips for views flagged as not
            // drawing.
            convertView.setWillNotDraw(false);
            
            vh.bind(msg);
        } else {
        	// Recycled rows carry their holder in the tag, so the MsgItemView is reused rather
        	// than rebuilt.
        	ChatMsgViewHolder vh = (ChatMsgViewHolder)convertView.getTag();
        	
    		vh.bind(msg);
        }

        return convertView;
    }
    
	@Override
	public void releaseResources() {
		super.releaseResources();
		
		this.activity2 = null;
		this.inflater2 = null;
		
		this.groups = null;
		this.chatInfo = null;
	}

}
