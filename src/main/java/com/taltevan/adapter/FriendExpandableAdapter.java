/*
 * Feeds an ExpandableListView with groups and their children taken from a FriendListMgr. Groups
 * use sp rows and children use friend_item rows, and each row keeps its holder in its view tag.
 * Both holders ask the activity to process an entry's group info while the entry's refresh flag is
 * unset. A group row shows a loading text while its name is empty. Refreshes arrive as keys
 * through postMessage: the main-thread handler gets the key's position from findExpandPosition and
 * its type from HashKeys, then rebinds the matching child row if it is visible. Until attach
 * supplies the list view and offset, refreshChild does nothing.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ScreenUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.GroupViewData2;
import com.taltevan.viewData.ListOption;

import im.taltevan.R;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private FriendListMgr source = null;
    private ExpandableListView listView = null;
    private int headerOffset = 0;
    private Handler handler = null;

    public FriendExpandableAdapter(BaseActivity activity, FriendListMgr source) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.source = source;

        // Only key types 100 and 0 lead to work. For type 100, the child at im[2] in group im[0]
        // is rebound as adapter index 0. For type 0, the child at im[1] is rebound at adapter
        // index im[2], but only while the group's hidden flag is set; getGroupView sets that flag
        // when the group is expanded. A null key or a null position array is ignored.
        this.handler = new Handler(this.activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if (key == null) {
                    return;
                }
                int t = HashKeys.getType(key);
                int im[] = FriendExpandableAdapter.this.source.findExpandPosition(key);
                if (im == null) {
                    return;
                }
                if (t == 100) {
                    refreshChild(im[0], im[2], 0);
                } else if (t == 0) {
                    GroupViewData2 sp = (GroupViewData2) FriendExpandableAdapter.this.source.getGroupAt(im[0]);
                    if (sp.isHidden()) {
                        refreshChild(im[0], im[1], im[2]);
                    }
                }
            }
        };
    }

    /**
     * The offset is added to the computed child index in refreshChild, skipping that many leading
     * children of the list view.
     */
    public void attach(ExpandableListView lv, int offset) {
        listView = lv;
        headerOffset = offset;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        GroupViewData2 sp = (GroupViewData2) source.getGroupAt(groupPosition);
        return sp.getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Both child and group ids are plain positions, which matches hasStableIds returning
        // false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // A recycled row reuses the holder in its tag, and a new row gets one attached.
        // refreshChild later finds the holder through getTag.
        FriendExpandableAdapter.FriendHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.friend_item, null);
            holder = new FriendExpandableAdapter.FriendHolder(view);
            view.setTag(holder);
        } else {
            holder = (FriendExpandableAdapter.FriendHolder) view.getTag();
        }
        GroupViewData2 sp = (GroupViewData2) source.getGroupAt(groupPosition);
        ListOption opt = sp.getItemAt(childPosition);
        holder.bindData(opt);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupViewData2 sp = (GroupViewData2) source.getGroupAt(groupPosition);
        return sp.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return source.getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return source.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        FriendExpandableAdapter.GroupHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.sp, null);
            holder = new FriendExpandableAdapter.GroupHolder(view);
        } else {
            holder = (FriendExpandableAdapter.GroupHolder) view.getTag();
        }
        view.setTag(holder);
        GroupViewData2 sp = (GroupViewData2) source.getGroupAt(groupPosition);
        if (sp != null) {
            // A group whose rank is -1992 is expanded by the adapter itself and marked hidden.
            // Other groups copy isExpanded into the hidden flag, which the handler's type 0 path
            // checks.
            if (sp.getRank() == -1992) {
                ((ExpandableListView)parent).expandGroup(groupPosition);
                sp.setHidden(true);
            } else {
                sp.setHidden(isExpanded);
            }
        }
        holder.bindData(isExpanded, sp);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void postMessage(String key)
    {
        Message msg = Message.obtain(null, 0, 0, 0, key);
        // what and both args are 0; only obj carries the key for the main-thread handler.
        handler.sendMessage(msg);
    }

    private void refreshChild(int im0, int im1, int adapterIndex) {
        if (listView != null) {
            // Example: adapterIndex 7, first visible position 3 and headerOffset 1 read child 7 -
            // 3 + 1 = 5. With adapterIndex 0, as the type 100 path passes, the index is
            // non-negative only when the first visible position is 0.
            int position = adapterIndex - listView.getFirstVisiblePosition();
            if (position >= 0) {
                View view = listView.getChildAt(position + headerOffset);
                if (view != null) {
                    // The view at the computed slot may be a group row, whose tag is a
                    // GroupHolder, so the cast can throw. The catch logs the exception and leaves
                    // the row unchanged.
                    try {
                        FriendExpandableAdapter.FriendHolder holder = (FriendExpandableAdapter.FriendHolder) view.getTag();
                        GroupViewData2 sp = (GroupViewData2) source.getGroupAt(im0);
                        ListOption opt = sp.getItemAt(im1);
                        if (holder != null && opt != null) {
                            holder.bindData(opt);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    class GroupHolder {
        private RelativeLayout showLayout = null;
        private RelativeLayout dividerLayout = null;
        ImageView arrowView = null;
        TextView nameText = null;
        TextView onlineNumText = null;

        GroupHolder(View itemView) {
            showLayout = (RelativeLayout) itemView.findViewById(R.id.sp_show);
            dividerLayout = (RelativeLayout) itemView.findViewById(R.id.sp_div);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            nameText = (TextView) itemView.findViewById(R.id.name);
            onlineNumText = (TextView) itemView.findViewById(R.id.online_num);
        }

        void bindData(boolean isExpanded, GroupViewData2 sp) {
            if (sp != null) {
                // This test reads getType, while getGroupView's expand test reads getRank. Type
                // -1992 hides the show and divider layouts; all other types show both, which also
                // resets recycled rows.
                if (sp.getType() == -1992) {
                    showLayout.setVisibility(View.GONE);
                    dividerLayout.setVisibility(View.GONE);
                } else {
                    showLayout.setVisibility(View.VISIBLE);
                    dividerLayout.setVisibility(View.VISIBLE);
                }
                arrowView.setImageResource(isExpanded ? R.drawable.icon_down : R.drawable.icon_right);
                String showName = sp.getText();
                // An empty group text is replaced by the loading string.
                showName = showName.length() == 0 ? activity.getString2(R.string.loading) : showName;
                nameText.setText(showName);
                // This uses the same flag check as the child rows, so a group asks only while its
                // flag is unset. The request comes from createWithText, without the extra boolean
                // that AtListAdapter passes.
                if (!sp.isDisabled() && !sp.isNeedsRefresh()) {
                    sp.markNeedsRefresh();
                    activity.registerProcessMessage(GroupInfoProcess.createWithText(0, sp.getKey()));
                }
            }
        }
    }

    public class FriendHolder {
        private ImageView headView = null;
        private TextView nameText = null;
        private TextView officialLogo = null;
        private TextView signatureText = null;
        private View  divider = null;

        FriendHolder(View itemView) {
            headView = (ImageView) itemView.findViewById(R.id.head);
            nameText = (TextView) itemView.findViewById(R.id.name);
            officialLogo = (TextView) itemView.findViewById(R.id.tv_official_logo);
            signatureText = (TextView) itemView.findViewById(R.id.signature);
            divider = itemView.findViewById(R.id.shape_of_up_and_down);
        }

        void bindData(ListOption opt) {
            opt.loadImage(activity, headView);
            String dName = opt.getDisplayText();
            int limit = ScreenUtil.getScreenWidth();
            // When isFriend is true for getWidth, the name is capped at three fifths of the screen
            // width, so a width of 1080 gives 1080 * 3 / 5 = 648. Otherwise the cap is lifted with
            // Integer.MAX_VALUE, which undoes an earlier cap on a recycled row.
            if (activity.getMainApp().isFriend(opt.getWidth())) {
                nameText.setMaxWidth(limit * 3 / 5);
                // the logo is shown only beside a non-empty name
                if (!TextUtils.isEmpty(dName)) {
                    officialLogo.setVisibility(View.VISIBLE);
                } else {
                    officialLogo.setVisibility(View.GONE);
                }
            } else {
                nameText.setMaxWidth(Integer.MAX_VALUE);
                officialLogo.setVisibility(View.GONE);
            }
            nameText.setText(dName);

            // Only entries of type 5 show the divider. The else branch hides it again when the row
            // is reused.
            if (opt.getType() == 5) {
                divider.setVisibility(View.VISIBLE);
            }else{
                divider.setVisibility(View.GONE);
            }

            // request the item's data once
            if (!opt.isDisabled() && !opt.isNeedsRefresh()) {
                opt.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, opt.getKey()));
            }

        }
    }

}
