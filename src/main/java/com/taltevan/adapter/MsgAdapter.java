/*
 * Adapts a chat's message collection to an expandable list, drawing each group as a time or
 * loading header and each child as a message row bound through MsgItemBinder. Loading older
 * messages runs through refreshState. beginRefresh adds a loading group, arms a 6-second timeout
 * and sets state 1. completeRefresh requests history and sets state 2. finishRefresh restores the
 * saved scroll spot, removes the loading group and returns to state 0. Scrolling to the bottom
 * retries through MsgHandler until the last row shows. tick pushes photo progress to registered
 * views, and two quick taps on the same message open its excerpt.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.ChatFloatManager;
import com.taltevan.objmgr.HistoryDataMgr;
import com.taltevan.objmgr.PeriodicTicker;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.ChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.chatitem.MsgItemBinder;
import com.taltevan.widget.item.MsgItem;
import com.taltevan.widget.chatitem.MsgTextItem;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Chat窗口的消息适配器,管理消息列表的绘制
 *
 */
public class MsgAdapter extends BaseExpandableListAdapter implements HistoryDataMgr.ObjectListener, PeriodicTicker.Tickable{
	
	private BaseActivity activity;
	private LayoutInflater inflater;
	/**
	 * Refreshed through updateMsgHelper after each scroll to the bottom or to a position.
	 */
	private ChatFloatManager msgHelper; //消息上浮标处理

	private CCExpListView listView = null; //消息列表控件
	/**
	 * Source of all groups and children; every adapter getter returns empty or null while it is
	 * null, and reloadMessages replaces it with the manager's current list.
	 */
	private ChatMsgListener msgCollection;
    private ChatMsgManager msgManager;
	private int userId;
    /**
     * Receives what=1 messages from the delayed scroll runnables and turns each into another
     * jumpToLast attempt.
     */
    private MsgHandler handler;

	/**
	 * Text views registered by addItemView; clearViews casts each entry to TextView and blanks it,
	 * and invalidateViews redraws them.
	 */
	private LinkedList<View> viewList; //保存消息列表所有项目的控件

	private  DoubleClickHelper clickHelper; //双击事件管理

	/**
	 * Views registered by addProgressView and updated on each tick; a finished view stays in the
	 * list with its tag cleared.
	 */
	private LinkedList<PhotoProgressView> progressViews; //保存照片进度条更新的控件

	/**
	 * Set with scrollPosition by setScrollTarget; -1 in both means no target, which makes
	 * finishRefresh close out at once.
	 */
	private int scrollOffset = -1; //目标滚动位置距离顶部的偏移
	private int scrollPosition = -1; //目标滚动位置的索引

	/**
	 * Moves 0 to 1 in beginRefresh, 1 to 2 in completeRefresh, and back to 0 in finishRefresh;
	 * beginRefresh refuses to start unless it is 0.
	 */
	private int refreshState = 0;	//是否在加载过去的消息,0-未加载,1-正在等待加载完整,2-已接收到消息
	/**
	 * Holds the hashCode of the latest RefreshTimeoutTask, so a timeout scheduled by an earlier
	 * refresh sees a different value and does nothing.
	 */
	private int refreshToken = -1; //加载过去消息的标识
	/**
	 * Grows by 50 per retry in jumpToLast; starting from 0, retries stop once it reaches 1000, at
	 * most 20 rounds, and the stop resets it to 0.
	 */
	private int intermissionCount = 0; //滚屏延时
	/**
	 * Written by restoreScroll, reapplied by a finishRefresh that did not time out, then reset to
	 * -1.
	 */
	private int savedPosition = -1; //保存的第一个item的索引
	private int savedTop = -1; //保存的第一个item距离顶部的像素距离

	/**
	 * 加载过去消息的回调方法
	 */
	private ActionCallback refreshListener = null;

