/*
 * Binds chat rows that have no avatar. bindMsg picks a text sub-holder or a system-notice
 * sub-holder by message type and sets the text display kind. It then hides the time label and lets
 * the chosen sub-holder fill itself from the message. setItemVisible shows or collapses the whole
 * row, and the nested TimeFormatter turns a timestamp in seconds into a label relative to the
 * server's current day.
 */
package com.taltevan.widget.chatitem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

/**
 * 用于显示没有头像的消息的holder<br/>
 * 如：移动办公提醒
 */
public class NoHeaderMsgHolder extends BaseMsgHolder {

    /**
     * 容纳内容的根容器
     */
    private RelativeLayout headerLayout = null;

    private TextView timeView = null;
    /**
     * Also serves types 10 and 12, which differ from the default only in the display kind set
     * before binding.
     */
    private TextContentHolder textHolder = null;
    private SysNoticeContentHolder sysNoticeHolder = null;

    public NoHeaderMsgHolder(BaseActivity act, MsgAdapter adapter, View itemView) {
        // initViews reads rootView, activity and adapter, so it runs only after the base
        // constructor has been called.
        super(act, adapter, itemView, 3);

        initViews();
        initListeners();
    }

    private void initViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.msg_no_header);
        timeView = (TextView) rootView.findViewById(R.id.tv_msg_no_header_time);

        View textView = rootView.findViewById(R.id.msg_item_text_no_header);
        View msgNoticeView = rootView.findViewById(R.id.msg_item_sys_notice);
        View officeView = rootView.findViewById(R.id.msg_item_office_assistant);
        View officeAssistantDefineView = rootView.findViewById(R.id.msg_item_office_assistant_define);

        textHolder = new TextContentHolder(activity, adapter, textView, 3);
        sysNoticeHolder = new SysNoticeContentHolder(activity, adapter, msgNoticeView);
    }

    private void initListeners() {

    }

    @Override
    protected void bindMsg(MsgViewData msgData) {
        if (null == msgData) {
            return;
        }

        // Text is the default: type 8 switches to the notice holder, 10 and 12 keep text with
        // kinds 1 and 2, and any other type uses text with kind 0.
        MsgContentHolder subHolder = textHolder;
        int kind = 0;

        switch (msgData.getMsgType()) {
        case 8:
            subHolder = sysNoticeHolder;
            kind = 0;
            break;
        case 10:
            kind = 1;
            break;
        case 12:
            kind = 2;
            break;
        default:
            kind = 0;
            break;
        }

        // The time label is hidden for every message this holder binds.
        timeView.setVisibility(View.GONE);

        // Both sub-holders get their shown flag on each bind, so exactly one is visible whatever
        // an earlier bind left. The text kind is set even when text is hidden.
        textHolder.setShown(subHolder == textHolder);
        textHolder.setDisplayType(kind);
        sysNoticeHolder.setShown(subHolder == sysNoticeHolder);

        subHolder.bind(msgData);
    }

    /**
     * 控制整个holder是否展示出来
     *
     * @param show
     */
    @Override
    public void setItemVisible(boolean show) {
        headerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static class TimeFormatter {

        /**
         * 格式化消息所在的时间
         *
         * @param timeStamp secondsTime
         */
        public static String formatMessageTime(int timeStamp) {
            // The branches below treat index 0 as year, 1 as month, 2 as day and 3 as hour.
            // Yesterday's fields come from server seconds minus 86400.
            int[] msgTimeArray = TimeUtil.toDateFields(timeStamp);
            int[] curTimeArray = TimeUtil.toDateFields(TimeUtil.getServerSeconds());
            int[] yesterdayArray = TimeUtil.toDateFields(TimeUtil.getServerSeconds() - 24 * 60 * 60);

            // Checked first so that a day across a month or year boundary still reads as
            // yesterday: on the 1st, a message from the last day of the previous month matches
            // here.
            if (msgTimeArray[0] == yesterdayArray[0] && msgTimeArray[1] == yesterdayArray[1]
                    && msgTimeArray[2] == yesterdayArray[2]) { // 昨天的消息（含跨月、跨年）
                return TimeUtil.formatTime(timeStamp, "昨天 HH:mm");
            }

            // A different year gives the full date. The same year but another month, or a day that
            // is neither today nor the day before, gives month and day: on the 5th, a message from
            // the 3rd prints without the year.
            if (msgTimeArray[0] != curTimeArray[0]) { // 非今年的消息
                return TimeUtil.formatTime(timeStamp, "yyyy年M月d日 HH:mm");
            } else if (msgTimeArray[1] != curTimeArray[1]
                    || (msgTimeArray[2] != curTimeArray[2] && msgTimeArray[2] != curTimeArray[2] - 1)) { // 今年非今天或昨天
                return TimeUtil.formatTime(timeStamp, "M月d日 HH:mm");
            } else {
                if (msgTimeArray[2] == curTimeArray[2] - 1) { // 昨天的消息
                    return TimeUtil.formatTime(timeStamp, "昨天 HH:mm");
                } else {
                    // Only today's messages reach here, and each gets a period-of-day prefix by
                    // hour. For example, hour 14 falls in 13 to 17 and prints with the afternoon
                    // prefix.
                    if (msgTimeArray[3] >= 0 && msgTimeArray[3] < 6) { // 0点~6点之间的消息
                        return TimeUtil.formatTime(timeStamp, "凌晨HH:mm");
                    } else if (msgTimeArray[3] >= 6 && msgTimeArray[3] < 12) { // 6点~12点之间的消息
                        return TimeUtil.formatTime(timeStamp, "早上HH:mm");
                    } else if (msgTimeArray[3] >= 12 && msgTimeArray[3] < 13) { // 12点~13点之间的消息
                        return TimeUtil.formatTime(timeStamp, "中午HH:mm");
                    } else if (msgTimeArray[3] >= 13 && msgTimeArray[3] < 18) { // 13点~18点之间的消息
                        return TimeUtil.formatTime(timeStamp, "下午HH:mm");
                    } else { // 18点~24点之间的消息
                        return TimeUtil.formatTime(timeStamp, "晚上HH:mm");
                    }
                }
            }
        }
    }
}
