/*
 * Shows a user's invitation code with its characters spaced apart, along with how many people were
 * invited and how many invites remain. One shared click listener copies either the bare code or a
 * share text with an invite link to the clipboard. setInviteCode and setInviteCounts must be
 * called and the view created before refreshView runs, because refreshView reads the code and
 * counts directly and writes into the views found in onCreateView. When the counts show no room
 * left, the invite button is greyed out and stops responding to clicks.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.RegisterCodeActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.env.EnvironmentChecker;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_register_invitation_code)
public class RegisterCodeView extends BaseView {

    private RegisterCodeActivity registerActivity = null;
    private TextView inviteCodeText;
    private TextView copyCodeText;
    private TextView inviteInfoText;
    private Button inviteFriendButton;
    private String inviteCode;
    private int invitedCount;
    private int inviteLimit;
    /**
     * Set to invitedCount + inviteLimit by setInviteCounts; refreshView compares invitedCount with
     * it.
     */
    private int remainingTotal;
    private ClipboardManager clipboardManager;
    /**
     * Shared by the copy text and the invite button; onClick tells them apart by comparing the
     * clicked view.
     */
    private View.OnClickListener copyClickListener;

    public RegisterCodeView setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }


    public void setInviteCounts(int invitedCount, int inviteLimit) {
        this.invitedCount = invitedCount;
        this.inviteLimit = inviteLimit;
        // Example: 2 invited with a limit of 3 gives remainingTotal 5.
        this.remainingTotal = invitedCount + inviteLimit;
    }

    public static RegisterCodeView create(BaseActivity activity) {
        RegisterCodeView view = new RegisterCodeView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Re-setting the same activity is skipped; registerActivity is cast and assigned before
        // the base call, and the clipboard manager is fetched once per distinct activity.
        if (registerActivity != activity) {
            registerActivity = (RegisterCodeActivity) activity;
            super.setActivity(activity);
            clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inviteCodeText = (TextView) rootView.findViewById(R.id.tv_invitation_code);
        inviteCodeText.getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        copyCodeText = (TextView) rootView.findViewById(R.id.tv_copy);
        inviteFriendButton = (Button) rootView.findViewById(R.id.btn_invite_friend);
        inviteInfoText = (TextView) rootView.findViewById(R.id.tv_invitation_info);

        // Must run before the two setOnClickListener calls, or both would receive null.
        initClickListener();
        copyCodeText.setOnClickListener(copyClickListener);
        inviteFriendButton.setOnClickListener(copyClickListener);
        return rootView;
    }

    private void initClickListener() {
        copyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches take the displayed text and remove the spaces refreshView
                // inserted, so "A B C" is copied as "ABC".
                if (v.equals(copyCodeText)) {
                    // 空格被忽略了
                    ClipData clip = ClipData.newPlainText(registerActivity.getString(R.string.invite_code),
                            inviteCodeText.getText().toString().replaceAll(" ", ""));
                    clipboardManager.setPrimaryClip(clip);
                    registerActivity.showToast(registerActivity.getString(R.string.invitation_code_copy_success));
                } else if (v.equals(inviteFriendButton)) {
                    String code = inviteCodeText.getText().toString().replaceAll(" ", "");
                    String inviteAddress;
                    // The share text is my_taltevan_invite_code, the code,
                    // register_and_chat_with_me, then an invite link ending in the code, with the
                    // host chosen by whether EnvironmentChecker reports a test environment.
                    if (EnvironmentChecker.isTestEnv()) {
                        inviteAddress =
                                registerActivity.getString(R.string.my_taltevan_invite_code) + code +
                                        registerActivity.getString(R.string.register_and_chat_with_me) +
                                        "http://10.161.40.60:8400/invite/" + code;
                    } else {
                        inviteAddress =
                                registerActivity.getString(R.string.my_taltevan_invite_code) + code +
                                        registerActivity.getString(R.string.register_and_chat_with_me) +
                                        "http://app.example/invite/" + code;
                    }

                    ClipData clip = ClipData.newPlainText(registerActivity.getString(R.string.invite_link), inviteAddress);
                    clipboardManager.setPrimaryClip(clip);
                    registerActivity.showToast(registerActivity.getString(R.string.invitation_url_copy_success));
                }
            }
        };
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshView() {
        StringBuilder inviteCodeBuilder = new StringBuilder();
        // inviteCode must be non-null and non-empty: every character except the last gets a
        // trailing space, and the last is read at length-1, so "ABC" shows as "A B C" while ""
        // throws.
        for (int i = 0; i < this.inviteCode.length() - 1; i++) {
            inviteCodeBuilder.append(this.inviteCode.charAt(i)).append(" ");
        }
        inviteCodeBuilder.append(this.inviteCode.charAt(inviteCode.length() - 1));
        inviteCodeText.setText(inviteCodeBuilder.toString());
        copyCodeText.getPaint().setUnderlineText(true);
        // With 2 invited and remainingTotal 5, the text shows 2 invited and 3 more allowed; an
        // inviteLimit of 0 or less makes invitedCount reach remainingTotal, so only the total is
        // shown.
        if (invitedCount < remainingTotal) {
            inviteInfoText.setText("" + "已邀请" + invitedCount +
                    "位，" + "还能邀请" + (remainingTotal - invitedCount) + "位");
        } else {
            inviteInfoText.setText("已邀请" + remainingTotal + "位");
            // The button gets white text on the gray color and is made unclickable, and this
            // branch is the only place in the view that changes those properties.
            inviteFriendButton.setTextColor(Color.WHITE);
            inviteFriendButton.setBackgroundColor(registerActivity.getColorCompat(R.color.gray));
            inviteFriendButton.setClickable(false);
        }
    }

    @Override
    public void release() {

    }
}
