/*
 * Looks up the shown application by id in the SessionMgr verify list each time it draws or
 * answers, so it works on the list's current entry. A listener added in setActivity redraws on
 * every list change, and onShow redraws as well. The buttons call reply, which checks the network
 * and then the canReply hook before calling SessionMgr.reply; subclasses change only that hook.
 * setKeyId must be called before the view shows, or id 0 is searched.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.channel.SessionMgr;
import com.taltevan.viewData.VerifyReplyViewData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

/**
 * One friend application (or, for verify type 2, application to join a group) from the SessionMgr
 * verify list, found by its verify id: who asked and with which words. While it waits (mode 2) it can be accepted or refused; the answer goes out
 * through SessionMgr.reply and the list change redraws the state.
 */
@ViewLayoutId(R.layout.verify_detail_view)
public class VerifyFriendDetailView extends BaseView {

    /**
     * Taken from the app in setActivity; every lookup and reply goes through it.
     */
    protected SessionMgr sessionMgr = null;
    private int keyId = 0;
    private ImageView headView = null;
    private TextView nameView = null;
    private TextView contentView = null;
    private Button acceptButton = null;
    private Button refuseButton = null;

    public static VerifyFriendDetailView newInstance(BaseActivity activity) {
        VerifyFriendDetailView view = new VerifyFriendDetailView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        sessionMgr = activity.getMainApp().getSessionMgr();
        // Registered on each setActivity call under the list-change name. Each change rebinds,
        // which does nothing until the views exist.
        sessionMgr.addListener("notify_member_list", new DeviceListListener() {
            @Override
            public void onChanged(boolean changed) {
                bindItem();
            }

            @Override
            public void onItemChanged(int sectionIndex, int itemIndex, String key) {
            }
        });
    }

    /** The verify id of the application shown. */
    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        headView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        contentView = (TextView) rootView.findViewById(R.id.tv_verify_content);
        acceptButton = (Button) rootView.findViewById(R.id.btn_accept);
        refuseButton = (Button) rootView.findViewById(R.id.btn_refuse);
        acceptButton.setText(R.string.accept);
        refuseButton.setText(R.string.refuse);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 accepts and 0 refuses; the byte goes to SessionMgr.reply unchanged.
                reply((byte) 1);
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply((byte) 0);
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        bindItem();
    }

    private VerifyReplyViewData findItem() {
        // Linear scan by id: the first match wins, and null means the id is not in the list.
        for (int i = 0; i < sessionMgr.getVerifyList().getCount(); i++) {
            VerifyReplyViewData item = sessionMgr.getVerifyList().getItem(i);
            if (item != null && item.getId() == keyId) {
                return item;
            }
        }
        return null;
    }

    private void bindItem() {
        VerifyReplyViewData item = findItem();
        // Returns early before onCreateView, when no views exist yet, and when the id is not in
        // the list; either way the last drawn values stay.
        if (nameView == null || item == null) {
            return;
        }
        nameView.setText(item.getDisplayText());
        contentView.setText(item.getText());
        item.loadImage(baseActivity, headView);
        // The buttons show only in mode 2, so once the item's mode leaves 2 the next redraw hides
        // both.
        int visibility = item.getMode() == 2 ? View.VISIBLE : View.GONE;
        acceptButton.setVisibility(visibility);
        refuseButton.setVisibility(visibility);
    }

    /** Whether an answer to this item may go out; member applications check the target first. */
    protected boolean canReply(VerifyReplyViewData item) {
        // The base page allows every answer; VerifyMemberDetailView overrides this.
        return true;
    }

    private void reply(byte opCode) {
        VerifyReplyViewData item = findItem();
        if (item == null) {
            return;
        }
        // Network status 0 shows a retry toast and sends nothing; canReply is asked only when the
        // network check passes.
        if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
            baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_retry_later));
        } else if (canReply(item)) {
            sessionMgr.reply(baseActivity, item, opCode);
        }
    }
}
