/*
 * Shows and changes whether other users may send this user invites. The switch state comes from
 * the app's GroupPermissionManager. Toggling updates the manager and registers an InvitePmPacket
 * carrying the new setting. The manager's "switch" listener then redraws the screen. When enabled,
 * only the never-allow row and hint are shown; otherwise only the always-allow pair is shown. Both
 * rows open the same member list screen.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.InvitePmCtrlActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.channel.GroupPermissionManager;
import com.taltevan.processPM.InvitePmPacket;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

@ViewLayoutId(R.layout.activity_invite_pm_ctrl)
public class InvitePmCtrlView extends BaseView {
    private InvitePmCtrlActivity activity;
    private CommonViewRL canInvitedView;
    private CommonViewRL alwaysAllowView;
    private CommonViewRL neverAllowView;
    private TextView alwaysAllowHint;
    private TextView neverAllowHint;

    /**
     * App-wide permission state; its enabled flag drives both the switch and which list row is
     * visible.
     */
    private GroupPermissionManager settings;


    public static InvitePmCtrlView create(InvitePmCtrlActivity activity) {
        InvitePmCtrlView view = new InvitePmCtrlView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Same rule as the other views: the same activity is not rebound, and any other activity
        // must be an InvitePmCtrlActivity.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (InvitePmCtrlActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.canInvitedView = (CommonViewRL) rootView.findViewById(R.id.cvCanInvitedMe);
        this.alwaysAllowView = (CommonViewRL) rootView.findViewById(R.id.cvAlwaysAllow);
        this.neverAllowView = (CommonViewRL) rootView.findViewById(R.id.cvNeverAllow);
        this.alwaysAllowHint = (TextView) rootView.findViewById(R.id.cvAlwaysAllowHint);
        this.neverAllowHint = (TextView) rootView.findViewById(R.id.cvNeverAllowHint);

        // Only fetched here; the first redraw and the listener binding happen in onShow.
        this.settings = this.activity.getMainApp().getGroupPermissionManager();
        return rootView;
    }

    @Override
    public void onShow() {
        // The redraw and the listener binding repeat on every show, so the screen follows the
        // manager's current state.
        super.onShow();
        refreshViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cvCanInvitedMe: {
                        toggleCanInvited();
                        break;
                    }
                    // Both rows open the same member screen, which titles its list from the
                    // manager's enabled flag.
                    case R.id.cvAlwaysAllow:
                    case R.id.cvNeverAllow: {
                        ActivitySwitcher.openInvitePmMember(baseActivity);
                        break;
                    }

                    default:
                }
            }
        };
        this.canInvitedView.setOnClickListener(onClickListener);
        this.alwaysAllowView.setOnClickListener(onClickListener);
        this.neverAllowView.setOnClickListener(onClickListener);
        // 设置监听
        this.settings.addListener("switch", new DeviceListListener() {
            @Override
            public void onChanged(boolean success) {
                refreshViews();
            }

            @Override
            public void onItemChanged(int sequence, int errorCode, String errorMsg) {

            }
        });
    }

    private void toggleCanInvited() {
        // The switch is not flipped here; refreshViews redraws it from the manager. Example: an
        // unchecked switch leads to setEnabled(true) and a packet carrying 0; a checked switch
        // leads to setEnabled(false) and a packet carrying 1.
        this.settings.setEnabled(!this.canInvitedView.isChecked());
        InvitePmPacket packet = InvitePmPacket.create(1);
        packet.setInvitePmSwitch(!this.canInvitedView.isChecked() ? 0 : 1);
        // Registers the type 1 packet with the activity.
        this.activity.registerProcessMessage(packet);
    }

    /**
     * Public so callers can redraw it. The switch always mirrors settings.isEnabled() at the time
     * of the call.
     */
    public void refreshViews() {
        boolean enabled = this.settings.isEnabled();
        this.canInvitedView.setIsChecked(enabled);

        if (enabled) {
            // 如果 enabled为true, 那么只显示拒绝列表
            this.neverAllowView.setVisibility(View.VISIBLE);
            this.neverAllowHint.setVisibility(View.VISIBLE);
            this.alwaysAllowView.setVisibility(View.GONE);
            this.alwaysAllowHint.setVisibility(View.GONE);
        } else {
            // 如果 enabled为false, 那么只显示 允许白名单
            this.neverAllowView.setVisibility(View.GONE);
            this.neverAllowHint.setVisibility(View.GONE);
            this.alwaysAllowView.setVisibility(View.VISIBLE);
            this.alwaysAllowHint.setVisibility(View.VISIBLE);
        }
    }
}
