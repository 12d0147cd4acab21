/*
 * Lists the members of an IndexedMap in map order, each row showing the member's icon, name and a
 * checkbox. Whether a box is checked is worked out on every bind from whether the shared
 * selectedNames list contains the member's name, so the adapter keeps no selection of its own. A
 * tick only reports position and new state to the listener; the owner has to change selectedNames,
 * or the next rebind shows the box as the list says.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.CounterItem;

import im.taltevan.R;

import java.util.List;

/**
 * Conference participants to pick from. A member is checked when its name is in the shared list
 * of selected names; ticking a box is reported with the member's position, and the owner decides.
 */
public class SelectMemberAdapter extends BaseAdapter {

    public interface OnMemberCheckListener {
        void onMemberChecked(int position, boolean checked);
    }

    private final BaseActivity activity;
    private final IndexedMap<Integer, CounterItem> members;
    /**
     * Matching is by name, so two members with the same name are shown checked or unchecked
     * together.
     */
    private final List<String> selectedNames;
    private OnMemberCheckListener checkListener = null;

    public SelectMemberAdapter(BaseActivity activity, IndexedMap<Integer, CounterItem> members, List<String> selectedNames) {
        this.activity = activity;
        this.members = members;
        this.selectedNames = selectedNames;
    }

    public void setOnMemberCheckListener(OnMemberCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public int getCount() {
        // A null map shows an empty list; getItem has no such guard but is only asked for
        // positions below this count.
        return members == null ? 0 : members.size();
    }

    @Override
    public CounterItem getItem(int position) {
        return members.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.select_member_check_item, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.head);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        CounterItem member = getItem(position);
        member.showIcon(activity, head);
        name.setText(member.getName());
        // The listener is removed before setChecked so that setting the state of a recycled row is
        // not reported as a user tick for the member it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedNames.contains(member.getName()));
        // The new listener captures this call's position, so a recycled row reports the member it
        // shows now.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checkListener != null) {
                    checkListener.onMemberChecked(position, checked);
                }
            }
        });
        return convertView;
    }
}
