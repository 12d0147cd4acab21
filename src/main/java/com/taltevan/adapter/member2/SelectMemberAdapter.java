/*
 * Lists the entries of one member type from SelectMemberFG in a RecyclerView. Each row shows an
 * avatar, a name and a selection mark that depends on single or multi select mode. The type is the
 * groupIndex field, which every count, lookup and search uses. search posts the keyword to a
 * main-looper handler; the handler finds the keyword's index in that type's map and rebinds the
 * row there if it is attached. createItemView captures the RecyclerView and its
 * LinearLayoutManager the first time a row is made. release drops every reference and any pending
 * search message.
 */
package com.taltevan.adapter.member2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

public class SelectMemberAdapter extends ClickableRecyclerAdapter {

    class SelectMemberViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText = null;
        private ImageView checkBox = null;
        private TextView addText = null;

        private ImageView inIcon = null;
        private ImageView headIcon = null;

        SelectMemberViewHolder(View convertView){
            super(convertView);

            nameText = (TextView) convertView.findViewById(R.id.name);
            checkBox = (ImageView) convertView.findViewById(R.id.checkbox_select_item);
            addText = (TextView) convertView.findViewById(R.id.is_add);

            inIcon = (ImageView) convertView.findViewById(R.id.is_in_iv);
            headIcon = (ImageView) convertView.findViewById(R.id.head);
        }

        void bind(BaseViewData viewData) {

            // Returns early after release, when activity is null.
            if (activity == null || viewData == null) {
                return;
            }

            viewData.loadImage(activity, headIcon);
            nameText.setText(viewData.getText());

            final String value = viewData.getKey();

            // Single select shows only a tick icon for the selected key. Multi select uses the
            // checkbox, and shows preselected keys as unavailable with an explanatory text.
            if (memberFG.isSingleSelect()) {

                checkBox.setVisibility(View.GONE);

                if (memberFG.isSelected(value)) {
                    inIcon.setVisibility(View.VISIBLE);

                    inIcon.setImageResource(R.drawable.selected);
                } else {
                    inIcon.setVisibility(View.GONE);
                }
            } else {
                //在群组中
                addText.setVisibility(View.GONE);
                // Preselected takes precedence over selected. The added text is hidden just before
                // this, so a recycled row never keeps it.
                if (memberFG.isPreselected(value)) {

                    checkBox.setImageResource(R.drawable.bg_unable_select);
                    addText.setVisibility(View.VISIBLE);
                    addText.setText(memberFG.getUnableSelectedStringRes());
                } else if (memberFG.isSelected(value)) {

                    checkBox.setImageResource(R.drawable.bg_selected);
                } else {

                    checkBox.setImageResource(R.drawable.bg_unselect);
                }
            }
            // Fresh info for a key is requested only while it is enabled and unmarked. Marking it
            // before registering stops a quick rebind from requesting again.
            if (!viewData.isDisabled() && !viewData.isNeedsRefresh()) {
                viewData.markNeedsRefresh();
                activity.registerProcessMessage(
                        GroupInfoProcess.createWithTextFlag(
                                0, value, true));
            }
        }
    }

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private Handler searchHandler = null;
    private SelectMemberFG memberFG = null;
    /**
     * Type index passed to every memberFG lookup; it is 4 from construction and reset to 0 by
     * release.
     */
    private int groupIndex = 4;

    public SelectMemberAdapter(
            BaseActivity activity
            , SelectMemberFG memberFG) {

        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.memberFG = memberFG;

        // Runs on the main looper, so the lookup and rebind happen on the UI thread whichever
        // thread calls search.
        searchHandler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                String keyword = (String) msg.obj;
                if (!TextUtils.isEmpty(keyword)) {
                    // indexOfKey gives the keyword's row position in this type's map. A negative
                    // result, or one not below getItemCount, is ignored. For example, a keyword at
                    // index 7 in a list of 20 rows rebinds row 7.
                    int position = SelectMemberAdapter.this.memberFG.getTypeMap(groupIndex).indexOfKey(keyword);
                    if (position >= 0 && position < getItemCount()) {
                        scrollToPosition(position);
                    }
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int i) {

        // The parent is cast to RecyclerView, and its layout manager must be a LinearLayoutManager
        // or the cast throws. Both are captured only on the first call.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) parent;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        // Inflated without a parent, so the row root's layout_ attributes are not applied.
        return inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
    }

    @Override
    public int getItemCount() {
        return memberFG.getTypeCount(groupIndex);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int i) {
        return new SelectMemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {

        super.onBindViewHolder(h, i);

        SelectMemberViewHolder holder = (SelectMemberViewHolder) h;

        BaseViewData viewData = memberFG.getViewData(groupIndex, i);
        holder.bind(viewData);
    }

    public void search(String keyword) {
        if (searchHandler != null) {
            // obtain(null, 0, 0, 0, keyword) leaves the target unset; sendMessage on searchHandler
            // sets it. The keyword travels in obj.
            Message msg = Message.obtain(null, 0, 0, 0, keyword);
            searchHandler.sendMessage(msg);
        }
    }

    // Rebinds the row at the given position if it is currently attached.
    private void scrollToPosition(int position) {

        // Nothing happens before the first row has been created, since recyclerView is only set in
        // createItemView.
        if (recyclerView != null) {

            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();

            // Offset of the row among the attached children, counted from the first visible position.
            // Negative offsets are skipped.
            int index = position - firstVisibleIndex;

            // For instance, with first visible position 10, position 12 maps to child 2, while
            // position 8 gives -2 and is skipped.
            if (index >= 0) {

                View itemView = recyclerView.getChildAt(index);

                // getChildAt returns null when the offset is past the attached children, such as a
                // target below the visible rows.
                if (itemView != null) {

                    SelectMemberViewHolder memberViewHolder = (SelectMemberViewHolder)recyclerView.getChildViewHolder(itemView);

                    final BaseViewData viewData = memberFG.getViewData(groupIndex, position);

                    if (null != memberViewHolder) {
                        memberViewHolder.bind(viewData);
                    }
                }
            }
        }
    }

    public void release() {

        if (searchHandler != null) {
            // Removing queued messages keeps a pending search from running after the fields below
            // are cleared.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }
        activity = null;
        inflater = null;
        recyclerView = null;
        groupIndex = 0;
        memberFG = null;
        layoutManager = null;
    }

}
