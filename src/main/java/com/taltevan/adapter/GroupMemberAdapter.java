/*
 * Shows up to six member avatars of a MemberListManager, reusing rows through a holder kept in the
 * view tag. setActivity must be called before rows are built, since the inflater and the activity
 * used for images and requests are only set there. Entries show an avatar, the current user's own
 * for their entry, and request fresh member info once per member through GroupInfoProcess.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.MemberListManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

public class GroupMemberAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private MemberListManager group = null;
	
	public GroupMemberAdapter(MemberListManager group) {
		this.group = group;
	}
	
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		if (this.group == null)
			return 0;
		// at most six heads are shown
		int gCount = this.group.getCount();
		// Example: 10 members give 6 rows, 4 members give 4.
		return gCount > 6 ? 6 : gCount;
	}

	@Override
	public Object getItem(int position) {
		return this.group.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class GroupMemberHolder {
		ImageView headView = null;
		
		GroupMemberHolder(View view) {
			this.headView =  (ImageView)view.findViewById(R.id.iv_head);
		}
		
		void bind(ImageViewData member) {
			// in a list of type 1 the entry with id -1 is the add button
			if (group.getListType() == 1
					&& member.getId() == -1) {
				headView.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_memeber));
				
				// Returning early skips the avatar load and the info request for the add entry.
				return;
			}

			UserViewData user = activity.getMainApp().getUserViewData();
			// The user may be null; then the member's own image is used.
			if (user != null && member.getId() == user.getUserId())
				user.loadImage(activity, this.headView);
			else
				member.loadImage(activity, this.headView);
			
			
			if (!member.isDisabled() && !member.isNeedsRefresh()) {
				// Marked first so later binds of the same member do not send the request again.
				member.markNeedsRefresh();
				String idStr = member.getKey();
				activity.registerProcessMessage(GroupInfoProcess.createWithText(0, idStr));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.normal_group_info_member_item, null);
			holder = new GroupMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupMemberHolder) convertView.getTag();
		}
		holder.bind(this.group.getItem(position));
		return convertView;
	}
}
