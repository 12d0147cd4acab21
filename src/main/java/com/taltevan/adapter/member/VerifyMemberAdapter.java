/*
 * Lists verification requests held in the session manager's verify list, reading the count and
 * items from it on every call. Each row shows a name, the request text and an action button whose
 * label and enabled state depend on the reply's mode code. Taps are forwarded to
 * OnVerifyActionListener with opcode 1 for the action button and 0 for the negative button.
 */
package com.taltevan.adapter.member;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.SessionMgr;
import com.taltevan.viewData.VerifyReplyViewData;

import im.taltevan.R;

public class VerifyMemberAdapter extends BaseAdapter {
    private BaseActivity activity;
    private SessionMgr memberList;
    private OnVerifyActionListener listener;

    /**
     * 1：验证内容前加上发送者；0：待处理的请求显示拒绝按钮
     */
    private int mode = 0;


    public VerifyMemberAdapter(BaseActivity activity, OnVerifyActionListener listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        // Taken once here; each later count or item read goes through getVerifyList.
        memberList =this.activity.getMainApp().getSessionMgr();
    }

    @Override
    public int getCount() {
        return memberList.getVerifyList().getCount();
    }

    @Override
    public Object getItem(int position) {
        return memberList.getVerifyList().getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerifyViewHolder holder = null;
        if (convertView != null) {
            holder = (VerifyViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.verify_member_item, null);
            holder = new VerifyViewHolder(convertView);
            convertView.setTag(holder);
        }
        // getItem returns Object, so the cast relies on the verify list holding
        // VerifyReplyViewData.
        holder.bind((VerifyReplyViewData) getItem(position));

        return convertView;
    }


    class VerifyViewHolder {
        private TextView nameView;
        private TextView infoView;
        private TextView actionView;
        private TextView negativeView;
        private ImageView headView;
        /**
         * Captured when the holder is built, before any bind can turn the text red. This lets each
         * bind restore the original colors on a reused row.
         */
        private ColorStateList actionDefaultColors;

        VerifyViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.name);
            infoView = (TextView) v.findViewById(R.id.verify_info);
            actionView = (TextView) v.findViewById(R.id.btn_operation);
            actionDefaultColors = actionView.getTextColors();
            negativeView = (TextView) v.findViewById(R.id.btn_operation_negative);
            headView = (ImageView) v.findViewById(R.id.iv_head);
        }

        void bind(final VerifyReplyViewData reply) {
            // A null reply leaves the row untouched, including its old listeners.
            if (reply != null) {
                nameView.setText(reply.getDisplayText());

                String content = reply.getText();
                if (mode == 1) {
                    String prifix;
                    // The prefix is the "my" string when the current user sent the request, and
                    // the reply's display text otherwise. Empty content becomes the no_have
                    // string. Example: display text X with empty content gives "X：" followed by
                    // that string.
                    if (reply.getSenderId() == activity.getMainApp().getHistoryUser().getUserId()) {
                        prifix = activity.getString2(R.string.my) + "：";
                    } else {
                        prifix = reply.getDisplayText() + "：";
                    }
                    if (TextUtils.isEmpty(content)) {
                        content = activity.getString2(R.string.no_have);
                    }
                    content = prifix + content;
                }
                infoView.setText(content);

                // The negative button and text color are reset before the switch because rows are
                // reused. Only mode 2 in adapter mode 0 shows the negative button again.
                negativeView.setVisibility(View.GONE);
                actionView.setTextColor(actionDefaultColors);
                // Any mode code outside 0 to 5 matches no case, so the button keeps the enabled
                // state and text from the row's previous bind.
                switch (reply.getMode()) {
                    case 0:
                        actionView.setEnabled(false);
                        actionView.setText(activity.getString2(R.string.already_add));
                        break;
                    case 1:
                        actionView.setEnabled(false);
                        // The refusal is shown in red only when the current user is the target.
                        if (reply.getTargetId() == activity.getMainApp().getHistoryUser().getUserId()) {
                            actionView.setText(activity.getString2(R.string.refused_by_other));
                            actionView.setTextColor(Color.RED);
                        } else {
                            actionView.setText(activity.getString2(R.string.refused));
                        }
                        break;
                    case 2:
                        actionView.setEnabled(true);
                        actionView.setText(activity.getString2(R.string.accept));
                        if (mode == 0) {
                            negativeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        actionView.setEnabled(false);
                        actionView.setText(activity.getString2(R.string.invalid));
                        break;
                    case 4:
                        actionView.setEnabled(false);
                        actionView.setText(activity.getString2(R.string.refused));
                        break;
                    case 5:
                        actionView.setEnabled(false);
                        actionView.setText(activity.getString2(R.string.wait_confirm));
                        break;
                }
                reply.loadImage(activity, headView);

                // New listeners are set on every bind, replacing the old ones, so a tap reports
                // the reply currently bound to the row.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onVerifyAction(reply, (byte) 1);
                    }
                });

                negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onVerifyAction(reply, (byte) 0);
                    }
                });
            }
        }
    }

    /**
     * opCode is 1 for the action button and 0 for the negative button.
     */
    public interface OnVerifyActionListener {
        void onVerifyAction(VerifyReplyViewData replyViewData, byte opCode);
    }
}
