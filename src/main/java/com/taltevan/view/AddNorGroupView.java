/*
 * Searches for a group by number, shows what was found, and lets the user open its chat or ask to
 * join. The search button, or an initial id set before the view is created, parses the typed text
 * and sends a sub-command 13 request behind a waiting dialog. The handler for 13 drops replies
 * that do not match the typed number. On a match it stores the group's details, gid, searchState
 * and groupType, then redraws the add button and the result layouts. The add button opens the chat
 * for a pinned group, opens the verify screen for groups that need verification, or sends a
 * sub-command 11 join for open groups. The handler for 11 then opens the chat on roles 0 or 3.
 */
package com.taltevan.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AddNorGroupActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

public class AddNorGroupView extends BaseView
{
    private AddNorGroupActivity activity = null;
    private String initialGroupId = null;
    
    // gid == -2 :data not prepared;gid == -1 :data search error
    private int gid = -2;
    /**
     * -1 while there is no usable result, 0 when the found group is pinned, 1 when it is not; the
     * add button's click and title both switch on it.
     */
    private int searchState = -1;
    /**
     * Set from the reply's type: 0 gives 5 (open), 1 gives 4 (needs verification), 2 gives 3
     * (nobody may enter), anything else -1.
     */
    private int groupType = -1;
    /**
     * Records which text the waiting dialog shows, 0 for searching and 1 for applying, so the
     * dialog is not rebuilt for the same state and cancel knows what it cancels.
     */
    private int dialogState = -1;
    
    private EditText searchInput = null;
    private ImageView clearButton = null;
    private TextView searchButton = null;
    private RelativeLayout resultLayout = null;
    private ImageView groupHeadView = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView hostView = null;
    private TextView addButton = null;
    
    private RelativeLayout noResultLayout = null;
    private LoadingDialog waitDialog = null;
    
    /**
     * Details of the last found group, kept so the add button can pass them to the verify screen.
     */
    private String pendingGroupName = "";
    private String pendingHeadUrl = "";
    private String pendingHostName = "";
    
    public AddNorGroupView()
    {
        setLayoutId(R.layout.add_cogroup_layout);
    }
    
    public static AddNorGroupView newInstance(BaseActivity activity)
    {
        AddNorGroupView view = new AddNorGroupView();
        view.setActivity(activity);
        return view;
    }
    
    @Override
    public void setActivity(BaseActivity activity)
    {
        if (this.activity != activity)
        {
            super.setActivity(activity);
            this.activity = (AddNorGroupActivity) activity;
        }
    }
    
    /**
     * @param initialGroupId
     *            the initialGroupId to set
     */
    public void setInitialGroupId(String initialGroupId)
    {
        // Read only by applyInitialGroupId from onCreateView, so it has an effect only when set
        // before the view is created.
        this.initialGroupId = initialGroupId;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container,
                savedInstanceState);
        
        searchInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        
        resultLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_layout_content);
        groupHeadView = (ImageView) rootView
                .findViewById(R.id.iv_group_head);
        groupNameView = (TextView) rootView
                .findViewById(R.id.tv_group_name);
        groupIdView = (TextView) rootView
                .findViewById(R.id.tv_group_id);
        hostView = (TextView) rootView
                .findViewById(R.id.tv_cogroup_host);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        noResultLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_layout_no_result); 
             
        // Listeners are bound before applyInitialGroupId, whose setText fires the text watcher to
        // enable search and show the clear button.
        bindListeners();
        // With gid still -2 at creation, both the result and the no-result layouts start hidden.
        refreshViews();
        applyInitialGroupId();
        
        return rootView;
    }
    
    private void bindListeners()
    {
        searchInput.addTextChangedListener(new TextWatcher()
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
                updateSearchButtons();
            }
        });
        
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the field fires the watcher, which hides the clear button and disables
                // search.
                searchInput.setText("");
            }
        });
        
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the network is not usable a toast is shown and no dialog or request follows.
                if (checkNetwork(true))
                {
                    activity.closeSoftInput(searchInput);
                    toggleWaitDialog(true, 0);

                    requestSearch();
                }
            }
        });
        
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any other searchState, such as -1 before a successful search, makes the click do
                // nothing.
                switch (searchState)
                {
                    case 0:// isPinned
                           // ready to send message to the group
                        if (gid != -2 && gid != -1)
                            ActivitySwitcher
                                    .switchToChatActivity(
                                            activity,
                                            HashKeys.makeKey(1,
                                                    gid), "");
                        break;
                    case 1:// not pinned
                        if (groupType == 4)
                            ActivitySwitcher.openAddNorGroupVerify(activity, gid,
                                    pendingGroupName, pendingHostName,
                                    pendingHeadUrl);
                        else if (groupType == 5)
                        {
                            // Requires a real group id; a closed group (type 3) or unknown type
                            // falls through without action.
                            if (gid == -2 || gid == -1)
                                break;
                            if (checkNetwork(true))
                            {
                                sendJoinRequest();
                                // Redrawn before the dialog appears; the reply for 11 redraws it
                                // again.
                                updateAddButton();
                                toggleWaitDialog(true, 1);
                            }
                        }
                        break;
                }
            }
        });
    }
    
    private void applyInitialGroupId()
    {
        // Only all-digit text starts a search, so null, "" or "12a" leave the screen untouched.
        if (initialGroupId == null || initialGroupId.length() == 0
                || !initialGroupId.matches("\\d+"))
            return;
        searchInput.setText(initialGroupId);
        if (checkNetwork(true))
        {
            activity.closeSoftInput(searchInput);
            String nowGroupNum = searchInput.getText().toString();
            // Skips a search only when the text already equals the shown group; with gid at -2 or
            // -1 the text "123" always differs and the search runs.
            if (!nowGroupNum.equals("" + gid))
            {
                toggleWaitDialog(true, 0);
                requestSearch();
            }
        }
    }
    
    private void refreshViews()
    {
        updateSearchButtons();
        updateResultVisibility();
    }
    
    private void updateSearchButtons()
    {
        boolean hasText = searchInput.getText().toString().length() > 0;
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
        // text comes and goes.
        clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(hasText);
    }
    
    private void updateResultVisibility()
    {
        // The result layout shows only for a real id, the no-result layout only for -1; at -2 both
        // are hidden.
        resultLayout
                .setVisibility(gid != -2 && gid != -1 ? View.VISIBLE : View.GONE);
        noResultLayout.setVisibility(gid != -1 ? View.GONE : View.VISIBLE);
    }
    
    private void showGroupInfo(int gid, String name, String host, String head)
    {
        RoundedBitmapDrawable placeholder = activity.getMainApp().getImageEngine().toRounded(activity,
                activity.getResources().getDrawable(R.drawable.head_norgroup), -1);
        activity.getMainApp().getImageEngine().displayUri(activity, groupHeadView, Uri.parse(head), placeholder);
        groupNameView.setText(name);
        // Shows the id with two leading spaces, e.g. "  (123)".
        groupIdView.setText(String.format("  (%d)", gid));
        hostView.setText(String.format("%s:  %s",
                activity.getString2(R.string.group_host), host));
    }
    
    private void updateAddButton()
    {
        boolean buttonEnabled = true;
        CharSequence title = "";
        boolean buttonVisible = true;
        // Types -1, 4 and 5 take their title from searchState: 0 sends a message, 1 applies, and
        // -1 hides the button. Type 3 keeps the button visible but disabled, with a notice as
        // title.
        switch (groupType)
        {
            case -1:
            case 4:
            case 5:
                switch (searchState)
                {
                    case 0:
                        title = activity.getString2(R.string.send_message_to_cogroup);
                        break;
                    case 1:
                        title = activity.getString2(R.string.apply_for_cogroup);
                        break;
                    default:
                        buttonVisible = false;
                        break;
                }
                break;
            case 3:
                buttonEnabled = false;
                title = activity.getString2(R.string.group_not_allow_anyone_enter);
                break;
        }
        
        addButton.setText(title);
        addButton.setEnabled(buttonEnabled);
        
        // Gray marks the disabled state; every enabled state uses the same highlight color.
        if (!buttonEnabled)
        {
            addButton.setTextColor(activity.getColorCompat(R.color.gray));
        }
        else
        {
            addButton.setTextColor(activity.getColorCompat(R.color.work_report_select));
        }
        addButton.setVisibility(buttonVisible ? View.VISIBLE : View.INVISIBLE);
    }
    
    private boolean checkNetwork(boolean toast)
    {
        // Only a status of exactly 3 counts as a usable network; any other value fails, with a
        // toast when asked.
        boolean good = activity.getMainApp().getNetworkStatus().getStatus() == 3 ? true : false;
        if (!good && toast)
        {
            activity.showToast(activity.getString2(R.string.net_error_please_check));
        }
        return good;
    }
    
    /*
     * state 0 searching 1 applying
     */
    private void toggleWaitDialog(boolean toShow, int state)
    {
        if (toShow)
        {
            if (waitDialog == null)
            {
                waitDialog = new LoadingDialog(activity);
            }
            
            // A dialog already showing for the same state is left alone; one showing for the other
            // state is dismissed and reshown with the new text.
            if (waitDialog.isShowing())
            {
                if (dialogState == state)
                    return;
                else
                    waitDialog.dismiss();
            }
            dialogState = state;
            String text = "";
            switch (dialogState)
            {
                case 0:
                    text = activity.getString2(R.string.searching_cogroup);
                    break;
                case 1:
                    text = activity.getString2(R.string.applying_for_cogroup);
                    break;
            }
            
            waitDialog.show(text, new LoadingDialog.CancelCallback()
            {
                
                @Override
                public boolean onCancel()
                {
                    // Cancelling a search that ended in -1 resets gid to -2, which hides the
                    // no-result layout as well.
                    switch (dialogState)
                    {
                        case 0:
                            if (gid == -1)
                            {
                                gid = -2;
                                updateResultVisibility();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        else
        {
            // Hiding ignores the state argument and dismisses whatever is showing.
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
        }
    }
    
    /**
     * Text that fails to parse, e.g. "3000000000", which is beyond int range, sends no search;
     * the no-result layout is shown instead. The finally block sends only when the text parsed.
     */
    private void requestSearch()
    {
        String number = searchInput.getText().toString();
        int groupId = -1;
        boolean parsed = false;
        try
        {
            // Leading zeros are accepted, so "0123" sends a search for 123.
            groupId = Integer.parseInt(number);
            parsed = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (parsed)
            {
                GroupInfoPM groupInfo = GroupInfoPM.forSubCmdType1(13);
                groupInfo.setGroupId(groupId);
                activity.registerProcessMessage(groupInfo);
                TaltevanLog.info("AddCoGroupView, notifyBGSearch, gid=" + groupId);
            }
            else
            {
                // A failed parse closes the dialog and clears all result state, and gid -1 then
                // shows the no-result layout.
                toggleWaitDialog(false, 0);
                searchState = -1;
                groupType = -1;
                gid = -1;
                updateResultVisibility();
            }
        }
    }
    
    private void sendJoinRequest()
    {
        if (gid == -2 || gid == -1)
            return;
        // Sends only the group id, with no message text; the reply comes back through the handler
        // for 11.
        GroupInfoPM groupInfo = GroupInfoPM.forSubCmdType1(11);
        groupInfo.setGroupId(gid);
        activity.registerProcessMessage(groupInfo);
    }
    
    @Override
    public void onShow()
    {
        super.onShow();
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
                                // This local gid hides the field, so the field is reached as
                                // AddNorGroupView.this.gid below.
                                int gid = groupInfo.getGroupId();
                                String hint = groupInfo.getSearchKey();
                                // A reply for another group, or one arriving when no application
                                // is pending, changes nothing.
                                if (AddNorGroupView.this.gid == gid
                                        && searchState == 1)
                                {
                                    toggleWaitDialog(false, 1);
                                    // Roles 0 and 3 set searchState to 0 and open the chat, so the
                                    // add button then offers to send a message.
                                    if (role == 0 || role == 3)
                                    {
                                        searchState = 0;
                                        ActivitySwitcher
                                                .switchToChatActivity(
                                                        activity,
                                                        HashKeys.makeKey(
                                                                1,
                                                                AddNorGroupView.this.gid),
                                                        "");
                                    }
                                    else
                                    {
                                        // Other roles only toast the reply's hint, and only while
                                        // this activity is on top and the hint is non-empty.
                                        if (activity.isTopActivity()
                                                && !TextUtils.isEmpty(hint))
                                        {
                                            activity.showToast(hint);
                                        }
                                    }
                                    updateAddButton();
                                }
                                break;
                            case 13:
                                int result = groupInfo.getRole();// 0 means
                                                                 // search success
                                int bgGid = groupInfo.getGroupId();
                                
                                // Drops a reply whose id differs from the typed text. Leading
                                // zeros are ignored, so "123" and "0123" both match reply 123.
                                boolean equal = searchInput.getText().toString()
                                        .replaceFirst("^0+(?=\\d)", "").equals("" + bgGid);
                                if (!equal)
                                    break;
                                
                                // The dialog is closed only for a matching reply, so a stale reply
                                // leaves a newer search's dialog up.
                                toggleWaitDialog(false, 0);
                                
                                // Cleared first so a failed search leaves no state from an earlier
                                // result.
                                searchState = -1;
                                groupType = -1;
                                if (result == 0)// success
                                {
                                    boolean isPinned = groupInfo.isPinned();
                                    // The reply carries the group name in coverUrl, the head URL
                                    // in hint, the host name in avatarUrl and the group type in
                                    // sortOrder.
                                    String gName = groupInfo.getCoverUrl();
                                    String headUrl = groupInfo.getHint();
                                    String hostname = groupInfo.getAvatarUrl();
                                    int type = groupInfo.getSortOrder();
                                    
                                    pendingGroupName = gName;
                                    pendingHeadUrl = headUrl;
                                    pendingHostName = hostname;
                                    
                                    AddNorGroupView.this.gid = bgGid;
                                    searchState = isPinned ? 0 : 1;
                                    
                                    switch (type)
                                    {
                                        case 0: // group type: open, groupType=5
                                            groupType = 5;
                                            break;
                                        case 1: // group type: need verify ,groupType
                                            // =4
                                            groupType = 4;
                                            break;
                                        case 2: // group type: not allow any one to enter
                                            groupType = 3;
                                            break;
                                        default:
                                            groupType = -1;
                                            break;
                                    }
                                    // The button is redrawn after searchState and groupType are
                                    // both set, since its title and enabled state depend on both.
                                    updateAddButton();
                                    showGroupInfo(AddNorGroupView.this.gid, gName, hostname, headUrl);
                                }
                                else
                                {
                                    AddNorGroupView.this.gid = -1; // no such groups or search error
                                }
                                // Runs for success and failure alike: a found group shows the
                                // result layout, and gid -1 shows the no-result one.
                                updateResultVisibility();
                                break;
                        }
                    }
                });
    }
}
