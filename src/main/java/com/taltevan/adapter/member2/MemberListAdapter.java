/*
 * Lists the members of one item type held by a SelectMemberFG, reading count and rows from it on
 * every call. Each row's Holder is kept as the view's tag and draws the selection state from the
 * SelectMemberFG: single-select shows a selected mark, multi-select a checkbox image that is shown
 * disabled, with a note, for preselected members. search posts the key to a main-looper Handler,
 * which looks the member up in the type map and rebinds only its on-screen row. release drops the
 * handler, list and references, after which the list is empty and binding stops.
 */
package com.taltevan.adapter.member2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

/**
 * ListView counterpart of SelectMemberAdapter: the members of one item type of a SelectMemberFG,
 * with their selection state. search(key) rebinds the row of that member when it is on screen.
 */
public class MemberListAdapter extends BaseAdapter {

    private BaseActivity activity;
    private SelectMemberFG memberFG;
    private final int itemType;
    /**
     * The Handler runs on the main looper, so search can be called from any thread while rebinding
     * happens on the UI thread.
     */
    private Handler searchHandler;
    /**
     * Stays null until the first getView with a ListView parent; searches before that do nothing.
     */
    private ListView listView = null;

    public MemberListAdapter(BaseActivity activity, int itemType, SelectMemberFG memberFG) {
        this.activity = activity;
        this.itemType = itemType;
        this.memberFG = memberFG;
        this.searchHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if (!TextUtils.isEmpty(key) && MemberListAdapter.this.memberFG != null && listView != null) {
                    int position = MemberListAdapter.this.memberFG.getTypeMap(MemberListAdapter.this.itemType).indexOfKey(key);
                    // Example: member at position 12, first visible position 10 and 1 header view
                    // gives child index 3 of the list.
                    int offset = position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
                    // A key that is not found gives a negative position, and an index past the
                    // visible rows makes getChildAt return null; either way no row is rebound.
                    View row = position >= 0 ? listView.getChildAt(offset) : null;
                    // Rows whose tag is not a Holder, such as views not made by getView, are
                    // skipped.
                    if (row != null && row.getTag() instanceof Holder) {
                        ((Holder) row.getTag()).bind(getItem(position));
                    }
                }
            }
        };
    }

    @Override
    public int getCount() {
        return memberFG == null ? 0 : memberFG.getTypeCount(itemType);
    }

    @Override
    public BaseViewData getItem(int position) {
        return memberFG == null ? null : memberFG.getViewData(itemType, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof ListView) {
            // The list is captured here because the search handler needs it, and getView is where
            // the adapter first sees it.
            listView = (ListView) parent;
        }
        Holder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.disgroup_friend_in_sp_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public void search(String key) {
        if (searchHandler != null) {
            // The handler reads only the message's obj field, which carries the key.
            searchHandler.sendMessage(Message.obtain(null, 0, 0, 0, key));
        }
    }

    public void release() {
        if (searchHandler != null) {
            // Pending searches are removed so none runs after the fields below are cleared.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }
        listView = null;
        memberFG = null;
        activity = null;
    }

    private class Holder {
        final ImageView headIcon;
        final TextView nameText;
        final ImageView checkBox;
        final TextView addText;
        final ImageView inIcon;

        Holder(View view) {
            headIcon = (ImageView) view.findViewById(R.id.head);
            nameText = (TextView) view.findViewById(R.id.name);
            checkBox = (ImageView) view.findViewById(R.id.checkbox_select_item);
            addText = (TextView) view.findViewById(R.id.is_add);
            inIcon = (ImageView) view.findViewById(R.id.is_in_iv);
        }

        void bind(BaseViewData data) {
            // Stops binding after release or when a row has no data.
            if (activity == null || memberFG == null || data == null) {
                return;
            }
            data.loadImage(activity, headIcon);
            nameText.setText(data.getText());
            String key = data.getKey();
            // The note is hidden first so a recycled row that showed a preselected member does not
            // keep it.
            addText.setVisibility(View.GONE);
            if (memberFG.isSingleSelect()) {
                checkBox.setVisibility(View.GONE);
                inIcon.setVisibility(memberFG.isSelected(key) ? View.VISIBLE : View.GONE);
                inIcon.setImageResource(R.drawable.selected);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                inIcon.setVisibility(View.GONE);
                if (memberFG.isPreselected(key)) {
                    checkBox.setImageResource(R.drawable.bg_unable_select);
                    addText.setVisibility(View.VISIBLE);
                    addText.setText(memberFG.getUnableSelectedStringRes());
                } else {
                    checkBox.setImageResource(memberFG.isSelected(key) ? R.drawable.bg_selected : R.drawable.bg_unselect);
                }
            }
            // the member's details are asked for once; a disabled (loaded) one needs none
            if (!data.isDisabled() && !data.isNeedsRefresh()) {
                // Marking first makes the condition false on the next bind of the same data
                // object, so scrolling back does not send the request again.
                data.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, key, true));
            }
        }
    }
}
