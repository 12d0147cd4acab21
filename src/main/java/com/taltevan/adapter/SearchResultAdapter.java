/*
 * Shows search results as an expandable list of sections, each a ChatListManager.Section with a
 * title and child items. The base expandable adapter receives the same IndexedMap. This class
 * creates the header and child holders and binds them by header position and by position within
 * the section. Headers hide themselves when their section is empty and flip an arrow icon on
 * expand; child rows show an icon and a name, and request fresh group info once per item.
 */
package com.taltevan.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.expandable.BaseViewHolder;
import com.taltevan.adapter.expandable.ExpandableGroupHolder;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.core.MainApp;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objmgr.channel.ChatListManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

public class SearchResultAdapter extends BaseExpandableAdapter {

    private LayoutInflater inflater = null;
    private BaseActivity activity = null;
    /**
     * The same map given to the base class; headers and children look their section up with
     * valueAt(headerPosition).
     */
    private IndexedMap<Integer, ChatListManager.Section> data = null;

    public class SectionHolder extends ExpandableGroupHolder {
        RelativeLayout rootLayout = null;
        TextView nameText = null;
        ImageView arrowIcon = null;

        SectionHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rl_root);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * A section with no children keeps its holder but sets the root layout to GONE, so the
         * header takes no room.
         */
        void bind(ChatListManager.Section section) {
            nameText.setText(section.getTitle());
            int size = section.getChildSize();
            rootLayout.setVisibility(size == 0 ? View.GONE:View.VISIBLE);
        }

        @Override
        public void onExpandChanged(boolean expand){
            // The arrow points up while expanded and down while collapsed; the base class is told
            // after the icon changes.
            if (expand) {
                this.arrowIcon.setImageResource(R.drawable.icon_up);
            } else {
                this.arrowIcon.setImageResource(R.drawable.icon_down);
            }
            super.onExpandChanged(expand);
        }
    }

    public class ItemHolder extends BaseViewHolder {
        ImageView headImage = null;
        TextView nameText = null;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            headImage = (ImageView)itemView.findViewById(R.id.head);
            nameText = (TextView)itemView.findViewById(R.id.name);
        }

        void bind (BaseViewData item) {

            ImageEngine imageEngine = MainApp.getInstance().getImageEngine();

            // Items whose getHeight returns -100 get the fixed search icon, centred without being
            // scaled up; other items load their own image, fitted to the view. Both branches set
            // the scale type because holders are reused across items.
            if (item.getHeight() == -100) {
                headImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
                imageEngine.displayResource(activity, headImage, R.drawable.search_icon);
            } else {
                headImage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                item.loadImage(activity, headImage);
            }

            String name = item.getText();
            nameText.setText(name);
            // markNeedsRefresh sets the flag tested here, so each enabled item sends one
            // GroupInfoProcess request however often it is rebound.
            if (!item.isDisabled() && !item.isNeedsRefresh()) {
                item.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, item.getKey()));
            }
        }
    }

    public SearchResultAdapter(BaseActivity aty,
                        @NonNull IndexedMap<Integer, ChatListManager.Section> mData){
        super(mData);
        this.activity = aty;
        this.inflater = this.activity.getLayoutInflater();
        this.data = mData;
    }

    @Override
    public void onBindGroupViewHolder(@NonNull ExpandableGroupHolder holder, int headerPosition, @NonNull ChildPosition adapter) {
        // The cast relies on createGroupViewHolder producing a SectionHolder.
        final ChatListManager.Section section = this.data.valueAt(headerPosition);
        ((SectionHolder)holder).bind(section);
    }

    @Override
    public void onBindChildViewHolder(@NonNull BaseViewHolder holder, int headerPosition, int dataPosition, @NonNull Object data) {
        // The base class binding runs before the row is filled from the section's item at
        // dataPosition; the data argument is not used here.
        super.onBindChildViewHolder(holder, headerPosition, dataPosition, data);
        final ChatListManager.Section section = this.data.valueAt(headerPosition);
        ((ItemHolder)holder).bind(section.getItem(dataPosition));
    }

    @Override
    @NonNull
    public ExpandableGroupHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header views are inflated with no parent, so the layout attributes of their XML root are
        // not applied.
        SectionHolder holder = new SectionHolder(inflater.inflate(R.layout.search_new_sp_item,null));
        return holder;
    }

    @Override
    public View createChildView(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters, but not attached to it.
        View view = inflater.inflate(R.layout.search_new_item,parent,false);
        return view;
    }

    @Override
    public BaseViewHolder createChildViewHolder(View itemView, int viewType) {
        return new ItemHolder(itemView);
    }


}