	/**
	 * Called by the periodic ticker; skipped while paused, and only views whose tag is a
	 * MsgViewData are updated from that data's progress.
	 */
	@Override
	public void tick() {
		if (!paused && progressViews != null && !progressViews.isEmpty()) {
			Iterator<PhotoProgressView> iterator = progressViews.iterator();
			while (iterator.hasNext()) {
				PhotoProgressView progressView = iterator.next();
				Object object = progressView.getTag();
				if (object instanceof MsgViewData) {
					MsgViewData viewData = (MsgViewData) object;
					double progress = viewData.getProgress();
					progressView.setProgress(progress);
					// Fires only for a started item at full progress; clearing the tag makes the
					// instanceof check fail on later ticks, so the destruct message is registered
					// just once per view.
					if (viewData.getStartTime() > 0 && progress >= 1.0) {
						//进度完成后发送请求,并停止更新该控件
						ProcessMessage pm = ProcessMessage.createSnapChatDestruct(msgManager.getHashKey(), viewData.getMsgId());
						activity.registerProcessMessage(pm);
						progressView.setTag(null);
					}
				}
			}
		}
	}

    /**
     * 消息处理器
     */
    static class MsgHandler extends Handler{

        /**
         * A weak reference lets the adapter be collected while messages are still queued.
         */
        private WeakReference<MsgAdapter> activityRef;

        MsgHandler(MsgAdapter activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgAdapter activity = activityRef.get();
            if (activity != null){
                // what=1 re-runs jumpToLast with a 50 ms delay, so each retry waits for the list
                // to lay out again.
                switch (msg.what){
                    case 1:
                        activity.jumpToLast(true,50);
                        break;
					default:break;
                }
            }else{
				// Once the adapter is gone, any remaining callbacks and messages are dropped
				// instead of being handled.
				removeCallbacksAndMessages(null);
			}
        }
    }

	/**
	 * 聊天窗口消息适配器构造函数
	 * @param act 聊天Activity
	 */
	public MsgAdapter(BaseActivity act) {
        // Pulls the inflater, message manager, floating helper and user id from the activity;
        // msgCollection starts as a new empty ChatMsgListener until reloadMessages swaps in the
        // manager's current list.
        activity = act;
		inflater = activity.getLayoutInflater();
        msgCollection = new ChatMsgListener();
        msgManager = activity.getMainApp().getChatMsgManager();
		msgHelper = msgManager.getChatFloatMgr();
		viewList = new LinkedList<>();
		progressViews = new LinkedList<>();
		userId = activity.getMainApp().getUserId();
        handler = new MsgHandler(this);
        clickHelper = new DoubleClickHelper();
        // A double tap opens the excerpt screen only for data with no special status, a type other
        // than 12, and no audio; the text is built by MsgCopyUtil with mode 1.
        clickHelper.setClickListener(new DoubleClickHelper.DoubleClickListener() {
            @Override
            public void onDoubleClick(MsgViewData data) {
                if (data != null && !data.hasSpecialStatus()
                        && data.getMsgType() != 12
                        && !data.isAudio()){
                    String text = MsgCopyUtil.getCopyTextV2(activity, data, 1);
                    ActivitySwitcher.openMsgExcerpt(activity, text, data.getSourceType(), 0);
                }
            }
        });
	}
	
	/**
	 * 清空列表所有项目
	 */
	
	public void clearViews() {
		// Blanks each registered text view before dropping it, then empties the progress list so
		// tick has nothing left to update.
		int size = viewList.size();
		for (int i = 0; i < size; i++) {
			TextView tv = (TextView) viewList.get(i);
			tv.setText("");
		}
		viewList.clear();

		progressViews.clear();
	}

	public void setListView(CCExpListView lv) {
		listView = lv;
	}

	/**
	 * 返回列表中所有可见的消息项目
	 * @return 消息项目数据对象列表
	 */
	public List<MsgItemBinder> getMsgItemViews() {

		// Returns null rather than an empty list when there is no list or it has no children;
		// header rows carry a TimeViewHolder tag and are skipped.
		List<MsgItemBinder> msgItems = null;
		if ((listView != null) && (listView.getChildCount() != 0)){

			msgItems = new LinkedList<>();

			for (int i = 0; i < listView.getChildCount(); ++i)
            {
                View v = listView.getChildAt(i);
				Object tag = v.getTag();
				if (tag != null && tag instanceof MsgAdapter.MsgViewHolder) {
					MsgViewHolder holder = (MsgViewHolder) tag;
					msgItems.add(holder.itemBinder);
				}
            }
		}

		return msgItems;
	}

