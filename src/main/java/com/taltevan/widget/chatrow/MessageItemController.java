/*
 * Drives one chat list row. It picks which of four row layouts a message needs (hint, sent,
 * received or header-less), binds the message, and lays a selection cover over the row while the
 * chat manager reports a paused state. setData chooses a view type, then builds and caches the
 * matching ChatItemBase holder only when first needed. It hides every other cached holder, binds
 * the message, and refreshes the cover. A tap on the cover adds or removes the message in the
 * manager's selection set and redraws the screen. isContentVisible measures how much of the row's
 * content is on screen.
 */
package com.taltevan.widget.chatrow;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

public class MessageItemController {
    private BaseActivity activity = null;
    private View rootView = null;
    private SafeChatFragment chatMsgManager = null;
    private SafeChatMsgAdapter msgAdapter = null;
    private MsgViewData msgData = null;
    /**
     * Holders already built for this row, keyed by view type 0 to 3. Each is created at most once
     * per controller and reused when the row later shows a message of another type.
     */
    private IndexedMap<Integer, ChatItemBase> holderCache = null;

    private RelativeLayout msgLayout = null;
    private View contentLayout = null;
    private RelativeLayout coverLayout = null;
    private ImageView selectIcon = null;

    public MessageItemController(BaseActivity activity, SafeChatMsgAdapter msgAdapter, View rootView) {
        this.activity = activity;
        // The manager is looked up once here and kept for the controller's lifetime. The cover
        // listener and updateSelectState both read it.
        this.chatMsgManager = this.activity.getMainApp().getSafeChatFragment();
        this.msgAdapter = msgAdapter;
        this.rootView = rootView;
        this.holderCache = new IndexedMap<>();
        // Views must be found before listeners are attached, because initListeners dereferences
        // coverLayout.
        initViews();
        initListeners();
    }

    private void initViews() {
        msgLayout = (RelativeLayout) rootView.findViewById(R.id.msg);
        contentLayout = rootView.findViewById(R.id.rl_msg_content);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_msg_cover);
        selectIcon = (ImageView) rootView.findViewById(R.id.iv_select);
    }

    private void initListeners() {
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only act while the manager is paused and the bound message is recallable.
                // In any other state the tap does nothing.
                if (chatMsgManager.isPaused() && msgData != null && msgData.isRecallable()) {
                    // removed is true when the message is already selected, so this branch toggles
                    // the selection: an unselected message is added and a selected one is removed.
                    boolean removed = chatMsgManager.containsSnapChatViewData(msgData.getMsgId());
                    boolean fine = true;
                    if (!removed) {
                        // Adding can fail, and the toast then reports the maximum. On failure fine
                        // stays false, so there is no refresh and the icon keeps its unselected
                        // drawable.
                        fine = chatMsgManager.addSnapChatViewData(msgData);
                        if (!fine) {
                            activity.showToast(activity.getString(R.string.max_message));
                        }
                    } else {
                        chatMsgManager.removeSnapChatViewData(msgData);
                    }
                    if (fine) {
                        // The activity's base view is cast to SafeChatView. refreshView redraws
                        // the screen, and updateSelectState re-reads the selection set to swap
                        // this row's icon.
                        SafeChatView view2 = (SafeChatView) activity.getBaseView();
                        view2.refreshView();
                        updateSelectState();
                    }
                }
            }
        });
    }

    /**
     * Returns the cached holder for viewId, or builds one. An id outside 0 to 3 yields null, and
     * setData then skips the row.
     */
    private ChatItemBase createHolder(int viewId) {
        ChatItemBase holder = holderCache.get(viewId);
        if (holder == null) {
            switch (viewId) {
                case 0:
                    holder = new FakeMsgHintHolder(activity, msgAdapter, rootView);
                    break;
                case 1:
                    holder = new SentMsgHolder(activity, msgAdapter, rootView);
                    break;
                case 2:
                    holder = new ReceivedMsgHolder(activity, msgAdapter, rootView);
                    break;
                case 3:
                    holder = new NoHeaderHolder(activity, msgAdapter, rootView);
                default:
                    break;
            }
            if (holder != null) {
                holderCache.put(viewId, holder);
            }
        }
        return holder;
    }

    public void setData(MsgViewData msg) {
        if (msg != null) {
            msgData = msg;

            // 0: hint, 1: sent, 2: received, 3: without header
            int viewtype;
            // The order matters: flag 1 wins over everything, then come the status codes and
            // message types that use the header-less layout, then the direction. For example, an
            // outgoing message with status code 4 gets type 3, not 1.
            if (msg.getFlag() == 1) {
                viewtype = 0;
            } else if (msg.getStatusCode() == 2 ||
                    msg.getStatusCode() == 4 ||
                    msg.getStatusCode() == 5 ||
                    msg.getStatusCode() == 6 ||
                    msg.getMsgType() == 8 ||
                    msg.getMsgType() == 10) {
                viewtype = 3;
            } else if (msg.isOutgoing()) {
                viewtype = 1;
            } else {
                viewtype = 2;
            }

            ChatItemBase holder = createHolder(viewtype);
            if (holder != null) {
                // Only cached holders are toggled. If the row first showed a sent message and now
                // shows a received one, the sent holder is hidden here and the new received holder
                // is shown.
                for (int i = 0; i < holderCache.size(); ++i) {
                    holderCache.valueAt(i).setVisible(holderCache.keyAt(i) == viewtype);
                }
                holder.bindMessage(msg);
                // This runs after binding so the cover reflects the newly stored msgData.
                updateSelectState();
            }
        }
    }

    /**
     * There are three visual states. Not paused, or no data, hides both the cover and the icon.
     * Paused with a non-recallable message shows the cover but leaves the icon INVISIBLE, so it
     * still takes space. Paused and recallable shows the selected or unselected drawable.
     */
    private void updateSelectState() {
        if (chatMsgManager.isPaused() && msgData != null) {
            coverLayout.setVisibility(View.VISIBLE);
            if (!msgData.isRecallable()) {
                selectIcon.setVisibility(View.INVISIBLE);
            } else {
                selectIcon.setVisibility(View.VISIBLE);
                boolean selected = chatMsgManager.containsSnapChatViewData(msgData.getMsgId());
                selectIcon.setImageResource(selected ?
                        R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            }
        } else {
            selectIcon.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
        }
    }

    public MsgViewData getData() {
        return msgData;
    }

    /**
     * Judges whether enough of the content view is on screen. The required fraction depends on how
     * tall the content is compared with the screen. With an 1800 pixel screen, content 600 tall
     * needs more than 400 visible, content 1200 tall needs more than 600, and content 2000 tall
     * needs more than 1200.
     */
    public boolean isContentVisible() {
        boolean visible = true;

        Rect rect = new Rect();
        // Fills rect with the on-screen part of the content, and its height is compared below.
        // allHeight * 2 multiplies before dividing, so integer division loses less.
        contentLayout.getGlobalVisibleRect(rect);
        int allHeight = contentLayout.getHeight();
        int screenHeight = ScreenInfo.getScreenHeight();
        if (allHeight < screenHeight / 2) {
            visible = (rect.height() > allHeight * 2 / 3);
        } else if (allHeight < screenHeight) {
            visible = (rect.height() > allHeight / 2);
        } else {
            visible = (rect.height() > screenHeight * 2 / 3);
        }
        return visible;
    }
}
