/*
 * Lets the user write and send a request to join one group, then shows the request's outcome.
 * setGroupInfo stores the group id, name, host and avatar, and onShow later reads them to fill the
 * header and pre-fill the message, so setGroupInfo should come before onShow. A text watcher caps
 * the message at 90 characters and keeps a counter. The second menu item sends the text as a
 * sub-command 11 request. The handler registered for 11 either swaps to the completion layout and
 * changes the menu, or toasts the reply's hint.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.AddNorGroupActivity;
import com.taltevan.activity.AddNorGroupVerifyActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.HeadMenu;

import im.taltevan.R;

/**
 * Silences lint's fragment-construction check; instances are built through newInstance, which
 * passes the activity by setter rather than by constructor.
 */
@SuppressLint("ValidFragment")
public class AddNorGroupVerifyView extends BaseView
{
    /**
     * Holds the same activity that is passed to super.setActivity, cast to the concrete type so
     * activity-specific calls need no casts.
     */
    private AddNorGroupVerifyActivity activity = null;
    
    private EditText input = null;
    private ImageView groupHead = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView hostView = null;
    private TextView countView = null;
    
    /**
     * Stays -1 until setGroupInfo runs; submitApply sends nothing while it is -1 or -2.
     */
    private int gid = -1;
    private String groupName = "";
    private String hostName = "";
    
    private RelativeLayout contentLayout = null;
    private RelativeLayout applyLayout = null;
    private String avatarUrl = null;
    
    public AddNorGroupVerifyView()
    {
        setLayoutId(R.layout.add_norgroup_vertify_view);
    }
    
    public static AddNorGroupVerifyView newInstance(BaseActivity activity)
    {
        AddNorGroupVerifyView view = new AddNorGroupVerifyView();
        view.setActivity(activity);
        return view;
    }
    
    @Override
    public void setActivity(BaseActivity activity)
    {
        // The guard skips the work when the same activity is set again; the cast throws
        // ClassCastException for any other activity type.
        if (this.activity != activity)
        {
            super.setActivity(activity);
            this.activity = (AddNorGroupVerifyActivity) activity;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Every findViewById below reads the rootView returned here, so this call must come first.
        rootView = super.onCreateView(inflater, container,
                savedInstanceState);
        
        input = (EditText) rootView
                .findViewById(R.id.et_vertify_info);
        groupHead = (ImageView) rootView
                .findViewById(R.id.iv_group_head);
        groupNameView = (TextView) rootView
                .findViewById(R.id.tv_group_name);
        groupIdView = (TextView) rootView
                .findViewById(R.id.tv_group_id);
        hostView = (TextView) rootView
                .findViewById(R.id.tv_cogroup_host);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        applyLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_add_cogorup_complete);
        contentLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_mainview);
        
