/*
 * Adapts a chat's grouped messages to an expandable list: each data group becomes a header row
 * (time label or loading spinner) followed by its message rows, and an optional hint header at
 * group 0 shifts every data group by headerOffset. Pull-to-refresh moves through refreshState from
 * beginRefresh to onRefreshReady to onRefreshFinish. A RefreshTask acts as a 6-second timeout, and
 * a saved anchor puts the list back after older messages arrive. Jumps to the bottom retry through
 * JumpHandler until the last row shows or a retry limit is reached. Taps on text rows feed a
 * double-tap tracker that opens an excerpt, periodic ticks update photo progress views, and
 * release drops every reference.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.MsgDataHelper;
import com.taltevan.objmgr.HistoryDataMgr;
import com.taltevan.objmgr.PeriodicTicker;
import com.taltevan.processPM.PmRequest;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.chatrow.MessageItemController;
import com.taltevan.widget.item.MsgItem;
import com.taltevan.widget.chatrow.TextMsgHolder;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Expandable-list adapter that also listens for history data objects and receives periodic ticks.
 * A list view must be attached through setListView before the refresh, jump, scroll or notify
 * calls have any effect, because they check listView first.
 */
public class SafeChatMsgAdapter extends BaseExpandableListAdapter implements HistoryDataMgr.ObjectListener, PeriodicTicker.Tickable
{
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Grouped messages the adapter reads. It starts as a fresh ChatMsgListener, is replaced with
     * the current chat by reloadMsgCollection, and is dropped by release.
     */
    private ChatMsgListener msgCollection;
    private CCExpListView listView = null;
    private SafeChatFragment chatManager;
    private MsgDataHelper msgDataHelper;
    /**
     * Text views of bound text rows. invalidateViews redraws them, and clearVisibleViews blanks
     * them before emptying the list.
     */
    private LinkedList<View> visibleViews;
    /** 正在显示的进度框 */
    private LinkedList<PhotoProgressView> progressViews;
    // refresh & jump & scroll memory
    private int savedTop = -1;
    /**
     * Row and pixel offset stored by saveScrollPosition; -1 means none is saved, which makes
     * onRefreshFinish end the refresh as a timeout.
     */
    private int savedPosition = -1;
    /**
     * Static, so every instance shares it. It is 1 when group 0 is the hint header and 0 when
     * there is none, and notifyDataSetChanged recomputes it.
     */
    private static int headerOffset = 1;
    /**
     * Moves from 0 to 1 in beginRefresh, from 1 to 2 in onRefreshReady, and back to 0 when
     * onRefreshFinish completes.
     */
    private int refreshState = 0; // 0: idle; 1: refresh started; 2: history requested
    /**
     * Hash of the RefreshTask currently allowed to time out the refresh.
     */
    private int pendingRefreshId = -1;
    /**
     * Grows by 50 on each failed jump-to-bottom attempt; jumpToLast stops retrying once it reaches
     * 1000.
     */
    private int jumpRetries = 0;
    /**
     * Row and offset that onRefreshFinish jumps to after a refresh that did not time out; -1 means
     * no anchor is pending.
     */
    private int anchorPosition = -1;
    private int anchorTop = -1;
    private ActionCallback callback = null;
    private JumpHandler jumpHandler;
    private int pageSize;
    private DoubleClickTracker doubleClickTracker;

    /**
     * Detects two taps on the same message within 500 ms. Example: a tap on A at t=1000 records A;
     * a tap on A at t=1300 gives an offset of 300, so the listener gets A and the time moves to
     * 1300; a further tap at t=2000 gives 700 and fires nothing. A tap on B in between makes B the
     * recorded message, so B then needs its own second tap.
     */
    private static class DoubleClickTracker
    {
        private interface DoubleClickListener { void onDoubleClick(MsgViewData msg); }
        private DoubleClickListener clickListener = null;

        private long lastClickTime = 0;
        private MsgViewData lastClickData = null;

        void setClickListener(DoubleClickListener listener)
        {
            clickListener = listener;
        }

