/*
 * Backs a ListView of selected groups, each row showing a head image, a name and a delete control.
 * Rows are reused through the view tag, which holds a SelectGroupViewHolder, and bind records
 * which group the row currently shows. Tapping delete removes that group, every descendant and
 * every ancestor found in the same list, then asks the list to redraw. The LinkedList passed in is
 * stored as is and edited in place, so the caller sees the removals.
 */
package com.taltevan.adapter.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.viewData.SpecialViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectGroupAdapter extends BaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private LinkedList<SpecialViewData> groups = null;

    public SelectGroupAdapter(BaseActivity activity, LinkedList<SpecialViewData> groups) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectGroupViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_group_item_for_create_norgroup, null);
            holder = new SelectGroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectGroupViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(position));

        return convertView;
    }

    class SelectGroupViewHolder {
        RelativeLayout deleteView;
        ImageView headView;
        TextView nameView;
        /**
         * The click handler reads this field when the tap happens, so it always acts on the group
         * the reused row was most recently bound to.
         */
        private SpecialViewData currentGroup = null;

        SelectGroupViewHolder(View v) {
            deleteView = (RelativeLayout) v.findViewById(R.id.del);
            headView = (ImageView) v.findViewById(R.id.head);
            nameView = (TextView) v.findViewById(R.id.name);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is collapsed before anything is removed.
                    currentGroup.setExpanded(false);
                    // Removal order is children, then ancestors, then the group itself. Example: A
                    // (id 1), B (id 2, parent 1) and C (id 3, listed as B's child). Deleting B
                    // removes C first, then A, then B.
                    removeChildGroups(currentGroup);
                    removeParentGroup(currentGroup);
                    groups.remove(currentGroup);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Climbs parent ids recursively and removes the topmost ancestor first. It stops when no
         * group in the list has the parent id.
         */
        private void removeParentGroup(SpecialViewData group) {
            SpecialViewData parent = findGroupById(group.getParentId());
            if (parent != null) {
                removeParentGroup(parent);
                groups.remove(parent);

            }
        }

        /**
         * A null child list removes nothing. Child ids not present in the list are skipped, and
         * each child's own subtree is removed before the child.
         */
        private void removeChildGroups(SpecialViewData group) {
            ArrayList<Integer> childInfo = group.getChildIds();
            if (childInfo != null) {
                SpecialViewData child;
                for (Integer childId : childInfo) {
                    child = findGroupById(childId);
                    if (child != null) {
                        removeChildGroups(child);
                        groups.remove(child);
                    }

                }
            }
        }

        /**
         * Linear scan that returns the first group with a matching id, or null if none matches.
         */
        private SpecialViewData findGroupById(int groupId) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == groupId)
                    return groups.get(i);
            }
            return null;
        }


        void bind(SpecialViewData group) {
            currentGroup = group;
            ImageEngine imageEngine = activity.getMainApp().getImageEngine();
            imageEngine.displayHead(activity, headView, group);
            nameView.setText(group.getText());
        }
    }

}
