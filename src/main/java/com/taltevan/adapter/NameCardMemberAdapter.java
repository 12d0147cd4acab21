/*
 * Shows the name cards of a NameCardMgr as a checkable list. Each row shows the card's picture,
 * its name or a loading text, and a check icon for whether the manager holds the card's key. The
 * first bind of a card that is neither marked nor disabled sends a GroupInfoPM sub-command 19
 * carrying the card's id and type. setActivity must be called before any row is built.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.GroupInfo;

import im.taltevan.R;

public class NameCardMemberAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private IndexedMap<String, GroupInfo> members = null;
    private NameCardMgr selectionSet = null;

    public NameCardMemberAdapter(NameCardMgr selectionSet) {
        this.selectionSet = selectionSet;
        // Kept by reference; list positions are indexes into this map.
        this.members = selectionSet.getNameCards();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        // getView inflates with this and bind uses the activity, so this must run before the list
        // asks for a row.
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int i) {
        return this.members.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions and shift when cards change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.get_name_card_member_item, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        holder.bind(this.members.valueAt(position));
        return convertView;
    }

    class MemberViewHolder {
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;

        MemberViewHolder(View itemView) {
            this.checkView = (ImageView) itemView.findViewById(R.id.check);
            this.headView = (ImageView) itemView.findViewById(R.id.head);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(BaseViewData memberInfo) {
            // The adapter only reads the selection; after it changes, notifyDataSetChanged redraws
            // the check icons.
            this.checkView.setImageResource(NameCardMemberAdapter.this.selectionSet.hasMember(memberInfo.getKey()) ?
                    R.drawable.photo_item_selected :
                    R.drawable.photo_item_unselected);
            memberInfo.loadImage(NameCardMemberAdapter.this.activity, this.headView);
            String nickName = memberInfo.getText();
            // A null or empty name shows the loading text.
            if (nickName == null || nickName.length() == 0) {
                this.nameView.setText(NameCardMemberAdapter.this.activity.getString2(R.string.loading));
            }
            else {
                this.nameView.setText(nickName);
            }
            // request the member info once if it is not available yet
            if (!memberInfo.isNeedsRefresh() && !memberInfo.isDisabled()) {
                // Marked before sending, so rebinding the same card does not request again while
                // the flag stays set.
                memberInfo.markNeedsRefresh();
                GroupInfoPM processMessage = GroupInfoPM.forSubCmd(19);
                processMessage.setGroupId(memberInfo.getId());
                // the card's own type (a group's: 1), which the service's group-info query takes
                processMessage.setType(memberInfo.getType());
                NameCardMemberAdapter.this.activity.registerProcessMessage(processMessage);
            }
        }
    }
}
