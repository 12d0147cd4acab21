/*
 * Shows memos in a RecyclerView built on HeaderFooterRecyclerAdapter, taking each content row from
 * an IndexedMap by index. A row shows the snapshot text, a time or sync status line, the title, a
 * pinned icon and background, the label string and an image count. MemoConfig is kept by reference
 * and read on every bind, so a change to showLabel shows on each row's next bind.
 */
package com.taltevan.adapter.memo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.HeaderFooterRecyclerAdapter;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.Memorandum;

import im.taltevan.R;

public class MemoAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Display options read on every bind; showLabel starts as true.
     */
    public static class MemoConfig {
        public boolean showLabel = true;
    }

    private class MemoViewHolder extends RecyclerView.ViewHolder {

        private BaseActivity activity = null;
        private RelativeLayout memoRoot = null;
        private TextView contentText = null;
        private TextView timeText = null;
        private RelativeLayout labelRoot = null;
        private TextView labelText = null;
        private TextView titleText = null;

        private ImageView toppingIcon = null;

        private LinearLayout imageCountLayout = null;
        private TextView imageCountText = null;

        MemoViewHolder(
                BaseActivity activity
                , View v) {

            super(v);

            this.activity = activity;
            memoRoot = (RelativeLayout) v.findViewById(R.id.rl_memo_root);
            contentText = (TextView) v.findViewById(R.id.tv_memo_content);
            timeText = (TextView) v.findViewById(R.id.tv_memo_modify_time);
            labelText = (TextView) v.findViewById(R.id.labelTv);
            labelRoot = (RelativeLayout) v.findViewById(R.id.rl_label);
            titleText = (TextView) v.findViewById(R.id.memoTitleTv);
            toppingIcon = (ImageView) v.findViewById(R.id.toppingIv);
            imageCountLayout = (LinearLayout) v.findViewById(R.id.imageCountLl);
            imageCountText =  (TextView) v.findViewById(R.id.imageCountTv);
        }

        void bind(Memorandum memo) {

            // A null memo is only logged, and the row keeps whatever it showed before.
            if (memo == null) {
                TaltevanLog.error("CCMemorandumListAdapter, MemoIndexViewHolder, memo is null.");
            } else {

                final String memoText = memo.getSnapShots();
                contentText.setText(memoText);

                final int updateTime = memo.getUpdateTime();
                // Data state 0 shows the formatted update time in the normal color; any other
                // state shows a status text instead of a time.
                if (memo.getDataState() == 0) {
                    // The pattern prints the month and day without zero padding and the hours and
                    // minutes with two digits.
                    timeText.setText(TimeUtil.formatTime(updateTime, "yyyy-M-d HH:mm"));
                    timeText.setTextColor(activity.getResources().getColor(R.color.memo_update_time_line));
                } else {
                    // An update time of Integer.MAX_VALUE selects the saving text in the normal
                    // color. Any other value selects the waiting-to-sync text in the hint color.
                    if (updateTime == Integer.MAX_VALUE) {
                        timeText.setText(activity.getString2(R.string.saving_memo));
                        timeText.setTextColor(activity.getResources().getColor(R.color.memo_update_time_line));
                    } else {
                        timeText.setText(activity.getString2(R.string.wait_synchronous));
                        timeText.setTextColor(activity.getResources().getColor(R.color.memo_synchronous_hint));
                    }
                }

                // A null or empty title falls back to the no-title string.
                if (TextUtils.isEmpty(memo.getTitle())) {
                    titleText.setText(R.string.no_title_memo);
                } else {
                    titleText.setText(memo.getTitle());
                }

                // A topping time above 0 marks the memo as pinned: the icon shows and the
                // alternate background is used. A value of 0 or less hides the icon and uses the
                // plain background.
                toppingIcon.setVisibility(memo.getToppingTime() > 0 ? View.VISIBLE : View.GONE);

                memoRoot.setBackgroundResource(memo.getToppingTime() > 0
                        ? R.drawable.cc_layout_bg_white_2
                        : R.drawable.cc_layout_bg_white);


                final String labels = memo.getLabelListStr();
                // The label row needs both showLabel and a non-empty string. Its text is set even
                // while the row is hidden.
                labelRoot.setVisibility(config.showLabel && !TextUtils.isEmpty(labels)
                        ? View.VISIBLE : View.GONE);
                labelText.setText(labels);

                final int imageCount = memo.getImageCount();
                imageCountLayout.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
                // Appending "" turns the int into text; passing the int itself to setText would
                // make TextView treat it as a string resource id.
                imageCountText.setText(imageCount + "");
            }
        }
    }

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private IndexedMap<Integer, Memorandum> memos = null;
    private MemoConfig config = null;

    public MemoAdapter(
            BaseActivity activity
            , IndexedMap<Integer, Memorandum> memos
            , @NonNull MemoConfig config) {

        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.memos = memos;
        this.config = config;
    }

    @Override
    public int getContentCount() {
        return memos.size();
    }

    /**
     * Ids are content indexes, so they do not stay with a memo when the map changes.
     */
    @Override
    public long getContentItemId(int i) {
        return i;
    }

    @Override
    public void bindContentView(RecyclerView.ViewHolder h, int i) {

        final MemoViewHolder holder = (MemoViewHolder) h;

        final Memorandum memo = memos.valueAt(i);
        holder.bind(memo);
    }

    @Override
    public View createItemView(ViewGroup parent, int i) {

        return inflater.inflate(R.layout.memorandum_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int i) {

        return new MemoViewHolder(activity, itemView);
    }

    /**
     * Only the adapter's activity is cleared. Existing holders keep the one they got at creation,
     * and holders created after this receive null.
     */
    public void release() {

        activity = null;
    }
}