        // Registered only after input has been looked up, because the watcher reads input's
        // selection.
        addInputWatcher();
        return rootView;
    }
    
    /**
     * Limits the apply message to 90 characters: over the limit a toast is
     * shown and the character before the cursor is removed. Keeps the
     * character counter up to date.
     */
    private void addInputWatcher()
    {
        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Typing a 91st character at the end leaves the cursor at 91, so delete(90, 91)
                // removes just that character and the length drops back to 90.
                if (s.toString().length() > 90)
                {
                    activity.showToast(activity.getString2(R.string.max_input_90));
                    s.delete(input.getSelectionStart() - 1, input.getSelectionEnd());  
                    // Writes the trimmed text back into the field and sets the cursor again from
                    // the field's selection.
                    input.setText(s);
                    input.setSelection(input.getSelectionEnd());
                }
                // Runs on every change, so the counter reads e.g. "45/90" after 45 characters,
                // including after a trim.
                countView.setText(s.toString().length() + "/90");
            }
        });
    }
    
    private void submitApply()
    {
        if (gid == -1 || gid == -2)
            return;
        String message = input.getText().toString();
        // Sub-command 11 is the same code the handler below is registered for, so the reply lands
        // in registerHandlers.
        GroupInfoPM groupInfo = GroupInfoPM.forSubCmdType1(11);
        groupInfo.setGroupId(gid);
        // The typed message travels in the request's display-name field.
        groupInfo.setDisplayName(message);
        activity.registerProcessMessage(groupInfo);
    }
    
    public void setGroupInfo(int gid, String groupName, String hostName,
            String avatarUrl)
    {
        this.gid = gid;
        this.groupName = groupName;
        this.hostName = hostName;
        this.avatarUrl = avatarUrl;
    }
    
    private void showGroupInfo()
    {
        // Shows the id in parentheses, e.g. 1024 becomes "(1024)".
        groupIdView.setText(String.format("(%d)", gid));
        groupNameView.setText(groupName);
        hostView.setText(String.format("%s：%s",
                activity.getString2(R.string.group_host), hostName));
        
        // The rounded default group head is used as the placeholder while the avatar loads, and
        // stays if it cannot be shown.
        RoundedBitmapDrawable placeHolder = activity.getMainApp().getImageEngine()
                .toRounded(activity,
                        activity.getResources().getDrawable(R.drawable.head_norgroup), -1);
        activity.getMainApp().getImageEngine().displayUri(activity, groupHead, Uri.parse(avatarUrl), placeHolder);
        
        // Input is made focusable again only after the next layout pass, so the
        // soft keyboard does not open as soon as the view is shown.
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        UserViewData userData = activity.getMainApp().getUserViewData();
        // With no user data the pre-filled hint and nickname are skipped and the field keeps its
        // current text.
        if (userData != null)
        {
            input.setText(String.format("%s%s", activity
                    .getString2(R.string.apply_detail_hint), userData.getNickname()));
        }
        // Puts the cursor after the pre-filled text so the user appends to it.
        input.setSelection(input.getText().length());
        input.post(new Runnable()
        {
            @Override
            public void run()
            {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
            }
        });
    }
    
    @Override
    public void onShow()
    {
        // Fills the views before the base class runs its own show handling.
        showGroupInfo();
        super.onShow();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            // Also finishes the search activity on the stack, so leaving returns past the search
            // screen as well.
            case R.id.item_first:
                activity.getMainApp().getActivityStack().finishActivity(AddNorGroupActivity.class.getName());
                activity.backWithRelease();
                break;
            case R.id.item_second:
                // The keyboard is closed before the network check, so it closes even when nothing
                // is sent.
                activity.closeSoftInput(rootView);
                // A network status of 0 is treated as unusable; a toast is shown and no request is
                // sent.
                if (activity.getMainApp().getNetworkStatus().getStatus() == 0)
                {
                    activity.showToast(activity
                            .getString2(R.string.net_is_low_please_wait_and_try));
                    break;
                }
                submitApply();
                break;
            default:
                break;
        }
        // Returns true for every item, unmatched ones included.
        return true;
    }
    
    @Override
    protected void registerHandlers()
    {
        registerHandler(11,
                new MessageHandlers.MessageHandler()
                {
                    
                    @Override
                    public void handleMessage(Message msg)
                    {
                        GroupInfoPM groupInfo = GroupInfoPM.fromBundle(msg
                                .getData());
                        switch (groupInfo.getSubCMD())
                        {
                            case 11:
                                int role = groupInfo.getRole();
                                groupInfo.getGroupId();
                                String hint = groupInfo.getSearchKey();
                                // Role 0 or 2 hides the form, shows the completion layout, hides
                                // menu item 1 and shows item 0.
                                if (role == 0 || role == 2)
                                {
                                    contentLayout.setVisibility(View.GONE);
                                    applyLayout.setVisibility(View.VISIBLE);
                                    HeadMenu headMenu = activity.getHeadMenu();
                                    if (headMenu != null)
                                    {
                                        headMenu.setItemVisible(1, false);
                                        headMenu.setItemVisible(0, true);
                                    }
                                }
                                else
                                {
                                    // Other roles only toast the reply's hint, and only while this
                                    // activity is on top and the hint is non-empty.
                                    if (activity.isTopActivity()
                                            && !TextUtils.isEmpty(hint))
                                        activity.showToast(hint);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
