/*
 * Supplies list rows from a ContactList, one row per entry, each showing the entry's text and two
 * indicators. Rows are inflated with the activity's LayoutInflater, so setActivity must be called
 * before the first getView; the constructor alone leaves the inflater null. Each row keeps a
 * ChangeFriendViewHolder in its tag, and getView rebinds that holder for the requested position.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.ContactList;
import com.taltevan.viewData.GroupViewData2;

import im.taltevan.R;

public class ChangeFriendAdapter extends BaseAdapter {

  private BaseActivity activity = null;
  private LayoutInflater inflater = null;
  /**
   * Count, items and row contents all read this list directly on each call.
   */
  private ContactList dataSource = null;

  public ChangeFriendAdapter(ContactList dataSource) {
    this.dataSource = dataSource;
  }

  public void setActivity(BaseActivity activity) {
    this.activity = activity;
    this.inflater = activity.getLayoutInflater();
  }

  @Override
  public int getCount() {
    return dataSource.size();
  }

  @Override
  public Object getItem(int position) {
    return dataSource.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so ids change whenever entries move.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ChangeFriendViewHolder holder;
    // A row is inflated only when nothing is recycled; storing the holder in the tag lets reused
    // rows skip the findViewById lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.change_friend_sp_item, null);
      holder = new ChangeFriendViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ChangeFriendViewHolder) convertView.getTag();
    }

    holder.bind(dataSource.get(position));
    return convertView;
  }

  public class ChangeFriendViewHolder {
    TextView nameView = null;
    ImageView checkBox = null;
    ProgressBar sendingProgress = null;

    ChangeFriendViewHolder(View itemView) {
      this.nameView = (TextView) itemView.findViewById(R.id.tv_sp_name);
      this.checkBox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
      this.sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
    }

    /**
     * Each visibility is set in both branches because a recycled row still carries the previous
     * entry's state.
     */
    void bind(GroupViewData2 data) {
      String text = data.getText();
      nameView.setText(text);
      // The checkbox image follows isLoading and the progress bar follows isSelected.
      if(data.isLoading()) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
      if (data.isSelected()) {
        sendingProgress.setVisibility(View.VISIBLE);
      } else {
        sendingProgress.setVisibility(View.GONE);
      }
    }
  }
}
