/*
 * Feeds a ListView of mention candidates from a MemberListManager, drawing each row through a view
 * holder kept in the row's tag. Rows are grouped by the first character of each mention name:
 * getSectionForPosition reads that character and getPositionForSection finds where a section
 * starts, so getView shows a header only on a section's first row. Binding a row may register a
 * GroupInfoProcess request for that member. A main-looper Handler later rebinds just that member's
 * visible row when scheduleScrollTo posts its key, and clear() drops the handler and every
 * reference.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltevan.activity.AtActivity;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objmgr.channel.MemberListManager;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.processPM.GroupInfoProcess;

import im.taltevan.R;

public class AtMemberAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Set through setListView; while it is null, refreshItemAt cannot find on-screen rows and does
     * nothing.
     */
    private ListView listView=null;
    private AtActivity activity=null;
    private LayoutInflater inflater=null;
    private MemberListManager memberList=null;
    /**
     * While true, bindData registers no member info requests.
     */
    private boolean searching=false;
    /**
     * Built on the activity's main looper, so refreshItemAt runs on the UI thread; null after
     * clear(), which makes scheduleScrollTo drop its message.
     */
    private Handler handler=null;
    /**
     * Only mode 2 is checked: in it the current user's own row shows the already-selected checkbox
     * instead of its selection state.
     */
    private int selectMode=0;

    /**
     * Caches a row's child views so getView looks them up once per inflated row, not on every
     * bind.
     */
    class AtMemberViewHolder {

        private TextView nameLetterView=null;
        private TextView adminView=null;
        private RelativeLayout titleLetterLayout = null;
        private TextView nameView=null;
        private ImageView checkView=null;
        private ImageView headView=null;

    	AtMemberViewHolder(View convertView) {
            nameView=(TextView)convertView.findViewById(R.id.tv_name);
            adminView=(TextView) convertView.findViewById(R.id.tv_admin);
            checkView=(ImageView) convertView.findViewById(R.id.checkbox_select_item);

            nameLetterView = (TextView)convertView.findViewById(R.id.tv_catalog);
            titleLetterLayout = (RelativeLayout)convertView.findViewById(R.id.title_letter);
            headView = (ImageView)convertView.findViewById(R.id.iv_head);
    	}

    	/**
    	 * Sets each view's visibility in both directions, because a recycled row still carries the
    	 * previous member's state.
    	 */
    	void bindData(AtMentionViewData mem) {
    		if (mem==null)
                return;


            if (mem.getId()== 5) {  // @所有人
                ImageEngine engine = activity.getMainApp().getImageEngine();
                RoundedBitmapDrawable bmp = engine.toRounded(activity,
                        ContextCompat.getDrawable(activity, R.drawable.at_all), -1);
                engine.displayDrawable(activity, headView, bmp);
                // The count leaves out this entry itself: with 6 list entries the text shows the
                // list name and 5; with only this entry it shows the plain list name.
                int memCount = memberList.getCount() - 1;
                nameView.setText(memCount > 0 ?
                        String.format(activity.getString2(R.string.at_all_n_member), memberList.getName(), memCount) :
                        memberList.getName());
            } else {
                mem.loadImage(activity, headView);
                nameView.setText(memberList.getMemberName(mem));
            }

            // The host badge takes precedence over the admin badge; list type 8 gets the channel
            // wording and any other type the group wording.
            if (mem.getId()==memberList.getHostId()) {
                adminView.setVisibility(View.VISIBLE);
                adminView.setText(memberList.getListType()==8 ?
                        activity.getString2(R.string.channel_host) :
                        activity.getString2(R.string.group_host));
                adminView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            }
            else if (mem.isAdmin()) {
                adminView.setVisibility(View.VISIBLE);
                adminView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                // An admin gets a badge only in list types 1 and 8; in any other type the badge is
                // hidden.
                switch (memberList.getListType()) {
                    case 1:
                        adminView.setText(activity.getString2(R.string.admin));
                        break;
                    case 8:
                        adminView.setText(activity.getString2(R.string.admin));
                        break;
                    default:
                        adminView.setVisibility(View.GONE);
                        break;
                }
            }
            else
                adminView.setVisibility(View.GONE);

            if (!memberList.isSelectable()) {  // 不显示复选条框
                checkView.setVisibility(View.GONE);
            } else {             // 显示复选框
                checkView.setVisibility(View.VISIBLE);
                // In mode 2 the viewing user's row always shows as already selected, whatever its
                // selected flag says.
                if (selectMode==2 && mem.getId()==activity.getMainApp().getUserViewData().getUserId())
                    checkView.setImageResource(R.drawable.item_already_select);
                else {
                    if (mem.isSelected())  // 选中
                        checkView.setImageResource(R.drawable.photo_item_selected);
                    else
                        checkView.setImageResource(R.drawable.photo_item_unselected);
                }
            }

            // 获取成员信息
            if (!searching) {  // 在搜索列表时，不获取用户信息
                // Marking before registering means later binds of the same member, as while
                // scrolling, send no second request.
                if (!mem.isDisabled() && !mem.isNeedsRefresh()) {
                    mem.markNeedsRefresh();
                    activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, mem.getKey(), true));
                }
            }
        }
    }





    public void clear() {
        if (handler!=null) {
            // Pending messages are removed first so a queued refresh cannot run after the fields
            // below are nulled.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }

        listView=null;
        activity=null;
        inflater=null;
        memberList=null;
        searching=false;
    }


    public void setListView(ListView listView) {
        this.listView=listView;
    }

    public void setSearching(boolean val) {
        searching=val;
    }

    public AtMemberAdapter(AtActivity activity, MemberListManager memberList) {
        this.activity=activity;
        this.inflater=activity.getLayoutInflater();
        this.memberList=memberList;
        // The handler reads a member key from msg.obj; an empty key or one not found in the list
        // is ignored, otherwise the row at that index is rebound.
        this.handler=new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String uuid=(String)msg.obj;
                if (!TextUtils.isEmpty(uuid)) {
                    int index=AtMemberAdapter.this.memberList.indexOf(uuid);
                    if (index>=0)
                        refreshItemAt(index);
                }
            }
        };
    }

    public int getCount() {
        return memberList.getCount();
    }

    public Object getItem(int position) {
        return memberList.getItem(position);
    }

    /**
     * Ids are plain positions, so they change whenever the list's order changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * No section objects are supplied; sections are the character codes returned by
     * getSectionForPosition.
     */
    public Object[] getSections() {
        return null;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        AtMemberViewHolder holder;
        AtMentionViewData mem=(AtMentionViewData) memberList.getItem(position);

        if (convertView==null) {
            convertView=inflater.inflate(R.layout.item_at, null);
            holder=new AtMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(AtMemberViewHolder)convertView.getTag();
        }

        // A header shows only on the first row of its section: for names Anna, Alex, Ben at
        // positions 0 to 2, positions 0 and 2 get one. Section 64 never gets a header, and the
        // header shows the row's full mention name.
        int sectionNum=getSectionForPosition(position);
        if (position==getPositionForSection(sectionNum) && 64 != sectionNum) {
            holder.titleLetterLayout.setVisibility(View.VISIBLE);
            holder.nameLetterView.setText(mem.getMentionName());
        } else {
            holder.titleLetterLayout.setVisibility(View.GONE);
        }

        holder.bindData(mem);

        return convertView;
    }


    // 刷新列表中，指定位置的项
    private void refreshItemAt(int pos) {
        if (listView!=null) {
            // The ListView holds only visible rows, so the adapter position is shifted to a child
            // index: with first visible position 10, position 13 is child 3. Off-screen positions
            // give a null child and are skipped.
            int index=pos-listView.getFirstVisiblePosition();
            View convertView=listView.getChildAt(index);
            if (convertView!=null) {
                AtMentionViewData mem=(AtMentionViewData) memberList.getItem(pos);
                AtMemberViewHolder holder=(AtMemberViewHolder)convertView.getTag();
                if (mem!=null && holder!=null)
                    holder.bindData(mem);
            }
        }
    }


    public void scheduleScrollTo(String key) {
        // 消息中携带成员的 key，由 handler 刷新对应的项
        Message msg=Message.obtain(null, 0, 0, 0, key);
        if (handler!=null) {
            handler.sendMessage(msg);
        }
    }


    @Override
    public int getSectionForPosition(int pos) {
        // The section is the raw first character of the mention name, case kept; a null item gives
        // '#'.
        AtMentionViewData item=(AtMentionViewData) memberList.getItem(pos);
        if (item==null)
            return '#';
        return item.getMentionName().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {

        // The manager's own index is asked first; the scan below runs only when it returns a
        // negative value.
        int result=memberList.indexOfSection(section);

        if (result<0) {   // 如果没找到，逐项查找
            // A missing section 64 maps to the top of the list.
            if (64==section)
                result=0;
            else if ((section>='A' && section<='Z') || '#'==section) {

                TaltevanLog.info("AtAdapter, cycle to search:"+(char)section);

                // Only uppercase letters and '#' are scanned for; each name's first character is
                // uppercased and the first match wins, so section 'B' over Anna, bob returns 1.
                int searchSize=memberList.getCount();
                int num=0;
                while (num<searchSize) {
                    AtMentionViewData item=(AtMentionViewData) memberList.getItem(num);
                    char chCh=item.getMentionName().toUpperCase().charAt(0);
                    if (chCh==section) {
                        result=num;

                        TaltevanLog.info("AtAdapter, getPositionForSection, index:"+result);

                        return result;
                    }
                    num++;
                }

                // No name starts with the section, so -1 is returned; any other section gives -1
                // too.
                result=-1;
            }
            else
                result=-1;
        }

        return result;
    }

    public void setSelectMode(int val) {
        selectMode=val;
    }
}
