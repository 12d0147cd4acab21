/*
 * Shows recent chats from a RecentChatManager in a HeaderFooterRecyclerAdapter, whose content
 * positions sit after any header rows, so refreshItem adds getHeaderCount before notifying. Each
 * view holder binds one ViewDataWrapper and subscribes to its delegate, rebinding itself when the
 * delegate reports an entity still in the list. showLoadMore sets a spinner footer and refreshData
 * removes it. Binding sets the name, avatar, unread badges, time and a summary built from the
 * draft or last message, and may register a GroupInfoProcess request when the delegate is neither
 * visible nor active.
 */
package com.taltevan.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.objmgr.channel.RecentChatManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.BaseViewData.ViewDataListener;
import com.taltevan.viewData.ViewDataResources;
import com.taltevan.viewData.ViewDataWrapper;
import com.taltevan.widget.emoticon.EmoticonTextView;

import im.taltevan.R;

public class RecentChatAdapter  extends HeaderFooterRecyclerAdapter {

    private RecentChatManager recentList;
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * When true, hasFooter redraws the whole list once and clears it.
     */
    private boolean pendingRefresh = false;


    public RecentChatAdapter(BaseActivity activity, RecentChatManager recentList) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.recentList = recentList;
    }

    @Override
    public void bindContentView(RecyclerView.ViewHolder holder, int index) {
        RecentChatViewHolder viewHolder = (RecentChatViewHolder) holder;
        viewHolder.bindData(recentList.getItem(index));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        return inflater.inflate(R.layout.recently_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new RecentChatViewHolder(view);
    }

    @Override
    public long getContentItemId(int pos) {
        // Ids are content indexes, with header rows not counted.
        return pos;
    }

    @Override
    public int getContentCount() {
        return recentList.getCount();
    }

    // 将 [from, to) 区间的文字标红
    private SpannableStringBuilder buildHighlightedText(String s, int from, int to) {
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the range's end also turns red;
        // from and to must lie within s.
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        builder.setSpan(new ForegroundColorSpan(Color.RED), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /** New data arrived: the load-more footer goes and every row is rebound. */
    public void refreshData() {
        setFooter(null);
        notifyDataSetChanged();
    }

    /** Shows a spinner row at the end while the next page loads. */
    public void showLoadMore() {
        // A new ProgressBar is built on each call.
        setFooter(new android.widget.ProgressBar(activity));
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Callers pass content positions: with one header, content row 3 is adapter row 4.
        notifyItemChanged(position + getHeaderCount());
    }

    // 有待刷新的数据时通知列表更新
    public void hasFooter() {
        if (pendingRefresh) {
            notifyDataSetChanged();
            // Clearing the flag after notifying makes further calls do nothing until it is set
            // again.
            pendingRefresh = false;
        }
    }

    /**
     * A holder is rebound to different chats as rows recycle, so it keeps the delegate it listens
     * to in order to remove that listener later.
     */
    public class RecentChatViewHolder extends RecyclerView.ViewHolder {

        /**
         * Size in dp of the icon drawn left of the name.
         */
        private final int avatarSize = 18;
        private RelativeLayout rootLayout = null;
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView officialLogoView;
        private ImageView topIconView = null;
        private TextView someoneAtMeView = null;
        private TextView unreadNumView = null;
        private ImageView newMsgHintView;  //右上角的新消息提示
        private ImageView msgHintFlagView; //消息提示图标控件
        private ImageView notSendFinishView = null;
        private TextView lastTimeView = null;
        private EmoticonTextView lastChatView = null;
        private TextView draftHintView = null;
        private TextView unreadNumTextView = null;
        /**
         * The delegate this holder currently listens to; replaced in bindData.
         */
        private BaseViewData presenter;
        private ViewDataListener presenterListener;

        RecentChatViewHolder(View view) {
            super(view);
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.rec_show);
            this.headView = (ImageView) view.findViewById(R.id.head);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.officialLogoView = (TextView) view.findViewById(R.id.tv_official_logo);
            this.topIconView = (ImageView) view.findViewById(R.id.iv_top);
            this.someoneAtMeView = (TextView) view.findViewById(R.id.someone_at_me);
            this.unreadNumView = (TextView) view.findViewById(R.id.not_read_num);
            this.newMsgHintView = (ImageView) view.findViewById(R.id.iv_new_msg_hint);
            this.msgHintFlagView = (ImageView) view.findViewById(R.id.iv_msg_hint_flag);
            this.notSendFinishView = (ImageView) view.findViewById(R.id.msg_not_send_finish);
            this.lastTimeView = (TextView) view.findViewById(R.id.last_time);
            this.lastChatView = (EmoticonTextView) view.findViewById(R.id.last_chat);
            this.draftHintView = (TextView) view.findViewById(R.id.tv_draft_hint);
            this.unreadNumTextView = (TextView) view.findViewById(R.id.tv_not_read_num);
            // Rebinds only when the changed entity is still in the recent list, taking its wrapper
            // from getOrCreate.
            this.presenterListener = new ViewDataListener() {
                @Override
                public void onChanged(String entity, BaseViewData data) {
                    if (recentList.indexOf(entity) >= 0) {
                        ViewDataWrapper presenter = recentList.getOrCreate(entity);
                        bindData(presenter);
                    }
                }
            };
        }

        void bindData(ViewDataWrapper presenter) {
            // Listeners are switched only when the delegate changes, so rebinding the same chat
            // adds no second listener.
            if (this.presenter != presenter.getDelegate()) {
                if (this.presenter != null) {
                    this.presenter.removeListener(this.presenterListener);
                }
                this.presenter = presenter.getDelegate();
                this.presenter.addListener(activity, presenterListener);
            }
            if (activity != null) {
                Drawable drawable = activity.getDrawableCompat(R.drawable.safe_chat_blue);
                if (drawable != null) {
                    // setCompoundDrawables draws with the bounds as set, unlike its
                    // intrinsic-bounds form, so 18dp is converted to pixels and set as the bounds.
                    int size = ScreenInfo.dpToPxInt(avatarSize, activity);
                    drawable.setBounds(0, 0, size, size);
                    this.nameView.setCompoundDrawables(drawable, null, null, null);
                }
            }

            // 收藏会话使用固定头像
            RoundedBitmapDrawable avatarDrawable = null;
            if (presenter.getDelegateId() == 5) {
                avatarDrawable = activity.getMainApp().getImageEngine().toRounded(activity,
                        activity.getResources().getDrawable(R.drawable.fav));
            }
            // For any delegate id other than 5 the drawable stays null, and the wrapper shows its
            // own image.
            if (avatarDrawable != null) {
                headView.setImageDrawable(avatarDrawable);
            } else {
                presenter.showImage(activity, this.headView);
            }
            String name = presenter.getDelegateName();
            // An empty name is replaced by the loading string.
            if (TextUtils.isEmpty(name)) {
                name = activity.getString2(R.string.loading);
            }
            int screenWidth = ScreenInfo.getScreenWidth();

            // Official chats cap the name at 4/9 of the screen width and others at half: on a
            // 1080px screen that is 480px against 540px.
            if (activity.getMainApp().isOfficial(presenter.getDelegateId())) {
                nameView.setMaxWidth(screenWidth * 4 / 9);
                if (!TextUtils.isEmpty(name)) {
                    officialLogoView.setVisibility(View.VISIBLE);
                } else {
                    officialLogoView.setVisibility(View.GONE);
                }
            } else {
                nameView.setMaxWidth(screenWidth / 2);
                officialLogoView.setVisibility(View.GONE);
            }
            this.nameView.setText(name);
            this.topIconView.setVisibility(presenter.hasUnread() ? View.VISIBLE : View.GONE);
            // Unread chats get the alternate row background and the top icon.
            if (presenter.hasUnread()) {
                this.rootLayout.setBackgroundResource(R.drawable.cc_layout_bg_white_2);
                this.topIconView.setVisibility(View.VISIBLE);
            } else {
                this.rootLayout.setBackgroundResource(R.drawable.cc_layout_bg_white);
                this.topIconView.setVisibility(View.GONE);
            }
            int sectionIndex = presenter.getPosition();
            int unreadCount = presenter.getCount();
            // Section 4 rows show the count as formatted text plus the corner hint; other sections
            // use the plain badge. Counts above 99 show as 99+, so 150 becomes 99+. INVISIBLE
            // keeps the badge's space so the layout does not shift.
            switch (sectionIndex) {
                case 4:
                    newMsgHintView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    unreadNumView.setVisibility(View.INVISIBLE);
                    if (unreadCount > 0) {
                        unreadNumTextView.setVisibility(View.VISIBLE);
                        String countStr = unreadCount > 99 ? String.format(activity.getString2(R.string.n_num), "99+") :
                                String.format(activity.getString2(R.string.n_num), String.valueOf(unreadCount));
                        this.unreadNumTextView.setText(countStr);
                    } else {
                        this.unreadNumTextView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    newMsgHintView.setVisibility(View.INVISIBLE);
                    unreadNumTextView.setVisibility(View.GONE);
                    if (unreadCount > 0) {
                        this.unreadNumView.setVisibility(View.VISIBLE);
                        this.unreadNumView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                    } else {
                        this.unreadNumView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // The unfinished-send icon shows for sort key 1 only when the chat has no draft.
            final boolean sendUnfinished = presenter.getSortKey() == 1 && !presenter.hasDraft();
            notSendFinishView.setVisibility(sendUnfinished ? View.VISIBLE : View.GONE);
            // View type 1 uses the shield icon; other rows take the icon for their section index.
            if (presenter.getViewType() == 1) {
                msgHintFlagView.setImageResource(R.drawable.msg_hint_shield);
            } else {
                msgHintFlagView.setImageResource(ViewDataResources.getIconResId(sectionIndex));
            }
            // A positive priority shows the someone-at-me label.
            final boolean isAtMsg = presenter.getPriority() > 0;
            this.someoneAtMeView.setVisibility(isAtMsg ? View.VISIBLE : View.GONE);
            this.lastTimeView.setText(presenter.getTimeText());
            final boolean hasDraft = presenter.hasDraft();
            this.draftHintView.setVisibility(hasDraft ? View.VISIBLE : View.GONE);
            // A draft replaces the summary, and a null draft shows as empty text.
            if (hasDraft) {
                String summary = presenter.getDraft();
                if (summary == null) {
                    summary = "";
                }
                // When the last time is later than the timestamp, the time label replaces the time
                // text.
                if (presenter.getLastTime() > presenter.getTimestamp()) {
                    this.lastTimeView.setText(presenter.getTimeLabel());
                } else {
                    this.lastTimeView.setText(presenter.getTimeText());
                }
                this.lastChatView.setText(TextAnalysis.replaceEmoji(summary));
            } else {
                String summary = presenter.getSummary();
                // A highlighted chat with no summary shows the no-messages text; others stay
                // blank.
                if (TextUtils.isEmpty(summary)) {
                    if (presenter.isHighlighted()) {
                        summary = activity.getString2(R.string.no_msg_right_now);
                    } else {
                        summary = "";
                    }
                }
                // For sort key 3 the summary is prefixed with "  !  " and only the exclamation
                // mark, index 2 to 3, is painted red.
                if (presenter.getSortKey() == 3 && !presenter.hasDraft()) {
                    summary = "  !  " + summary;
                    this.lastChatView.setText(buildHighlightedText(TextAnalysis.replaceEmoji(summary), 2, 3));
                } else {
                    this.lastChatView.setText(TextAnalysis.replaceEmoji(summary));
                }
                this.lastTimeView.setText(presenter.getTimeText());
            }
            // A visible or active delegate requests nothing; otherwise refreshDelegate runs before
            // the request is registered.
            if (!presenter.isDelegateVisible() && !presenter.isDelegateActive()) {
                presenter.refreshDelegate();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, presenter.getDelegateTitle()));
            }
        }
    }


}