	/**
	 * 加载消息列表数据
	 */
	
	public void reloadMessages() {
		// Takes the manager's current list on every call, so the adapter follows whichever chat
		// the manager has open.
		if (activity != null) {
			msgCollection = activity.getMainApp().getChatMsgManager().getCurrentMsgList();
		}
		else {
			TaltevanLog.error("CCMsgAdapter m_act is null !!!!");
		}

		if (msgCollection != null) {
			// Asks the collection to drop the loading group before redrawing, so the reloaded list
			// is drawn without the loading header.
			msgCollection.removeGroup(ChatMsgListener.LOADING_GROUP);
			notifyDataSetChanged();
		}
		else {
			TaltevanLog.error("CCMsgAdapter MsgCollection is null !!!!");
		}
	}

    /**
     * 设置刷新回调
     * @param ac 界面回调
     */
	public void setActionCallback(ActionCallback ac){
		refreshListener = ac;
	}
	
	void setMsgCollection(ChatMsgListener msgCycleArray) {
		msgCollection = msgCycleArray;
	}

	public ChatMsgListener getMsgCollection() {
		return msgCollection;
	}
	
	public int getRefreshState(){
		return refreshState;
	}
	
	/**
	 * The cast assumes the owning activity is a ChatActivity.
	 */
	public ChatActivity getChatActivity(){
    	return (ChatActivity)activity;
    }
	
	public int getUserId(){
		return userId;
	}
	