        void onDataClick(MsgViewData data)
        {
            // This branch takes a tap when nothing is recorded or when the tap repeats the
            // recorded message. A null tap or a tap on a different message goes to the else
            // branch, which records it as a new first tap.
            if (data != null && (lastClickData == null || lastClickData.getMsgId().equals(data.getMsgId())))
            {
                // 不支持的消息类型，重置状态
                if (data.getMsgType() == 4 ||
                        data.getMsgType() == 7 ||
                        data.getMsgType() == 5)
                {
                    // Types 4, 7 and 5 clear the record, so a tap on them never starts or
                    // completes a double tap.
                    lastClickData = null;
                    lastClickTime = 0;
                    TaltevanLog.error("MsgDoubleClickMgr, reset, unsupportedType, " + data.getMsgId() + ", type=" + data.getMsgType());
                    return;
                }

                if (lastClickData == null)
                {
                    lastClickData = data;
                    lastClickTime = System.currentTimeMillis();
                    TaltevanLog.error("MsgDoubleClickMgr, firstClick, data=" + lastClickData.getMsgId() + ", time=" + lastClickTime);
                }
                else
                {
                    long timeOffset = System.currentTimeMillis() - lastClickTime;
                    // The offset must be positive, so an identical or earlier timestamp does not
                    // count. The time is renewed even when nothing fires, so a slow tap can still
                    // pair with the tap that follows it.
                    if (timeOffset > 0 && timeOffset <= 500 && clickListener != null)
                    {
                        clickListener.onDoubleClick(lastClickData);
                    }
                    lastClickTime = System.currentTimeMillis();
                    TaltevanLog.error("MsgDoubleClickMgr, activateDoubleClick, timeOffset=" + timeOffset + "ms.");
                }
            }
            else
            {
                // Starts a fresh record. With null data, the next tap on any message is again
                // treated as a first tap.
                lastClickData = data;
                lastClickTime = System.currentTimeMillis();
                TaltevanLog.error("MsgDoubleClickMgr, reset, oldData=" + (lastClickData == null ? "null" : lastClickData.getMsgId()) +
                        ", newData=" + (data == null ? "null" : data.getMsgId()));
            }
        }
    }

    /**
     * Takes the chat fragment, data helper and page size from the activity's main app, so that app
     * must already be set up. The message collection stays an empty ChatMsgListener until
     * reloadMsgCollection replaces it.
     */
    public SafeChatMsgAdapter(BaseActivity activity)
    {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.msgCollection = new ChatMsgListener();
        this.chatManager = this.activity.getMainApp().getSafeChatFragment();
        this.msgDataHelper = chatManager.getOtherManager();
        this.visibleViews = new LinkedList<>();
        this.progressViews = new LinkedList<>();
        this.pageSize = this.activity.getMainApp().getMsgPageSize();
        this.jumpHandler = new JumpHandler(this);
        this.doubleClickTracker = new DoubleClickTracker();
        this.doubleClickTracker.setClickListener(new DoubleClickTracker.DoubleClickListener()
        {
            @Override
            public void onDoubleClick(MsgViewData msg)
            {
                // A double tap opens the excerpt view only for messages that have no special
                // status, are not of type 12 and have not failed; any other message is ignored.
                if (msg != null && !msg.hasSpecialStatus() &&
                        msg.getMsgType() != 12 &&
                        !msg.isFailed())
                {
                    String text = MsgCopyUtil.getCopyText(SafeChatMsgAdapter.this.activity, msg, 1);
                    ActivitySwitcher.openMsgExcerpt(SafeChatMsgAdapter.this.activity, text, msg.getChatIndex(), 1);
                }
            }
        });
	}

    /**
     * Blanks each tracked text view before dropping it; the cast relies on bindClickableItem
     * adding only TextViews. Progress views are dropped as well, so tick stops updating them.
     */
    public void clearVisibleViews()
    {
        for(int i=0; i<visibleViews.size(); i++)
        {
            TextView view = (TextView)visibleViews.get(i);
            view.setText("");
        }
        visibleViews.clear();
        progressViews.clear();
    }

    public void setListView(CCExpListView listView)
    {
        this.listView = listView;
    }

    /**
     * Collects the controllers of message rows now on screen. Header rows carry a TimeHeaderHolder
     * tag and are skipped. Returns null, not an empty list, when there is no list view or it has
     * no children.
     */
    public List<MessageItemController> getViewPresenters()
    {
        if(null == listView ||
                listView.getChildCount() == 0){
            return null;
        }
        List<MessageItemController> presenters = new LinkedList<>();
        for(int i = 0; i < listView.getChildCount(); i++){
            View item = listView.getChildAt(i);
            Object tag = item.getTag();
            if (tag != null && tag instanceof MsgViewHolder){
                presenters.add(((MsgViewHolder) tag).presenter);
            }
        }
        return presenters;
    }
	
