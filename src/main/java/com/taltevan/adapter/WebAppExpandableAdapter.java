package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.DepartmentMgr;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.StickerViewData;
import com.taltevan.viewData.ViewDataRegistry;

import im.taltevan.R;

import java.lang.ref.WeakReference;

/**
 * Expandable list of web apps. groups is taken from dataSource once at construction, and all
 * groups are expanded again after every notifyDataSetChanged.
 */
public class WebAppExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the adapter weakly so queued messages do not keep it alive. Once it is collected, any
     * remaining messages are dropped.
     */
    static class WebAppHandler extends Handler {
        private WeakReference<WebAppExpandableAdapter> adapter;

        WebAppHandler(WebAppExpandableAdapter adapter) {
            this.adapter = new WeakReference<WebAppExpandableAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebAppExpandableAdapter adapter = this.adapter.get();
            if (adapter != null) {
                // obj is the key posted by locateAndUpdate. locate yields group index, child index
                // and list position, or null when the key is not found.
                String key = (String) msg.obj;
                int[] index = adapter.dataSource.locate(key);
                if (index != null) {
                    adapter.updateChildView(index[0], index[1], index[2]);
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }
    private BaseActivity activity;
    private LayoutInflater inflater;
    private IndexedMap<Integer, ViewDataRegistry> groups;
    private DepartmentMgr dataSource;
    private ExpandableListView listView = null;
    private WebAppHandler handler;


    public class WebAppViewHolder {
        private View divider;
        private ImageView headImage;
        private RelativeLayout newMsgLayout;
        private TextView nameView;
        private ImageView iconView;
        private TextView unreadView;

        WebAppViewHolder(View itemView) {
            this.divider = itemView.findViewById(R.id.line);
            this.headImage = (ImageView)itemView.findViewById(R.id.headIv);
            this.newMsgLayout = (RelativeLayout)itemView.findViewById(R.id.newMsgRl);
            this.nameView = (TextView)itemView.findViewById(R.id.tv_web_app_item);
            this.iconView = (ImageView)itemView.findViewById(R.id.iv_web_app_item);
            this.unreadView = (TextView)itemView.findViewById(R.id.total_not_read_num);
        }

        void setDividerVisible(boolean show) {
            this.divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        void bind(StickerViewData data) {
            // load icon image
            data.loadImage(activity, iconView);

            // load headImage/new message
            if (data.getDuration() > 0 && data.getFrameCount() == 0) {
                newMsgLayout.setVisibility(View.VISIBLE);

                ListOption listOptions = new ListOption(data.getFrameIndex());
                listOptions.setSubtitle(data.getExtraUrl());
                listOptions.setText(data.getThumbnailName());
                listOptions.setTitle(data.getImageUrl());
                listOptions.loadImage(activity, headImage);
            } else {
                newMsgLayout.setVisibility(View.GONE);
            }

            // update UI
            String text = data.getText();
            // text must be non-null. Empty text leaves the name view unchanged and clears the
            // disabled flag, which lets the request below be sent.
            if (text.equals("")) {
                data.setDisabled(false);
            } else {
                nameView.setText(text);
            }
            int frameCount = data.getFrameCount();
            if (frameCount > 0) {
                unreadView.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99+" at text size 10 instead of 12.
                String countStr = frameCount > 99 ? "99+" : String.valueOf(frameCount);
                unreadView.setTextSize(frameCount > 99 ? 10 : 12);
                unreadView.setText(countStr);
            } else {
                unreadView.setVisibility(View.GONE);
            }

            // The request is sent once, then markNeedsRefresh blocks repeats until that flag is
            // cleared; disabled items send nothing.
            if (!data.isDisabled() && !data.isNeedsRefresh()) {
                data.markNeedsRefresh();
                String note = data.getKey();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, note));
            }
        }
    }

    public WebAppExpandableAdapter(BaseActivity activity, DepartmentMgr dataSource) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.dataSource = dataSource;
        this.groups = dataSource.getGroups();
        handler = new WebAppHandler(this);
    }

    /**
     * Updates only a visible row. tag is a list position, turned into a child index of the list
     * view. For example, tag 12, first visible 10 and one header view give child 3. Rows off
     * screen are skipped and get bound when they scroll in.
     */
    private void updateChildView(int groupPos, int childPos, int tag) {
        if (listView == null) return;
        int pos = tag - listView.getFirstVisiblePosition();
        if (pos < 0) return;
        View view = listView.getChildAt(pos + listView.getHeaderViewsCount());
        if (view != null) {
            // Any exception from the cast or the lookup is printed, and that update is dropped.
            try {
                WebAppViewHolder holder = (WebAppViewHolder)view.getTag();
                StickerViewData childData = groups.get(groupPos).getViewDataAt(childPos);
                if (holder != null && childData != null) {
                    holder.bind(childData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListView(ExpandableListView aListView) {
        this.listView = aListView;
    }

    private void expandAllGroups() {
        if (listView != null) {
            for (int i = 0; i < groups.size(); ++i) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Re-expands every group after each change, so groups cannot stay collapsed across updates.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * Posts to the handler, so the update runs on the looper of the thread that built the adapter
     * and after any messages already queued.
     */
    public void locateAndUpdate(String note) {
        Message msg = Message.obtain(null, 0, 0, 0, note);
        handler.sendMessage(msg);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getViewDataAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        WebAppViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.web_app_item, null);
            holder = new WebAppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WebAppViewHolder)convertView.getTag();
        }

        // A missing group or child is logged, and the recycled view is returned without rebinding.
        if (groups == null || groups.get(groupPosition) == null || groups.get(groupPosition).getViewDataAt(childPosition) == null) {
            TaltevanLog.debug("dev: CCWebAppAdapter getChildView " +
                (groups == null ? "m_list null" : (groups.get(groupPosition) == null ? "group null" : "child null")));
        } else {
            // 数据绑定
            holder.bind(groups.get(groupPosition).getViewDataAt(childPosition));
            // The divider is hidden under the last child of each group.
            holder.setDividerVisible(childPosition != groups.get(groupPosition).getCount() - 1);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are a fixed layout with no data bound.
        convertView = convertView != null ? convertView : inflater.inflate(R.layout.app_sp_item, null);

        return convertView;
    }

}
