/*
 * Lists the conferences kept by a ConfListManager, one row per entry in getConfs() in its stored
 * order, showing whose it is, when it started and its state. The owner's name is the localized
 * 'my' text for the current user, otherwise the cached detail's name, fetched through
 * GroupInfoProcess when empty. The start time drops the year for this year's conferences, and
 * bindStatus turns the conference type and state into a status text and color.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.CounterItem;
import com.taltevan.objmgr.channel.ConfListManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ViewDataStyle;

import im.taltevan.R;

/**
 * A conference's memberUid is compared with the current user's id, and its inviteTime is shown
 * as mm:ss.
 */
public class ConferenceAdapter extends ClickableRecyclerAdapter {
    /**
     * Source of rows; read on every count and bind, so changes there show once the adapter is
     * notified.
     */
    private ConfListManager conferences;
    private BaseActivity activity;

    public ConferenceAdapter(BaseActivity activity, ConfListManager conferences) {
        this.activity = activity;
        this.conferences = conferences;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ConferenceHolder(view);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_conference, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ConferenceHolder conHolder = (ConferenceHolder) holder;
        // valueAt(position) reads the conference by index, so positions follow the order of the
        // manager's collection.
        conHolder.bind(conferences.getConfs().valueAt(position));
    }

    @Override
    public int getItemCount() {
        return conferences.getConfs().size();
    }

    class ConferenceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView infoView;
        TextView timeView;
        TextView statusView;

        ConferenceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }

        void bind(ViewDataStyle conf) {
            // A null entry leaves the row with whatever a previous binding wrote.
            if (conf == null)
                return;
            String name;

            // A match with the logged-in user's id shows the localized 'my' text instead of a
            // looked-up name.
            if (conf.getMemberUid() == activity.getMainApp().getUserViewData().getUserId()) {
                nameView.setText(activity.getString2(R.string.my));

            } else {
                // Looked up by memberUid; an empty name triggers the request below.
                CounterItem member = conferences.getOrCreateDetail(conf.getMemberUid());
                name = member.getName();
                // A request goes out only for an empty name with nothing loaded or pending. In
                // every case the name is written, even if it is empty.
                if (TextUtils.isEmpty(name) && (!member.isDisabled() && !member.isInfoLoading())) {
                    nameView.setText(name);
                    // Marked as loading before sending so rebinding the row does not send a second
                    // request.
                    member.setInfoLoading();
                    activity.registerProcessMessage(GroupInfoProcess.createWithText(0, member.getIdString()));
                } else {
                    nameView.setText(name);
                }
            }

            String pattern;
            // Conferences from this year show month, day and time only; older ones add the year so
            // they are not mistaken for recent ones.
            if (TimeUtil.isSameYear(conf.getStartTime())) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "yyyy-MM-dd HH:mm";
            }
            String time = TimeUtil.formatTime(conf.getStartTime(), pattern);
            timeView.setText(time);

            bindStatus(conf);

        }

        private void bindStatus(ViewDataStyle conf) {
            String status = "";
            // Gray is the default color, kept for invite texts and for states without their own
            // color.
            int colorRes = R.color.text_gray;
            int type = conf.getConfType();
            int state = conf.getState();
            // Type 1 states: 1-2 show the ongoing text, 3-4 show the invite text with inviteTime as
            // mm:ss, and 5 shows no-connection. Any other state stays empty.
            if (type == 1) {
                switch (state) {
                    case 1:
                    case 2:
                        status = activity.getString2(R.string.conf_being);
                        colorRes = R.color.conf_type_speaking;
                        break;
                    case 3:
                    case 4:
                        status = activity.getString2(R.string.conf_invited_time) + " " + TimeUtil.formatTime(conf.getInviteTime(), "mm:ss");
                        break;
                    case 5:
                        status = activity.getString2(R.string.conf_no_connect);
                        colorRes = R.color.conf_type_no_connect;
                        break;
                }
            }

            // Type 2 shows the invite time only when inviteTime is positive, and no-connection
            // otherwise.
            if (type == 2) {
                if (conf.getInviteTime() > 0) {
                    status = activity.getString2(R.string.conf_invited_time) + " " + TimeUtil.formatTime(conf.getInviteTime(), "mm:ss");
                } else {
                    status = activity.getString2(R.string.conf_no_connect);
                    colorRes = R.color.conf_type_no_connect;
                }
            }

            // Any other type leaves the status empty and gray.
            statusView.setText(status);
            statusView.setTextColor(activity.getColorCompat(colorRes));
        }


    }

}
