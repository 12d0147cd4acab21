/*
 * Shows phone areas in titled sections through BaseExpandableAdapter. Each group is a
 * PhoneAreaSpViewData with a title and string children, and each child string is split into an
 * area name and its number. The map passed to the constructor goes to the base class and is also
 * kept here for binding. Title rows report themselves as not expandable.
 */
package com.taltevan.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.expandable.BaseViewHolder;
import com.taltevan.adapter.expandable.ExpandableGroupHolder;
import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.PhoneAreaSpViewData;

import im.taltevan.R;

public class PhoneAreaAdapter extends BaseExpandableAdapter{

    private LayoutInflater inflater;
    /**
     * Read with get(groupPosition), so its Integer keys have to be the group positions 0..n-1.
     */
    private IndexedMap<Integer, PhoneAreaSpViewData> phoneAreas;

    public PhoneAreaAdapter(BaseActivity activity, @NonNull IndexedMap<Integer, PhoneAreaSpViewData> phoneAreas) {
        super(phoneAreas);
        this.inflater = activity.getLayoutInflater();
        this.phoneAreas = phoneAreas;
    }

    @Override
    public View createChildView(ViewGroup parent, int childType) {
        // Inflated against parent to get its layout params, but not attached to it.
        return inflater.inflate(R.layout.item_phone_area, parent, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(View childView, int childType) {
        return new PhoneAreaViewHolder(childView);
    }

    @Override
    public void onBindChildViewHolder(@NonNull BaseViewHolder baseViewHolder, int groupPosition, int childPosition, @NonNull Object payloads) {
        // The base class binds first, then the area text is set.
        super.onBindChildViewHolder(baseViewHolder, groupPosition, childPosition, payloads);
        String onePhoneArea = phoneAreas.get(groupPosition).getChildByPosition(childPosition);
        // A null or empty entry leaves the row unbound.
        if (null == onePhoneArea || "".equals(onePhoneArea)) return;
        ((PhoneAreaViewHolder) baseViewHolder).bind(onePhoneArea);
    }

    @Override
    public ExpandableGroupHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout's own layout params from the XML are not
        // applied.
        View group = inflater.inflate(R.layout.item_phone_area_sp, null);
        return new PhoneAreaTitleViewHolder(group);
    }

    @Override
    public void onBindGroupViewHolder(@NonNull ExpandableGroupHolder groupHolder, int groupPosition, @NonNull ChildPosition payloads) {
        ((PhoneAreaTitleViewHolder)groupHolder).bind(phoneAreas.get(groupPosition).getTitle());
    }

    private class PhoneAreaViewHolder extends BaseViewHolder {
        TextView areaNameView;
        TextView areaNumberView;

        PhoneAreaViewHolder(@NonNull View itemView) {
            super(itemView);
            areaNameView = (TextView) itemView.findViewById(R.id.phone_area);
            areaNumberView = (TextView) itemView.findViewById(R.id.phone_area_number);
        }

        // entries are stored as "name,number"
        void bind(String areaName) {
            // For example "Alpha,+12" shows Alpha as the name and +12 as the number; any pieces
            // after the second are not shown.
            String[] names = areaName.split(",");
            areaNameView.setText(names[0]);
            areaNumberView.setText(names[1]);
        }
    }

    private class PhoneAreaTitleViewHolder extends ExpandableGroupHolder {
        TextView titleView;

        PhoneAreaTitleViewHolder(@NonNull View groupHolderView) {
            super(groupHolderView);
            titleView = (TextView) groupHolderView.findViewById(R.id.phone_sp_title);
        }

        void bind(String title) {
            titleView.setText(title);
        }

        @Override
        public boolean isExpandable() {
            return false;
        }
    }
}