    /**
     * Switches to the fragment's current chat and removes any loading group left from an
     * unfinished refresh. If the activity is null, the old collection is kept and is still
     * cleaned.
     */
    public void reloadMsgCollection()
    {
        if (this.activity != null)
        {
            this.msgCollection = this.activity.getMainApp().getSafeChatFragment().getCurrentChat();
        }
        else
            TaltevanLog.error("CCMsgAdapter m_act is null !!!!");

        if (msgCollection != null)
        {
            this.msgCollection.removeGroup(ChatMsgListener.LOADING_GROUP);
            notifyDataSetChanged();
        }
        else
            TaltevanLog.error("CCMsgAdapter MsgCollection is null !!!!");
    }

    public void setCallback(ActionCallback cb)
    {
        this.callback = cb;
    }

    public ChatMsgListener getMsgCollection()
    {
        return this.msgCollection;
    }

    public int getRefreshState()
    {
        return refreshState;
    }

    public SafeChatActivity getSafeChatActivity()
    {
        return (SafeChatActivity) this.activity;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    // Registers the item's text view and tracks its clicks for double-click detection.
    public void bindClickableItem(final TextMsgHolder textMsgHolder)
    {
        // A null holder is ignored. The click listener reads the holder's message at tap time, so
        // a recycled row reports whichever message it shows when tapped.
        if(textMsgHolder != null){
            TextView view = textMsgHolder.getTextView();
            if (visibleViews != null)
            {
                visibleViews.add(view);
            }
            textMsgHolder.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 监听消息复制入口
                    doubleClickTracker.onDataClick(textMsgHolder.getMessage());
                }
            });
        }
    }

    /**
     * Views added here are polled by tick until their message finishes. They leave the list only
     * through clearVisibleViews or release.
     */
    public void addProgressView(@NonNull PhotoProgressView view)
    {
        this.progressViews.add(view);
    }

    /**
     * Expands every group so that each header always shows its message rows. It runs after each
     * data change because ExpandableListView groups start collapsed.
     */
    private void refreshExpandedGroups()
    {
        if(listView != null && msgCollection != null)
            for (int i = 0; i < getGroupCount(); i++)
            {
                listView.expandGroup(i);
            }
    }

    /**
     * Starts loading history: shows the callback, adds the loading group so its header spins, and
     * schedules a RefreshTask as a 6-second timeout. Returns false when everything is already
     * loaded, when there is no list view, or when a refresh is already under way (state not 0).
     */
    public boolean beginRefresh()
    {
        if (msgCollection == null || msgCollection.isAllLoaded()) return false;
        if (listView != null && refreshState == 0)
        {
            if(callback != null)
                callback.onShow();
            msgCollection.addGroup(ChatMsgListener.LOADING_GROUP);
            pendingRefreshId = TimeUtil.getServerSeconds();
            RefreshTask task = new RefreshTask();
            // The task's own hash overwrites the earlier value, so only this task can time out the
            // refresh; an older task still queued sees a different id and does nothing.
            pendingRefreshId = task.getTargetHash();
            listView.postDelayed(task, 6000);
            notifyDataSetChanged();
            refreshState = 1;
            return true;
        }
        return false;
    }

    /**
     * Second step, taken only from state 1: reloads the current chat and moves to state 2, so that
     * restoreAnchor turns drawing off during the reload.
     */
    public void onRefreshReady()
    {
        if (listView != null && chatManager != null && refreshState == 1)
        {
            chatManager.reloadCurrentChat(activity);
            refreshState = 2;
        }
    }

    /**
     * Ends a refresh. A finish that is not a timeout, while the first visible row is 1, first
     * restores the saved scroll position and checks again 80 ms later, repeating while the list
     * stays on row 1; with no saved position it ends at once as a timeout. Any other call resets
     * the state, removes the loading group and, unless it timed out, jumps to the anchor stored by
     * restoreAnchor.
     */
    public void onRefreshFinish(boolean _isTimeout)
    {
        if (listView != null && refreshState != 0 && msgCollection != null)
        {
            if (!_isTimeout && listView.getFirstVisiblePosition() == 1)
            {
                if (savedPosition == -1)
                    onRefreshFinish(true);
                else
                {
                    listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(listView != null)
                                listView.setSelectionFromTop(savedPosition, savedTop);
                        }
                    });
                    listView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onRefreshFinish(false);
                        }
                    }, 80);
                }
            }
            else
            {
                savedTop = -1;
                savedPosition = -1;

                msgCollection.removeGroup(ChatMsgListener.LOADING_GROUP);
                refreshState = 0;
                notifyDataSetChanged();
                TaltevanLog.debug("chatRefresh", "onRefreshFinish: _pos=" + anchorPosition +
                        ", _top=" + anchorTop +
                        ", _isTimeOut=" + _isTimeout +
                        ", FirstVisiblePosition:" + listView.getFirstVisiblePosition());
                // On a timeout the list keeps its current position. Otherwise the anchor is used
                // and then cleared, so a later finish cannot jump to it again.
                if(!_isTimeout)
                {
                    listView.setSelectionFromTop(anchorPosition, anchorTop);
                    setAnchor(-1, -1);
                }
                // Drawing is turned back on in both cases, undoing the setDisableDraw call in
                // restoreAnchor.
                listView.setEnableDraw();
                if(callback != null)
                    callback.onHide();
            }
            // Runs on every call made while a refresh was active, including the 80 ms rechecks.
            SafeChatView.scrollState = 0;
            if(activity.getBaseView() instanceof SafeChatView) {
                ((SafeChatView)activity.getBaseView()).refreshView();
            }
        }
    }

    /**
     * Returns {first visible position + 1, top of the child at header count + 2}, or null without
     * a list view; the top is 0 when that child is not laid out. Example: first visible position 4
     * with one header view gives position 5 and the top of child 3.
     */
    public int[] getFirstVisibleAnchor()
    {
        int[] anchor = null;
        if (listView != null)
        {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int headerViewsCount = listView.getHeaderViewsCount();
            View savedView = listView.getChildAt(headerViewsCount + 2);
            anchor = new int[]{firstVisiblePosition + 1, savedView == null ? 0 : savedView.getTop()};
        }
        return anchor;
    }

    /**
     * Stores the anchor that onRefreshFinish jumps to, then redraws. In state 2, drawing is first
     * turned off until onRefreshFinish turns it on again. Any exception from that is ignored, so
     * the anchor is still saved.
     */
    public void restoreAnchor(int _pos, int _top)
    {
        if (listView != null)
        {
            try
            {
                if (refreshState == 2)
                    listView.setDisableDraw();
            }
            catch (java.lang.Exception exception)
            {}
            setAnchor(_pos, _top);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts one row per group plus every message row. Example: groups of 3 and 4 messages give 2
     * + 7 = 9.
     */
    public int getTotalCount()
    {
        int totalCount = 0;
        int numOfGroup = msgCollection != null? msgCollection.getGroupCount() : 0;
        totalCount = totalCount + numOfGroup;
        for (int i = 0; i < numOfGroup; i++)
            totalCount = totalCount + msgCollection.getGroup(i).getCount();

        return totalCount;
    }

    /**
     * The delayed form waits 200 ms and checks listView again, because release may have cleared it
     * in the meantime.
     */
    public void scrollToTop(boolean isDelayed)
    {
        if (listView != null)
            if (isDelayed)
                listView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(listView != null)
                            listView.setSelection(0);
                    }
                }, 200);
            else
                listView.setSelection(0);
    }

    /**
     * Keeps _top as the row and _bottom as the pixel offset that onRefreshFinish restores; it does
     * nothing without a list view.
     */
    public void saveScrollPosition(int _top, int _bottom)
    {
        if (listView != null)
        {
            savedPosition = _top;
            savedTop = _bottom;
        }
    }

    /**
     * Carries jumpToLast retries through a weak reference, so queued messages do not hold the
     * adapter. If the adapter is gone, the queue is cleared. Only message 1 is handled.
     */
    static class JumpHandler extends Handler
    {
        private WeakReference<SafeChatMsgAdapter> ownerRef;

        JumpHandler(SafeChatMsgAdapter owner)
        {
            super();
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            SafeChatMsgAdapter adapter = ownerRef.get();
            if (null == adapter)
            {
                this.removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what)
            {
                case 1:
                    adapter.jumpToLast(true, 50);
                    break;
            }
        }
    }

    /**
     * 滚到底部，延迟时会重试直到最后一项可见
     * @param withAnimation 是否延迟执行
     * @param _delay 延迟的毫秒数
     */
    public void jumpToLast(boolean withAnimation, int _delay)
    {
        if(null == listView)
        {
            updateChatView(false);
            return;
        }
        // The delayed path selects the last row, then retries every 50 ms through JumpHandler
        // until isShowingLastItem holds or jumpRetries reaches 1000; it grows by 50 per try, so
        // there are at most 21 attempts. The immediate path selects position getTotalCount() once.
        if(withAnimation)
        {
            listView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(listView != null)
                    {
                        listView.setSelection(listView.getCount() - 1);
                        if (isShowingLastItem() || jumpRetries >= 1000)
                        {
                            ((SafeChatView)activity.getBaseView()).resetScrollState();
                            jumpRetries = 0;
                            TaltevanLog.trace("debugTest", "SafeChatMsgAdapter, jumpToLast, 1, m_intermission2=" +
                                    jumpRetries +
                                    ", curItem=" + listView.getSelectedItemPosition() +
                                    ", lastVisPos=" + listView.getLastVisiblePosition() +
                                    ", firstVisPos=" + listView.getFirstVisiblePosition() +
                                    ", childCount=" + listView.getChildCount() +
                                    ", isInTouchMode=" + listView.isInTouchMode());
                        }
                        else
                        {
                            jumpRetries += 50;
                            Message msg = new Message();
                            msg.what = 1;
                            jumpHandler.sendMessage(msg);
                            TaltevanLog.trace("debugTest", "SafeChatMsgAdapter, jumpToLast, 1, m_intermission1=" + jumpRetries);
                        }
                        // The helper update is posted after every attempt, whether or not the last
                        // row is showing yet.
                        notifyHelperUpdate();
                    }
                }
            }, _delay);
        }
        else
        {
            TaltevanLog.trace("debugTest", "SafeChatMsgAdapter, jumpToLast, 2");
            listView.setSelection(getTotalCount());
            ((SafeChatView)activity.getBaseView()).resetScrollState();
            notifyHelperUpdate();
        }
        // Refreshes the chat view at once, before any delayed attempt has run.
        updateChatView(false);
    }

    /**
     * 滚到底部
     * @param animated 是否延迟执行
     * @param _delay 延迟的毫秒数
     */
    public void jumpToLastAfterLoad(boolean animated, int _delay)
    {
        if(null == listView)
        {
            updateChatView(false);
            return;
        }
        // The delayed path makes one attempt at getTotalCount() - 1 and then always hands over to
        // the JumpHandler loop. That loop continues with jumpToLast(true, 50) and its retry limit,
        // starting with jumpRetries already 50 higher.
        if(animated)
        {
            listView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(listView != null)
                    {
                        listView.setSelection(getTotalCount() - 1);
                        jumpRetries += 50;
                        Message msg = new Message();
                        msg.what = 1;
                        jumpHandler.sendMessage(msg);
                    }
                }
            }, _delay);
        }
        else
        {
            listView.setSelection(getTotalCount());
            ((SafeChatView)activity.getBaseView()).resetScrollState();
        }
        updateChatView(false);
    }

    /**
     * Same as jumpToLast with a 200 ms delay.
     */
    public void jumpToLastDelayed(boolean withAnimation)
    {
        jumpToLast(withAnimation, 200);
    }

    /**
     * Posted so that the data refresh and the scroll run after pending layout work. The scroll is
     * skipped unless pos is below the collection's total size.
     */
    public void scrollToPosition(final int pos)
    {
        if (listView != null)
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(listView != null)
                    {
                        notifyDataSetChanged();
                        if(msgCollection != null && msgCollection.getTotalSize() > pos)
                            listView.smoothScrollToPosition(pos);
                        notifyHelperUpdate();
                    }
                }
            });
    }

    /**
     * Posted to the list's queue so the helper update runs after the selection change that was
     * just made.
     */
    private void notifyHelperUpdate()
    {
        if(listView != null)
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if( msgDataHelper != null)
                    {
                        msgDataHelper.update();
                    }
                }
            });
    }

    /**
     * Refreshes the chat view when the activity has one. refreshSafeChat does the same but checks
     * the view's type first.
     */
    public void updateChatView(boolean updateRead)
    {
        if(activity != null){
            SafeChatView safeChatView = (SafeChatView) activity.getBaseView();
            if(safeChatView!=null){
                safeChatView.refreshView();
            }
        }
    }

    public void refreshSafeChat()
    {
        if(activity != null && activity.getBaseView() != null && activity.getBaseView() instanceof SafeChatView)
            ((SafeChatView)activity.getBaseView()).refreshView();
    }

    /**
     * Does nothing, not even the base notification, until both a collection and a list view exist.
     * Transcript mode 0 stops the list from scrolling by itself on changes. headerOffset becomes
     * 0, dropping the hint header, when the chat has more keys than the collection holds; example:
     * 50 keys and 40 items give 0. Otherwise it is 1. Groups are then expanded again.
     */
    @Override
    public void notifyDataSetChanged()
    {
        if (msgCollection != null && listView != null)
        {
            listView.setTranscriptMode(0);
            headerOffset = chatManager.getKeyCount(chatManager.getChatHashKey()) > msgCollection.getCount() ? 0 : 1;
            super.notifyDataSetChanged();
            refreshExpandedGroups();
        }
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        // Unlike notifyDataSetChanged, this always forwards to the base class, then expands the
        // groups again.
        super.notifyDataSetInvalidated();
        refreshExpandedGroups();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Adapter group g maps to data group g - headerOffset, and the hint header group has no
        // children. Example: with headerOffset 1, group 3 and child 2 read item 2 of data group 2.
        if(msgCollection == null || (headerOffset!=0 && groupPosition==0))
            return null;
        return msgCollection.getGroup(groupPosition - headerOffset).getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are positions and repeat across groups, which matches hasStableIds returning
        // false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Reuses the holder tagged on a recycled row. With the hint header present, group 0 never
        // reaches this method, because getChildrenCount returns 0 for it. Rendering the last child
        // of the last group also refreshes the chat view.
        MsgViewHolder viewHolder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.msg_new, null);
            viewHolder = new MsgViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (MsgViewHolder) convertView.getTag();
        }

        if(viewHolder != null && msgCollection != null)
        {
            MsgViewData child = msgCollection.getGroup(groupPosition- headerOffset).getItemAt(childPosition);
            if(child !=null)
            {
                viewHolder.bind(child);
            } else
                TaltevanLog.verbose("debugTest", "SafeChatMsgAdapter(getChildView) : " + groupPosition + " , " + childPosition);
        }
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)
            updateChatView(false);
        return convertView;
    }

    @Override
    public void invalidateViews()
    {
        // Redraws each tracked text view without binding new data; null entries are skipped.
        if (visibleViews != null)
        {
            for (int i=0; i<visibleViews.size(); i++)
            {
                View view = visibleViews.get(i);
                if (view != null)
                {
                    view.invalidate();
                }
            }
        }
    }

    @Override
    public void tick()
    {
        // Skipped while setMsgVisible(false) has paused it, and after release. Each progress view
        // tagged with its message gets the current progress. Once a started message reaches 1.0, a
        // process request for that message is registered and the tag is cleared, so the request is
        // sent once and later ticks skip the view.
        if (progressViews == null || paused)
        {
            return;
        }
        for (PhotoProgressView view : progressViews)
        {
            if (view.getTag() instanceof MsgViewData)
            {
                MsgViewData msg = (MsgViewData)view.getTag();
                double progress = msg.getProgress();
                view.setProgress(progress);
                // 动画完成停止循环
                if (msg.getStartTime() > 0 && progress >= 1.0)
                {
                    PmRequest req = PmRequest.createWithSingleFingerprint(chatManager.getChatHashKey(), msg.getMsgId());
                    activity.registerProcessMessage(req);
                    view.setTag(null);
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The hint header group has no rows, and neither does any group while there is no
        // collection.
        if(msgCollection == null || (headerOffset!=0 && groupPosition==0))
            return 0;
        return msgCollection.getGroup(groupPosition - headerOffset).getCount();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        if(msgCollection == null || (headerOffset!=0 && groupPosition==0))
            return null;
        return msgCollection.getGroup(groupPosition - headerOffset);
    }

    @Override
    public int getGroupCount()
    {
        // Returns 0 while the collection holds at most one item, so nothing is shown, not even the
        // hint header. Example: 3 data groups with headerOffset 1 give 4.
        if(msgCollection == null || msgCollection.getTotalSize() <= 1)
            return 0;
        return msgCollection.getGroupCount() + headerOffset;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        // Type 1 marks the hint header at group 0; time headers are type 0.
        return groupPosition == 0 && headerOffset>0? 1 : 0;
    }

    @Override
    public int getGroupTypeCount()
    {
        // The base class reports one type, so this returns two, covering types 0 and 1 from
        // getGroupType.
        return super.getGroupTypeCount() + 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Inflates msg_hint for the hint header and msg_time for data groups. The list recycles
        // views by group type, so a reused view's tag is the matching holder. Only type 0 gets
        // data bound; the hint header is shown as inflated.
        int groupType = getGroupType(groupPosition);
        TimeHeaderHolder viewHolder;
        if(convertView == null)
        {
            View view;
            switch(groupType)
            {
                case 0:
                    view = inflater.inflate(R.layout.msg_time, null);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.msg_hint, null);
                    break;
                default:
                    view = inflater.inflate(R.layout.msg_time, null);
                    break;
            }
            viewHolder = new TimeHeaderHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }
        else
        {
            viewHolder = (TimeHeaderHolder) convertView.getTag();
        }

        if(msgCollection != null && groupType==0)
            viewHolder.bind(msgCollection.getGroup(groupPosition - headerOffset));
        return convertView;
    }

    public boolean isShowingLastItem()
    {
        // Reloads the collection first if it is missing. Returns true when the last visible
        // position is at least total size - 2; example: with a size of 30, position 28 counts as
        // showing. Callers in this class use it only while listView is set.
        if (msgCollection == null)
            reloadMsgCollection();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        int fullSize = msgCollection != null ? msgCollection.getTotalSize() : 0;
        TaltevanLog.verbose("isShowingLastItem: lastVisiblePostion =" + lastVisiblePosition + ", fullSize = " + fullSize);
        if(msgCollection != null && lastVisiblePosition >= fullSize - 2)
            return true;
        return false;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    /**
     * Timeout for one refresh, identified by its own hash, which beginRefresh stores in
     * pendingRefreshId. When it runs after 6 s, it ends the refresh as a timeout only if it is
     * still the pending task. If the refresh has already finished, onRefreshFinish ignores the
     * call because the state is 0.
     */
    class RefreshTask implements Runnable
    {
        private int targetHash;
        RefreshTask()
        {
            this.targetHash = this.hashCode();
        }

        int getTargetHash()
        {
            return this.targetHash;
        }

        @Override
        public void run()
        {
            if (this.targetHash == pendingRefreshId)
                onRefreshFinish(true);
        }
    }

    /**
     * HolderView init and initView management
     */
    class MsgViewHolder
    {
        private View itemView;
        private MsgViewData msgData = null;
        private MessageItemController presenter;

        /**
         * Each row view keeps one controller while it is recycled; bind only swaps the data that
         * controller shows.
         */
        MsgViewHolder(View contentView)
        {

            itemView = contentView;
            presenter = new MessageItemController(activity,SafeChatMsgAdapter.this,itemView);
        }

        void bind(MsgViewData msg)
		{
            msgData = msg;
            presenter.setData(msgData);
        }
	}

    class TimeHeaderHolder
    {
        /**
         * Animation and matrix are built lazily by ensureAnimation the first time this header
         * needs the spinner, then reused.
         */
        private Animation rotateAnim = null;
        private Matrix  rotateMatrix = null;
        private ImageView refreshIcon;
        private TextView timeView;

        TimeHeaderHolder(View contentView)
        {
            timeView = (TextView)contentView.findViewById(R.id.time);
            refreshIcon = (ImageView)contentView.findViewById(R.id.refresh);
        }

        /**
         * Shows the label only for time groups, and hides it when the chat key parses with both of
         * its first two values equal to 0; a null or empty key skips parsing and keeps the label.
         * Type ids LOADING_GROUP and 99999998 show the spinning icon and any other id stops it, so
         * a recycled header does not keep spinning.
         */
        void bind(SortedViewDataList msgs)
        {
            if(msgs != null)
            {
                int timeValue = msgs.getTypeId();
                String chatId = chatManager.getChatHashKey();
                int [] keys =  null;
                if(chatId != null && chatId.length() != 0)
                    keys = HashKeys.parse(chatId);
                boolean timeCategory = (ChatMsgListener.isTimeGroup(timeValue) && (keys == null || keys[0] != 0 || keys[1] != 0));
                timeView.setVisibility(timeCategory? View.VISIBLE : View.GONE);
                if (timeCategory)
				{
                    timeView.setText(msgs.getLabel());
                }
                boolean isRefresh = (timeValue == ChatMsgListener.LOADING_GROUP || timeValue == 99999998);
                refreshIcon.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
                if (isRefresh)
                {
                    ensureAnimation();
                    startSpin();
                }
                else
                {
                    stopSpin();
                }
            }
        }

        private void ensureAnimation()
        {
            // Built once: 0 to 720 degrees about the icon's centre over 1000 ms, linear and
            // repeating forever, which gives two turns a second.
            if (rotateAnim == null)
            {
                refreshIcon.setScaleType(ImageView.ScaleType.MATRIX);
                rotateMatrix = new Matrix();
                refreshIcon.setImageMatrix(rotateMatrix);
                rotateAnim = new RotateAnimation(0.0f,720.0f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setDuration(1000L);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setRepeatMode(Animation.RESTART);
            }
        }

        private void startSpin()
        {
            if (rotateAnim != null)
            {
                refreshIcon.startAnimation(rotateAnim);
            }
        }

        private void stopSpin()
        {
            // Clears only when an animation exists, since none can be running otherwise.
            if (rotateAnim != null)
            {
                refreshIcon.clearAnimation();
            }
        }
	}

    // jump, unread-jump, history and new-message marks the chat screen sets; paused while hidden
    private boolean jumpMode = false;
    private boolean unreadJump = false;
    private boolean historyLoaded = false;
    private boolean hasNewMsg = false;
    private boolean paused = false;
    private boolean loadingHeader = false;

    public void setJumpMode(boolean flag)
    {
        jumpMode = flag;
    }

    public void setUnreadJump(boolean flag)
    {
        unreadJump = flag;
    }

    public void setHistoryLoaded(boolean flag)
    {
        historyLoaded = flag;
    }

    public void setHasNewMsg(boolean flag)
    {
        hasNewMsg = flag;
    }

    /** Progress views are not ticked while the messages are not visible. */
    public void setMsgVisible(boolean visible)
    {
        paused = !visible;
    }

    /** Shows (or hides) the header row as loading; the rows are redrawn after interval ms. */
    public void showLoadingHeader(boolean show, int interval)
    {
        // The runnable checks listView again, because release may run before the delay ends; a
        // negative interval is treated as 0.
        loadingHeader = show;
        if (listView != null)
        {
            listView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listView != null)
                        notifyDataSetChanged();
                }
            }, Math.max(0, interval));
        }
    }

    /** Selects a row: smoothly through scrollToPosition, or at once. */
    public void setSelectedPosition(boolean smooth, int position)
    {
        if (smooth)
            scrollToPosition(position);
        else if (listView != null)
            listView.setSelection(position);
    }

    /** The message rows now on screen. */
    public List<MsgItem> getVisibleItems()
    {
        List<MsgItem> items = new LinkedList<>();
        if (listView == null)
            return items;
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++)
        {
            // Turns each on-screen child's flat position into a group and child. Header rows and
            // rows beyond the current data are skipped, and one MsgItem is added for each message
            // row.
            long packed = listView.getExpandableListPosition(first + i);
            int group = ExpandableListView.getPackedPositionGroup(packed);
            // the list may not have laid out rows of data that changed since
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && group < getGroupCount() && ExpandableListView.getPackedPositionChild(packed) < getChildrenCount(group))
            {
                Object child = getChild(group, ExpandableListView.getPackedPositionChild(packed));
                if (child instanceof MsgViewData)
                    items.add(new MsgItem());
            }
        }
        return items;
    }

    public int toDataPosition(int position)
    {
        // Removes the hint header offset, clamped at 0. Example: with headerOffset 1, 5 becomes 4
        // and 0 stays 0.
        return position - headerOffset >= 0 ? position - headerOffset : 0;
    }

    public void reloadPageSize()
    {
        // Reads the page size from the app again; the constructor reads it only once.
        this.pageSize = activity.getMainApp().getMsgPageSize();
    }

    private void setAnchor(int _pos, int _top)
    {
        anchorPosition = _pos;
        anchorTop = _top;
    }

    public void release()
    {
        // Clears the views, frees list resources and pending jump messages, then nulls the
        // references. After this, most calls do nothing through their null checks, and posted
        // runnables that check listView again also do nothing.
        if (visibleViews != null)
            clearVisibleViews();
        if (visibleViews != null)
            visibleViews.clear();
        if (listView != null)
            listView.releaseAllResource();
        if (jumpHandler != null)
            jumpHandler.removeCallbacksAndMessages(null);
        visibleViews = null;
        progressViews = null;
        listView = null;
        jumpHandler = null;
        inflater = null;
        msgCollection = null;
        chatManager = null;
        doubleClickTracker = null;
        activity = null;
    }
}
