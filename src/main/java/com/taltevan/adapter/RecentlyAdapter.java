/*
 * Shows the recent-conversation list from a RecentListManager as the content rows of
 * HeaderFooterRecyclerAdapter, binding each row with RecentViewHolder from the list's ItemWrapper
 * at that content position. Each holder subscribes to the data object behind its current item and
 * rebinds itself when that object reports a change, so rows can update without a full adapter
 * refresh. Binding fills the name, icon, unread badges, status icons, draft hint, time and
 * last-message text. For items that are neither deletable nor editable, binding also asks for
 * fresh group info.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.RecentListManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ViewDataResources;
import com.taltevan.widget.emoticon.EmoticonTextView;

import im.taltevan.R;

public class RecentlyAdapter extends HeaderFooterRecyclerAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private RecentListManager conversationList;
    private boolean pendingRefresh = false;

    public RecentlyAdapter(BaseActivity activity, RecentListManager conversationList) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // The list is read live for the count, for each bind and for change lookups.
        this.conversationList = conversationList;
    }

    @Override
    public void bindContentView(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder viewHolder = (RecentViewHolder)holder;
        viewHolder.bind(conversationList.getItemAt(position));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the row keeps its layout params
        // while RecyclerView adds the row itself.
        return inflater.inflate(R.layout.recently_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new RecentViewHolder(itemView);
    }

    @Override
    public long getContentItemId(int position) {
        // Ids are plain content positions; the base class adds the header count on top.
        return position;
    }

    @Override
    public int getContentCount() {
        return conversationList.size();
    }


    /**
     * Colours the characters from start up to end red with an opaque ARGB colour; the
     * exclusive-inclusive flag extends the colour to text inserted at the end.
     */
    private SpannableStringBuilder highlightText(String content, int start, int end) {
        SpannableStringBuilder highlight = new SpannableStringBuilder(content);
        highlight.setSpan(
            new ForegroundColorSpan(0xFFFF0000),
            start,
            end,
            SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        return highlight;
    }

    public void refreshIfPending() {
        if (pendingRefresh) {
            notifyDataSetChanged();
            pendingRefresh = false;
        }
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView headImage;
        private TextView nameView;
        private TextView officialLogo;
        private ImageView topIcon;
        private TextView atMeView;
        private TextView toppingView;
        private TextView unreadCountView;
        private ImageView newMsgIcon;
        private ImageView msgFlagIcon;
        private ImageView notSentIcon;
        private TextView lastTimeView;
        private EmoticonTextView lastChatView;
        private TextView draftHintView;
        private TextView unreadBadgeView;

        /**
         * Each holder has one listener, attached to at most one data object at a time:
         * observedData.
         */
        private BaseViewData.ViewDataListener dataListener;
        private BaseViewData observedData;

        RecentViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.rec_show);
            this.headImage = (ImageView)itemView.findViewById(R.id.head);
            this.nameView = (TextView)itemView.findViewById(R.id.name);
            this.officialLogo = (TextView)itemView.findViewById(R.id.tv_official_logo);
            this.topIcon = (ImageView)itemView.findViewById(R.id.iv_top);
            this.atMeView = (TextView)itemView.findViewById(R.id.someone_at_me);
            this.toppingView = (TextView)itemView.findViewById(R.id.tv_msg_topping);
            this.unreadCountView = (TextView)itemView.findViewById(R.id.not_read_num);
            this.newMsgIcon = (ImageView)itemView.findViewById(R.id.iv_new_msg_hint);
            this.msgFlagIcon = (ImageView)itemView.findViewById(R.id.iv_msg_hint_flag);
            this.notSentIcon = (ImageView)itemView.findViewById(R.id.msg_not_send_finish);
            this.lastTimeView = (TextView)itemView.findViewById(R.id.last_time);
            this.lastChatView = (EmoticonTextView)itemView.findViewById(R.id.last_chat);
            this.draftHintView = (TextView)itemView.findViewById(R.id.tv_draft_hint);
            this.unreadBadgeView = (TextView)itemView.findViewById(R.id.tv_not_read_num);

            this.dataListener = new BaseViewData.ViewDataListener() {
                @Override
                public void onChanged(String key, BaseViewData data) {
                    // The key is checked against the current list first, so a change for a
                    // conversation that is no longer listed does not rebind; getOrCreateItem then
                    // supplies the current wrapper for it.
                    int index = conversationList.indexOf(key);
                    if (index >= 0) {
                        ItemWrapper itemWrapper = conversationList.getOrCreateItem(key);
                        RecentViewHolder.this.bind(itemWrapper);
                    }
                }
            };
        }

        void bind(ItemWrapper itemWrapper) {
            // A recycled holder moves to a new delegate only here. The old subscription is removed
            // first, so a reused row stops rebinding for its previous conversation.
            if (observedData != itemWrapper.getDelegate()) {
                // bind with different delegate
                if (observedData != null) {
                    observedData.removeListener(dataListener);
                }
                observedData = itemWrapper.getDelegate();
                observedData.addListener(activity, dataListener);
            }

            // load image
            itemWrapper.bindIcon(activity, headImage);

            String name = itemWrapper.getTitle();
            if (TextUtils.isEmpty(name)) {
                name = activity.getString2(R.string.loading);
            }
            // Official entries get a narrower name, four ninths of the screen, leaving room for
            // the logo. At 1080 px wide that is 480 px, against 540 px for other entries.
            int screenWidth = ScreenInfo.getScreenWidth();

            //官方
            if (activity.getMainApp().isOfficial(itemWrapper.getItemId())){
                nameView.setMaxWidth(screenWidth*4/9);
                if(!TextUtils.isEmpty(name)){
                    officialLogo.setVisibility(View.VISIBLE);
                }else{
                    officialLogo.setVisibility(View.GONE);
                }
            }else{
                nameView.setMaxWidth(screenWidth/2);
                officialLogo.setVisibility(View.GONE);
            }
            nameView.setText(name);

            topIcon.setVisibility(itemWrapper.hasUnread() ? View.VISIBLE : View.GONE);
            // Unread items get the alternate background along with the top icon.
            if(itemWrapper.hasUnread()){

                itemLayout.setBackgroundResource(R.drawable.cc_layout_bg_white_2);
                topIcon.setVisibility(View.VISIBLE);
            }else {
                itemLayout.setBackgroundResource(R.drawable.cc_layout_bg_white);
                topIcon.setVisibility(View.GONE);
            }

            int section = itemWrapper.getSectionId();
            int unreadCount = itemWrapper.getBadge();
            // Sections other than 4 show a numeric count in unreadCountView, while section 4 shows
            // the new-message icon and a formatted badge in unreadBadgeView. In both cases counts
            // above 99 read "99+", so 150 shows as "99+" and 7 as "7". INVISIBLE keeps a hidden
            // view's space in the layout, while GONE removes it.
            if (section != 4) {
                this.newMsgIcon.setVisibility(View.INVISIBLE);

                unreadBadgeView.setVisibility(View.GONE);
                if (unreadCount > 0) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    String countString = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
                    unreadCountView.setText(countString);
                } else {
                    unreadCountView.setVisibility(View.INVISIBLE);
                }
            } else {
                this.newMsgIcon.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
                unreadCountView.setVisibility(View.INVISIBLE);
                if (unreadCount > 0){
                    unreadBadgeView.setVisibility(View.VISIBLE);
                    String countString = unreadCount > 99 ? "99+" :  String.valueOf(unreadCount);
                    String title = String.format(activity.getString2(R.string.n_num), countString);
                    unreadBadgeView.setText(title);
                } else {
                    unreadBadgeView.setVisibility(View.GONE);
                }
            }

            // The not-sent icon shows only for sort order 1 when the item has no summary.
            boolean notSent = itemWrapper.getSortOrder() == 1 &&
                    !itemWrapper.hasSummary();
            notSentIcon.setVisibility(notSent ? View.VISIBLE : View.GONE);
            // Display mode 1 gets the shield icon; in every other mode the flag icon comes from
            // ViewDataResources by section.
            if (itemWrapper.getDisplayMode() == 1) {
                this.msgFlagIcon.setImageResource(R.drawable.msg_hint_shield);
            } else {
                int flagResId = ViewDataResources.getIconResId(section);
                this.msgFlagIcon.setImageResource(flagResId);
            }

            atMeView.setVisibility(itemWrapper.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
            // This time text is only a default; the summary branch below may replace it with the
            // date.
            lastTimeView.setText(itemWrapper.getTimeText()); // first show timeText
            boolean noDraft = false;
            // Only kind-0 items check the note. When the second value parsed from it is 0, the
            // draft hint stays hidden; otherwise the hint follows hasSummary.
            if(itemWrapper.getItemKind() == 0) {
                noDraft = HashKeys.parse(itemWrapper.getNote())[1] == 0;
            }

            if (noDraft) {
                draftHintView.setVisibility(View.GONE);
            } else {
                draftHintView.setVisibility(itemWrapper.hasSummary() ? View.VISIBLE : View.GONE);
            }
            // Topping is hidden by default and is shown below only for card types 1 or 8 that have
            // no replies and sit at position 1.
            toppingView.setVisibility(View.GONE);

            int cardType = itemWrapper.getDelegate().getWidth();
            if (itemWrapper.hasSummary()) {
                String summary = itemWrapper.getSummary();
                if (summary == null) summary = "";
                // When the day timestamp is later than the item's timestamp, the date text
                // replaces the time text.
                if (itemWrapper.getDayTimestamp() > itemWrapper.getTimestamp()) {
                    lastTimeView.setText(itemWrapper.getDateText());
                } else {
                    lastTimeView.setText(itemWrapper.getTimeText());
                }
                lastChatView.setText(TextAnalysis.replaceEmoji(summary));
            } else {
                String subtitle = itemWrapper.getSubtitle();
                if (TextUtils.isEmpty(subtitle)) {
                    // Checkable items with no subtitle show the no-message text; other items show
                    // nothing.
                    subtitle = itemWrapper.isCheckable() ? activity.getString2(R.string.no_msg_right_now) : "";
                }

                // Sort order 3 prefixes the subtitle with two spaces, an exclamation mark and two
                // spaces; highlightText with 2 and 3 colours only that mark at index 2.
                if (itemWrapper.getSortOrder() == 3 && !itemWrapper.hasSummary()) {
                    // prefix the text with a red exclamation mark
                    String text = "  !  " + subtitle;
                    lastChatView.setText(highlightText(TextAnalysis.replaceEmoji(text), 2, 3));
                } else {
                    lastChatView.setText(TextAnalysis.replaceEmoji(subtitle));
                }

                lastTimeView.setText(itemWrapper.getTimeText());
            }

            if ((cardType == 1 ||
                    cardType == 8) && itemWrapper.getReplyCount() <= 0) {
                int index = itemWrapper.getPosition();
                toppingView.setVisibility(index == 1 ? View.VISIBLE: View.GONE);
            }

            // This runs on every bind of such an item, including rebinds from dataListener. It
            // refreshes the wrapper and registers a GroupInfoProcess built from the item's note.
            if (!itemWrapper.isDeletable() && !itemWrapper.isEditable()) {
                itemWrapper.refresh();

                RecentlyAdapter.this.activity.registerProcessMessage(
                        GroupInfoProcess.createWithText(0, itemWrapper.getNote())
                );
            }
        }
    }
}