	/**
	 * 添加消息项目内容的显示控件
	 * @param item 消息体积的显示控件
	 */
	public void addItemView(MsgTextItem item){
		// The click listener reads item.getData() at tap time, so a recycled row reports the
		// message bound to it when tapped, not when it was registered.
		if (item != null){
            final TextView view = item.getTextView();
			if (viewList != null){
				viewList.add(view);
			}
			item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHelper.handleClick(item.getData());
                }
            });
		}
	}

	public void addProgressView(@NonNull PhotoProgressView progressView){
		progressViews.add(progressView);
	}

	/**
	 * Every group is expanded after each data change; a collapsed group would hide its messages
	 * under the header.
	 */
	private void expandAllGroups(){
		if (listView != null && msgCollection != null) {
			for (int i = 0; i < msgCollection.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}
	
	/**
	 * 启动一次消息加载的过程
	 * @return 实际是否成功开始了消息加载的过程
	 */
	
	public boolean beginRefresh() {
		// Returns false when the collection is missing or fully loaded, when there is no list, or
		// when a refresh is already running.
		boolean result = true;

		if (msgCollection != null && !msgCollection.isAllLoaded()){
			if ((listView == null) || (refreshState != 0)) {
				result = false;
			}
			else {
				
				//显示Loading的项
				if (refreshListener != null){
					refreshListener.onShow();
				}
				
				// The loading group is drawn by TimeViewHolder as a header with a spinning refresh
				// icon.
				msgCollection.addGroup(ChatMsgListener.LOADING_GROUP);
				refreshToken = TimeUtil.getServerSeconds();
				RefreshTimeoutTask task = new RefreshTimeoutTask();
				// The token finally kept is the new task's own; its run compares it with
				// refreshToken, so a later beginRefresh makes this task inert.
				refreshToken = task.getToken();
				// After 6 seconds the task calls finishRefresh(true); if the refresh has already
				// closed, refreshState is 0 and that call does nothing.
				listView.postDelayed(task, 6000);
				notifyDataSetChanged();

				refreshState = 1;
			}
		} else {
          result = false;
		}
		
		return result;
	}
	
	/**
	 * 完成一次消息加载的过程
	 */
	public void completeRefresh() {
		// Only acts in state 1, so a second call during the same refresh sends no second history
		// request.
		if (listView != null && msgManager != null && refreshState == 1) {
			msgManager.requestHistory(activity);
			refreshState = 2;
		}
	}

	/**
	 * 完成一次消息加载的过程
	 */
	public void finishRefresh(boolean isTimeOut) {
		
		// Two paths. On a timeout, or when the list has moved off row 0, it closes the refresh at
		// once. Otherwise it first moves to the scroll target and retries 80 ms later.
		if ((listView != null) && (refreshState != 0) && msgCollection != null) {
			
			if (isTimeOut || (listView.getFirstVisiblePosition() != 0)) {
				scrollPosition = -1;
				scrollOffset = -1;
				msgCollection.removeGroup(ChatMsgListener.LOADING_GROUP);
				refreshState = 0;
				notifyDataSetChanged();
				TaltevanLog.debug("chatRefresh", "onRefreshFinish: _pos=" + savedPosition + ", _top="
						+ savedTop + ", _isTimeOut=" + isTimeOut
						+ ", FirstVisiblePosition:" + listView.getFirstVisiblePosition());

				if (!isTimeOut) {
					listView.setSelectionFromTop(savedPosition, savedTop);
					// Clears the saved spot so a later finish does not jump back to it.
					saveScrollPosition(-1, -1);
				}
				// Re-enables drawing on every closing path, matching the setDisableDraw that
				// restoreScroll applies in state 2.
				listView.setEnableDraw();

				if (refreshListener != null){
					refreshListener.onHide();
				}
			}
			else {
				// With no target set there is nothing to wait for, so the refresh closes as if it
				// had timed out and keeps the current scroll.
				if (scrollPosition == -1) {
					finishRefresh(true);
				}
				else {
					listView.post(new Runnable() {
						@Override
						public void run() {
							if (listView != null){
								listView.setSelectionFromTop(scrollPosition, scrollOffset);
							}
						}
					});
					// The retry runs after the posted selection; it takes the closing branch once
					// the list is off row 0, and otherwise repeats this step.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishRefresh(false);
						}
					},80);
				}
			}

			// Runs on each call that passes the outer check, including each deferred retry,
			// resetting the static scroll state and redrawing the chat view.
			ChatView.scrollState = 0;
			if (activity.getBaseView() instanceof ChatView){
				((ChatView)activity.getBaseView()).refreshViews();
			}
		}
	}
	
	/**
	 * 得到当前的listView的视图状态
	 * @return 坐标值
	 */
	public int[] getScrollState() {
		// Example: first visible 10 with one header gives {11, top of child 3}; top is 0 if that
		// child is missing, and the result is null without a list.
		int[] result = null;

		if (listView != null) {
			int firstPos = listView.getFirstVisiblePosition();
			int headerCount = listView.getHeaderViewsCount();
			View firstItem = listView.getChildAt(headerCount + 2);

			firstPos++;
			int top = 0;
			if (firstItem != null) {
				top = firstItem.getTop();
			}

			result = new int[]{firstPos, top};
		}

		return result; 
	}
	
	/**
	 * 载入之前保存的ListView视图状态
	 * @param pos 项目索引
	 * @param top 距离顶部的像素距离
	 */
	public void restoreScroll(int pos,int top){
		// In state 2 the history has been requested, so drawing is turned off to hide the jump
		// until finishRefresh turns it back on; any failure to do so is ignored.
		if (listView != null){
			if (refreshState == 2){
				try{
					listView.setDisableDraw();
				}
				catch(Exception e){}
			}
			saveScrollPosition(pos, top);
			notifyDataSetChanged(); 
		}
	}

	/**
	 * Counts one row per group header plus its children; three groups holding 4, 0 and 2 messages
	 * give 3 + 6 = 9 rows.
	 */
	public int getItemCount(){
		int count = 0;

		int groupCount = msgCollection == null ? 0 : msgCollection.getGroupCount();
		count += groupCount;
		for (int i=0; i < groupCount;++i){
			SortedViewDataList childList = msgCollection.getGroup(i);
			count += childList.getCount();
		}

		return count;
	}

	
	/**
	 * 滑动到顶部
	 * @param isDelay 是否延时滑动
	 */
	public void scrollToTop(boolean isDelay){
		// The delayed path checks listView again because releaseResources may null it within the
		// 200 ms.
		if (listView != null){
			if (isDelay){
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView != null){
							listView.setSelection(0);
						}
					}
				}, 200);
			}
			else{
				listView.setSelection(0);
			}
		}
	}

	/**
	 * Ignored when no list is attached; finishRefresh then reads the target.
	 */
	public void setScrollTarget(int position, int top){
		if (listView != null){
			scrollPosition = position;
			scrollOffset = top;
		}
	}
	/**
	 * 滑动到底部
	 * @param isDelay 是否延时滑动
	 */
	public void jumpToLast(boolean isDelay,int msdelay){
		// The delayed path selects the list's last row and, if it is still not showing, queues
		// another round through the handler; the immediate path uses the adapter's row count,
		// headers included.
		if (listView != null){
			if (isDelay){
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView != null){
							int size = listView.getCount();
							listView.setSelection(size - 1);
							// Retries continue only while the last item is off screen and the
							// budget of 1000 is not used up.
							if(!isShowingLastItem() && intermissionCount < 1000){
								//继续滚
								intermissionCount += 50;
								Message handlerMsg = new Message();
								handlerMsg.what = 1;
								handler.sendMessage(handlerMsg);
								TaltevanLog.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission1=" + intermissionCount);
							}else{
								
								//出现未读提醒
		                		((ChatView)activity.getBaseView()).showUnreadTip(true);
								intermissionCount = 0;
								TaltevanLog.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission2=" + intermissionCount + 
										", curItem=" + listView.getSelectedItemPosition() + 
										", lastVisPos=" + listView.getLastVisiblePosition() + 
										", firstVisPos=" + listView.getFirstVisiblePosition() +  
										", childCount=" + listView.getChildCount() + 
										", isInTouchMode=" + listView.isInTouchMode());
							}
							// Refreshed after every attempt, including each retry.
							updateMsgHelper();
						}
					}
				}, msdelay);
			}
			else{
				TaltevanLog.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 2");
				int size = getItemCount();
				listView.setSelection(size);
				((ChatView)activity.getBaseView()).showUnreadTip(true);
				updateMsgHelper();
			}
		}
		// Runs on every call, even without a list, and before any delayed scroll has happened.
		refreshChatView(false);
	}
	
	/**
	 * 滑动到底部
	 * @param isDelay 是否延时滑动
	 */
	public void jumpToBottom(boolean isDelay,int msdelay){
		// The delayed path always queues one handler retry, which continues through jumpToLast and
		// its bounded retries.
		if (listView != null){
			if (isDelay){
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listView != null){
							int size = getItemCount();
							listView.setSelection(size-1);
							intermissionCount += 50;
							Message handlerMsg = new Message();
							handlerMsg.what = 1;
							handler.sendMessage(handlerMsg);
						}
					}
				}, msdelay);
			}
			else{
				int size = getItemCount();
				listView.setSelection(size);
				((ChatView)activity.getBaseView()).showUnreadTip(true);
			}
		}
		refreshChatView(false);
	}
	
	/**
	 * 滑动到最后一项
	 * @param isDelay 是否延时滑动
	 */
	
	public void jumpToLastNow(boolean isDelay){
		jumpToLast(isDelay,200);
	}
	
	
	/**
	 * Posted to the list's queue; the redraw comes first, and the smooth scroll only runs when the
	 * position is below the collection's total size.
	 */
	public void scrollToPosition(final int position){
		if (listView != null){
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null){
						notifyDataSetChanged();
						if (msgCollection != null && msgCollection.getTotalSize() > position){
							listView.smoothScrollToPosition(position);
						}
						updateMsgHelper();
					}
				}
			});
		}
	}


	/**
	 * Posted rather than run inline, so the refresh runs after work already queued on the list's
	 * thread.
	 */
	private void updateMsgHelper(){
     if (listView != null) {
         listView.post(new Runnable() {
             @Override
             public void run() {
                 if (msgHelper != null){
                     msgHelper.refresh();
                 }
             }
         });
     }
	}
	/**
	 * 更新 聊天窗口
	 * @param updateList 传给聊天窗口的更新标志
	 */
	public void refreshChatView(boolean updateList){
		// The base view is cast to ChatView before the null check, and its views are refreshed.
		if (activity != null){
			ChatView view =(ChatView) activity.getBaseView();
			if (view != null){
				view.refreshViews();
			}
		}
	}
	
	
	/**
	 * 更新
	 */
    public void onChatViewUpdate(){
    	if (activity != null && activity.getBaseView()!=null 
        		&& (activity.getBaseView() instanceof ChatView)){
						((ChatView)activity.getBaseView()).updateUI();
    		}
    }

	
	@Override
	public void notifyDataSetChanged() {
		// Does nothing until both the collection and the list exist. Transcript mode is turned off
		// so new data does not scroll the list by itself, leaving scrolling to the jump methods,
		// and groups are expanded again afterwards.
		if (msgCollection != null && listView != null) {
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			super.notifyDataSetChanged();
			expandAllGroups();
		}
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		// Unlike notifyDataSetChanged it always notifies; expandAllGroups still checks for a list
		// and a collection.
		super.notifyDataSetInvalidated();
		expandAllGroups();
	}

	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return msgCollection == null ? null : msgCollection.getGroup(groupPosition).getItemAt(childPosition);
	}

	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	
	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each row keeps its MsgViewHolder in its tag; a recycled row reuses that holder and is
		// rebound to the data at this position.
		MsgViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_new, null);
			holder = new MsgViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			
			holder = (MsgViewHolder) convertView.getTag();
		}

		if (holder != null && msgCollection != null){
			MsgViewData data = msgCollection.getGroup(groupPosition).getItemAt(childPosition);
			if (data != null){
				holder.bindData(data);
			}else{
				TaltevanLog.verbose("debugTest", "CCMsgNewAdapter(getChildView) : " + groupPosition + " , " + childPosition);
			}
		}
		
		// Reaching the last child of the second-to-last group refreshes the chat view; with 5
		// groups that is the last message in group 3.
		if (groupPosition == this.getGroupCount() - 2
				&& childPosition == this.getChildrenCount(groupPosition) - 1) {
			refreshChatView(false);
		}

		return convertView;
	}

	
	@Override
	public int getChildrenCount(int groupPosition) {
		return msgCollection == null ? 0 : msgCollection.getGroup(groupPosition).getCount();
	}

	
	@Override
	public Object getGroup(int groupPosition) {
		return msgCollection == null ? null : msgCollection.getGroup(groupPosition);
	}

	
	@Override
	public int getGroupCount() {
		return msgCollection == null ? 0 : msgCollection.getGroupCount();
	}

	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Same reuse pattern as message rows, with a TimeViewHolder kept in the tag.
		TimeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_time, null);
			holder = new TimeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TimeViewHolder) convertView.getTag();
		}
		if (msgCollection != null) {
			holder.bind(msgCollection.getGroup(groupPosition));
		}

		return convertView;
	}

	

	/**
	 * Reloads when there is no collection; with a total size of 30 it is true once the last
	 * visible position is 28 or more.
	 */
	public boolean isShowingLastItem() {
		if (msgCollection == null){
			reloadMessages();
		}
				
		int lastPos = listView.getLastVisiblePosition();
		int fullSize = msgCollection == null ? 0 : msgCollection.getTotalSize();
		TaltevanLog.trace("CCMsgNewAdapter", " isShowingLastItem lastPosition="+ lastPos + ",fullSize=" + fullSize);
		return msgCollection != null && lastPos >= fullSize - 2;
	}

	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps reach the adapter through the listeners set in
		// addItemView.
		return false;
	}

	
	public void refreshUserId() {
		userId = activity.getMainApp().getUserId();
	}

	/**
	 * Redraws each registered text view without rebinding any data.
	 */
	@Override
	public void invalidateViews(){
		if (viewList != null){
			View view;
			for (int i=0; i < viewList.size(); ++i){
				view	= viewList.get(i);
				if (view != null) {
					view.invalidate();
				}
			}
		}
	}

	/**
	 * 消息列表项目视图管理容器
	 */
    class MsgViewHolder {

        /**
         * Stored as the row's tag, where getMsgItemViews reads the binder back.
         */
        private View itemView; //消息项目视图
		private MsgItemBinder itemBinder; //消息项目视图内容显示器
		private MsgViewData data = null; //消息数据

        MsgViewHolder(View convertView) {
			itemView = convertView;
			itemBinder = new MsgItemBinder(activity, MsgAdapter.this, itemView);
        }

        void bindData(MsgViewData d) {
			data = d;
			itemBinder.bind(data);
		}
    }

	/**
	 * 时间轴管理容器
	 */
    class TimeViewHolder {
		
    	private TextView timeView; //时间文本
    	private ImageView refreshView; //历史消息刷新控件
		private Animation rotateAnimation = null; //刷新控件的旋转动画
		private Matrix matrix = null; //动画矩阵变换

        TimeViewHolder(View convertView) {
        	timeView = (TextView) convertView.findViewById(R.id.time);
        	refreshView = (ImageView) convertView.findViewById(R.id.refresh);
        }

        /**
         * The time label shows only for time groups, and is hidden when the chat's hash key parses
         * to first two values that are both zero.
         */
        void bind(SortedViewDataList data) {
			if (data == null) return;
        	
			int sizeType = data.getTypeId();

			int[] clipRect = null;
			String hashKey = msgManager.getHashKey();
			if (hashKey != null && hashKey.length() != 0){
				clipRect = HashKeys.parse(hashKey);
			}

			//时间轴标签控件
			boolean timeVisible = ChatMsgListener.isTimeGroup(sizeType) &&
					!(clipRect != null && (clipRect[0] == 0 && clipRect[1] == 0));

			if (timeVisible){
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(data.getLabel());
			}else{
				timeView.setVisibility(View.GONE);
			}
			//加载历史消息刷新控件
        	if (sizeType == ChatMsgListener.LOADING_GROUP || sizeType == 99999998){
        		refreshView.setVisibility(View.VISIBLE);
        		initAnimation();
        		startAnimation();
        	}else{
        		refreshView.setVisibility(View.GONE);
        		stopAnimation();
        	}
        }

		/**
		 * Built once per holder and reused on later binds; the image matrix scale type is set up
		 * along with it.
		 */
		private void initAnimation(){
			if (rotateAnimation == null){
				refreshView.setScaleType(ImageView.ScaleType.MATRIX);
				matrix = new Matrix();
				refreshView.setImageMatrix(matrix);
			
				// Two full turns every 1000 ms at constant speed, restarting forever, so the icon
				// turns 720 degrees per second.
				rotateAnimation = new RotateAnimation(0, 720,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
				rotateAnimation.setInterpolator(lin);
				rotateAnimation.setDuration(1000);
				rotateAnimation.setRepeatCount(Animation.INFINITE);//重复旋转
				rotateAnimation.setRepeatMode(Animation.RESTART);
			}
		}

		private void startAnimation(){
        	if (rotateAnimation != null){
				refreshView.startAnimation(rotateAnimation);
			}
		}

		/**
		 * Clears the animation only when one has been built, so holders that never showed the
		 * spinner skip the call.
		 */
		private void stopAnimation(){
        	if (rotateAnimation != null){
				refreshView.clearAnimation();
			}
		}
    }

	/**
	 *
	 * 双击管理容器
	 */
	private static class DoubleClickHelper{

		private interface DoubleClickListener{
			void onDoubleClick(MsgViewData _data);
		}

		private long lastClickTime = 0; //上次消息点击时间
		private MsgViewData lastData = null; //上次点击的消息数据
		private DoubleClickListener clickListener = null; //双击事件监听器
		void setClickListener(DoubleClickListener listener){
			clickListener = listener;
		}

		DoubleClickHelper(){
		}

		/**
		 * A first tap stores the message and time. A tap on the same message id within 1 to 500 ms
		 * fires the listener, and a tap on another message restarts from that one. Types 4, 7 and
		 * 5 clear all state. Taps at 1000 and 1300 ms fire. Since the stored message is kept, a
		 * further tap at 1700 ms fires again, while one at 2400 ms only updates the time.
		 */
		void handleClick(MsgViewData viewData){

			// Message ids are compared with equals, so separate data objects for the same message
			// count as one target.
			if (viewData != null && (lastData == null || lastData.getMsgId().equals(viewData.getMsgId()))){

				if (viewData.getMsgType() == 4
						|| viewData.getMsgType() == 7
						|| viewData.getMsgType() == 5){
					lastData = null;
					lastClickTime = 0;
					TaltevanLog.error("MsgDoubleClickMgr, reset, unsupportedType, "
							+ viewData.getMsgId() +", type=" + viewData.getMsgType());
					return;
				}

				if (lastData == null){
					lastData = viewData;
					lastClickTime = System.currentTimeMillis();
					TaltevanLog.error("MsgDoubleClickMgr, firstClick, data=" + lastData.getMsgId()
							+", time=" + lastClickTime);
				}else{
					long offsetTime = System.currentTimeMillis() - lastClickTime;
					if (offsetTime > 0 && offsetTime <= 500 && clickListener != null){
						clickListener.onDoubleClick(lastData);
					}
					lastClickTime = System.currentTimeMillis();
					TaltevanLog.error("MsgDoubleClickMgr, activateDoubleClick, timeOffset="
							+ offsetTime + "ms.");
				}
			}else{
				TaltevanLog.error("MsgDoubleClickMgr, reset, oldData="+(lastData == null ? "null" : lastData.getMsgId())
						+", newData=" + (viewData == null ? "null" : viewData.getMsgId()));
				lastData = viewData;
				lastClickTime = System.currentTimeMillis();
			}
		}
	}


	/**
	 * 释放资源
	 */
	public void releaseResources(){
		// Pending handler messages are removed so no scroll retry runs after release; the list is
		// told to release its resources before its reference is dropped.
		if (viewList != null){
			clearViews();
		}
		if (viewList != null){
			viewList.clear();
		}
		if (listView != null){
			listView.releaseAllResource();
		}
		if (handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		viewList = null;
		progressViews = null;
		listView = null;
		handler = null;
		inflater = null;
		msgCollection = null;
		msgManager = null;
		clickHelper = null;
		activity = null;
	}

	// hold-position and unread-jump marks the chat screen sets; paused while in the background
	private boolean holdPosition = false;
	private boolean jumpToUnread = false;
	private boolean paused = false;

	public void setHoldPosition(boolean flag) {
		holdPosition = flag;
	}

	public void setJumpToUnread(boolean flag) {
		jumpToUnread = flag;
	}

	/** Progress views are not ticked while the chat is in the background. */
	public void setInBackground(boolean background) {
		// tick skips all progress updates while this is true.
		paused = background;
	}

	/**
	 * The message rows now on screen.
	 */
	public List<MsgItem> getVisibleItems() {
		// Each attached child is mapped to flat position first + i and unpacked; header rows are
		// skipped, and every message child adds one new MsgItem.
		List<MsgItem> items = new LinkedList<>();
		if (listView == null) {
			return items;
		}
		int first = listView.getFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++) {
			long packed = listView.getExpandableListPosition(first + i);
			if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				Object child = getChild(ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed));
				if (child instanceof MsgViewData) {
					items.add(new MsgItem());
				}
			}
		}
		return items;
	}

	private void saveScrollPosition(int pos, int top){
		savedPosition = pos;
		savedTop = top;
	}

	/**
	 * 刷新过去消息的任务
	 */
    class RefreshTimeoutTask implements Runnable {

    	/**
    	 * The token is this task's hashCode; beginRefresh copies it into refreshToken.
    	 */
    	private int token = hashCode();

    	int getToken(){
    		return token;
    	}
		@Override
		public void run() {
			// A task from an earlier refresh finds a different token and does nothing.
			if (token == refreshToken) {
				finishRefresh(true);
			}
		}
	}
}
