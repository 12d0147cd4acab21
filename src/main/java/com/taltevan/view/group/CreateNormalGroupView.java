/*
 * Lets the user name a new normal group, pick its join-verification mode, openness and auto-added
 * members, then sends a create request and handles the server's reply. onResume copies the chosen
 * members from user settings into selectedList, which feeds the list adapter, and into
 * selectedIds, which goes out with the request. Tapping the first header item checks the network
 * and the name, generates a text avatar, calls NormalGroupManager.sendGroupRequest and shows a
 * waiting dialog. The handler for command 23, sub-command 1, hides that dialog and on success
 * navigates away and calls release, which clears both lists and their copies in user settings.
 * groupMode is set through setGroupMode and is 0 by default; it chooses the success message and
 * the next screen.
 */
package com.taltevan.view.group;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.CreateNormalGroupActivity;
import com.taltevan.adapter.group.SelectGroupAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.NormalGroupManager;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.SpecialViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.ListViewForSv;
import com.taltevan.widget.checkbox.ItemSelectedImageCheckBox;
import com.taltevan.widget.menu.optionmenu.JoinModeOptionMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The layout to inflate is declared by the ViewLayoutId annotation, and every clickable form row
 * reports to the single onClick below.
 */
@ViewLayoutId(R.layout.create_normal_group_layout)
public class CreateNormalGroupView extends BaseView implements View.OnClickListener {

    private CreateNormalGroupActivity activity = null;
    private LoadingDialog waitingDialog = null;
    /**
     * Join mode sent with the request; setJoinModeHint shows 0 as allow anyone, 1 as ID
     * verification needed, 2 as not allow anyone, so the default 1 means verification.
     */
    private int joinMode = 1;
    /**
     * Openness sent with the request: 3 is open to outside and 2 is not open, as setOpenProperty
     * assigns them from picker indices 0 and 1.
     */
    private int openMode = 3;
    private EditText groupNameEdit = null;
    private ImageButton clearButton = null;
    private RelativeLayout joinCheckRl = null;
    private RelativeLayout belongRl = null;
    private RelativeLayout openPropertyRl = null;
    private TextView openPropertyTv = null;
    private TextView identifyTypeTv = null;
    private TextView groupBelongTv = null;
    private RelativeLayout autoAddRl = null;
    private RelativeLayout selectedItemRl = null;
    private ItemSelectedImageCheckBox autoAddCheckBox = null;
    private SelectGroupAdapter selectedAdapter = null;
    private TextView bottomHint = null;

    /**
     * Shared with selectedAdapter, so refilling this same list and calling notifyDataSetChanged
     * updates the display; release sets it to null, after which the create menu item does nothing.
     */
    private LinkedList<SpecialViewData> selectedList = new LinkedList<SpecialViewData>();
    /**
     * Member ids passed to sendGroupRequest; refilled from user settings in onResume and nulled by
     * release.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    /**
     * 0 by default; when 0 a successful reply shows the add-member message and opens the group
     * info screen, any other value shows the relate message and opens the channel manager, and the
     * join-mode menu gets show = true only for 0.
     */
    private int groupMode;

    /**
     * setActivity runs here, so the adapter exists before onCreateView attaches it to the list.
     */
    public static CreateNormalGroupView newInstance(BaseActivity activity) {
        CreateNormalGroupView view = new CreateNormalGroupView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        (this).activity = (CreateNormalGroupActivity) activity;
        selectedAdapter = new SelectGroupAdapter((this).activity, selectedList);
        super.setActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates rootView, which every lookup below depends on.
        super.onCreateView(inflater, container, savedInstanceState);

        bottomHint = (TextView) rootView.findViewById(R.id.bottom_hint);
        clearButton = (ImageButton) rootView.findViewById(R.id.ib_delete);
        openPropertyTv = (TextView) rootView.findViewById(R.id.openPropertyTv);
        identifyTypeTv = (TextView) rootView.findViewById(R.id.tv_identify_type);
        groupBelongTv = (TextView) rootView.findViewById(R.id.tv_group_belong);
        autoAddRl = (RelativeLayout) rootView.findViewById(R.id.rl_auto_add_memeber);
        groupNameEdit = (EditText) rootView.findViewById(R.id.et_create_group_name);
        belongRl = (RelativeLayout) rootView.findViewById(R.id.rl_group_belong);
        autoAddCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.tb_auto_add_memeber);
        joinCheckRl = (RelativeLayout) rootView.findViewById(R.id.rl_enter_group_check);
        openPropertyRl = (RelativeLayout) rootView.findViewById(R.id.groupOpenPropertyRl);
        selectedItemRl = (RelativeLayout) rootView.findViewById(R.id.rl_create_group_selected_item);
        TextView groupNameTips = (TextView) rootView.findViewById(R.id.tv_create_group_name_hint);
        ListViewForSv selectedLv = (ListViewForSv) rootView.findViewById(R.id.lv_create_group_selected_item);
        selectedLv.setAdapter(selectedAdapter);

        // Same limit as the hard-coded 15 in afterTextChanged; changing only one makes the hint
        // and the enforcement disagree.
        final int maxLimit = 15;
        groupNameTips.setText(String.format(activity.getString2(R.string.group_name_max_limit_hint), maxLimit));

        // Listeners need the views found above, so this must follow the lookups.
        bindListeners();
        return rootView;
    }

    @Override
    public void onShow() {
        // Re-enables the first header menu item each time the view is shown.
        activity.getHeadMenu().setItemEnabled(0, true);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        selectedItemRl.setOnClickListener(this);
        autoAddCheckBox.setOnClickListener(this);
        joinCheckRl.setOnClickListener(this);
        belongRl.setOnClickListener(this);
        openPropertyRl.setOnClickListener(this);

        //群名称输入监听
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged so afterTextChanged can test its
            // length.
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button only shows while there is text.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                int index = 0;
                int start = groupNameEdit.getSelectionStart();
                int end = groupNameEdit.getSelectionEnd();
                // When lastText is longer than 15, a toast states the limit and the range from one
                // before the selection start to the selection end is deleted; with a bare cursor
                // at 16 this removes the single character at index 15, and setTextKeepState writes
                // the text back keeping the cursor.
                if (lastText.length() > 15) {
                    int maxLimit = 15;
                    activity.showFormattedToast(R.string.group_name_max_limit_hint, new Object[]{maxLimit});
                    index = start - 1;
                    s.delete(index, end);
                    groupNameEdit.setTextKeepState(s);
                }
            }
        });

        //创建群聊名称，去除emoji表情
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Whatever is inserted, typed or pasted, is passed through TextAvatar.removeEmoji
                // and the result replaces it, so other characters remain while emoji are dropped.
                String text = source.subSequence(start, end).toString();
                String newText = TextAvatar.removeEmoji(text);
                return newText;
            }
        };
        // setFilters replaces the EditText's whole filter array, so this emoji filter is the only
        // one in effect.
        groupNameEdit.setFilters(new InputFilter[]{emojiFilter});
    }

    /**
     * A value other than 0, 1 or 2 leaves the text empty.
     */
    private void setJoinModeHint(int joinMode) {
        String text = "";
        switch (joinMode) {
            case 0:
                text = activity.getString2(R.string.allow_anyone);
                break;
            case 2:
                text = activity.getString2(R.string.not_allow_anyone);
                break;
            case 1:
                text = activity.getString2(R.string.need_id_verify_to_enter);
                break;
        }
        (identifyTypeTv).setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so members picked on another screen appear on return; a null
        // from settings leaves the current contents as they are.
        LinkedList<SpecialViewData> tmpSelectedList = activity.getMainApp().getUserSettings().getRecentList();
        ArrayList<Integer> tmpSelectedIds = activity.getMainApp().getUserSettings().getSelectedIds();

        if (tmpSelectedList != null) {
            selectedList.clear();
            selectedList.addAll(tmpSelectedList);
        }

        if (tmpSelectedIds != null) {
            selectedIds.clear();
            selectedIds.addAll(tmpSelectedIds);
        }

        // The adapter reads selectedList directly and needs this notification to redraw.
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after a successful reply; clearing the copies in user settings keeps the next create
     * screen from inheriting this selection.
     */
    public void release() {
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
            baseActivity.getMainApp().getUserSettings().setRecentList((LinkedList<SpecialViewData>) null);
        }

        if (selectedIds != null) {
            selectedIds.clear();
            selectedIds = null;
            activity.getMainApp().getUserSettings().setSelectedIds((ArrayList<Integer>) null);
        }
    }

    /**
     * One LoadingDialog is reused; a showing dialog is dismissed first so show starts again with
     * the new message and duration.
     */
    private void showWaitingDialog(boolean toshow) {
        if (toshow) {
            if (waitingDialog == null) {
                waitingDialog = new LoadingDialog(activity);
            }

            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }

            final int lockDuration = 8000;
            String msg = activity.getString2(R.string.create_group_waiting);
            // Cancelling sends the user home through onHomeSelected; a timeout after lockDuration
            // only shows the server-no-reply toast.
            waitingDialog.show(msg, lockDuration, new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    activity.onHomeSelected();
                    return true;
                }
            }, new LoadingDialog.LoadingDialogCallback() {
                @Override
                public boolean onTimeout() {
                    activity.showToast(activity.getString2(R.string.server_no_reply));
                    return true;
                }
            });
        } else {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerHandlers() {
        {
            // Registered with activity.registerCmdListener; of command 23 only sub-command 1 is
            // handled, every other sub-command is ignored.
            int cmd = 23;
            activity.registerCmdListener(cmd, new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    NorGroupPacket p = NorGroupPacket.fromBundle(data);
                    int subCMD = p.getSubCMD();
                    switch (subCMD) {
                        case 1: {
                            // Any reply to sub-command 1 ends the wait, whatever its result.
                            showWaitingDialog(false);

                            int groupId = p.getGroupId();
                            String toastString = "";
                            byte resultCode = p.getResultCode();
                            int errorCode = p.getErrorCode();
                            // Outcomes: result 0 with error 0 succeeds; result 0 with another
                            // error only hides the dialog; result 2 shows the no-permission text;
                            // any other result shows the server message (or create_fail if empty)
                            // for error 0, the add-member failure for error 1, and nothing for
                            // other errors.
                            if (resultCode == 0) {
                                if (errorCode == 0) {
                                    // The key built from type 1 and the new group id tells the
                                    // group info screen which group to open.
                                    String tarKey = HashKeys.makeKey(1, groupId);
                                    if (groupMode == 0) {
                                        String addMemberSuccess = activity.getString2(R.string.add_group_mebmer_success);
                                        activity.showToast(addMemberSuccess);
                                        ActivitySwitcher.openNorGroupInfo(activity, tarKey);
                                    } else {
                                        String createSuccess = activity.getString2(R.string.relate_group_success);
                                        activity.showToast(createSuccess);
                                        ActivitySwitcher.openChannelManagerDefault(activity);
                                    }
                                    // Runs after navigation starts, emptying the selection in
                                    // memory and in settings.
                                    release();
                                }
                            } else {
                                if (resultCode == 2) {
                                    toastString = activity.getString2(R.string.has_not_limit_to_create_norgroup);
                                } else {
                                    if (errorCode == 0) {
                                        toastString = p.getErrorMessage();
                                        if (TextUtils.isEmpty(toastString)) {
                                            toastString = activity.getString2(R.string.create_fail);
                                        }
                                    } else if (errorCode == 1) {
                                        toastString = activity.getString2(R.string.add_group_mebmer_fail);
                                    }
                                }

                                if (!TextUtils.isEmpty(toastString)) {
                                    activity.showToast(toastString);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, marking the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                // Only status 0 is treated as offline here; any other status goes on to the name
                // check.
                final int state = activity.getMainApp().getNetworkStatus().getStatus();
                if (state == 0) {
                    activity.showToast(activity.getString2(R.string.net_error_please_check));
                    return true;
                }
                String groupname = groupNameEdit.getText().toString();
                if (selectedList != null) {
                    // Only an exactly empty name is rejected; a name of spaces passes.
                    if (!groupname.equals("")) {
                        try {
                            // The avatar is generated from headName and the group name; if
                            // generateRandomAvatar returns false nothing is sent and no dialog
                            // appears.
                            String headName = TextAvatar.buildHeadName(activity);
                            String groupNameString = groupNameEdit.getText().toString();

                            if (TextAvatar.generateRandomAvatar(activity, headName, groupNameString)) {
                                NormalGroupManager groupMgr = activity.getMainApp().getNormalGroupManager();
                                // Fields sent: name, an empty string, joinMode, openMode,
                                // selectedIds, groupMode, the avatar name, the current avatar
                                // colour and the truncated name.
                                groupMgr.sendGroupRequest(activity, groupname, "", joinMode, openMode, selectedIds, groupMode, headName,
                                        TextAvatar.getCurrentColorRgb(), TextAvatar.truncateText(groupNameString));
                                // The dialog is shown only after the send; the command 23 handler
                                // or the dialog timeout ends it.
                                showWaitingDialog(true);
                            }
                        } catch (IOException e) {
                            // On an avatar IOException the user is told to retry and the error
                            // message is logged.
                            activity.showToast("创建失败,头像生成错误,请重试");
                            showWaitingDialog(false);
                            TaltevanLog.error(e.getLocalizedMessage());
                        }
                    } else {
                        String prompt = activity.getString2(R.string.please_input_group_name);
                        activity.showToast(prompt);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_delete:
                groupNameEdit.setText("");
                break;

            case R.id.groupOpenPropertyRl:
                // Maps the current openMode to the preselected row: 3 gives row 0, 2 gives row 1,
                // any other value falls back to row 0.
                int selOpenMode = 0;
                String[] openPropertyArray = new String[]{
                        activity.getString2(R.string.open_to_other_hint),
                        activity.getString2(R.string.not_open_and_nobody_can_search)
                };
                switch (openMode) {
                    case 2:
                        selOpenMode = 1;
                        break;
                    case 3:
                        selOpenMode = 0;
                        break;
                }
                int[] checkedOpenMode = new int[]{
                        selOpenMode
                };
                new Dialog.DialogBuilder(activity)
                        .setStyle(2)
                        .setTitle(R.string.open_group_info)
                        .setItems(checkedOpenMode, openPropertyArray, 0)
                        .setListCallback(new Dialog.ListCallback() {
                            @Override
                            public void onSelected(int[] which) {
                                // The single-choice list reports one index, which setOpenProperty
                                // turns back into an openMode.
                                int selected = which[0];
                                setOpenProperty(selected);
                            }
                        })
                        .show();
                break;

            case R.id.rl_group_belong:
                UserViewData accountInfo = activity.getMainApp().getUserViewData();
                // For a non-personal account this row only hides the keyboard; for a personal
                // account or no account data it does nothing.
                if (accountInfo != null && !accountInfo.isPersonalAccount()) {
                    activity.closeSoftInput(groupNameEdit);
                }
                break;

            case R.id.rl_enter_group_check:
                activity.closeSoftInput(groupNameEdit);
                // The chosen mode is stored and shown at once; it is only sent when the group is
                // created.
                boolean show = groupMode == 0;
                JoinModeOptionMenu.show(activity, show, joinMode, new JoinModeOptionMenu.OnSelectListener() {
                    @Override
                    public void onSelected(int selected) {
                        joinMode = selected;
                        setJoinModeHint(joinMode);
                    }
                });
                break;

            case R.id.tb_auto_add_memeber:

                // The state is read before flipping: unchecked becomes checked and shows the
                // member list and bottom hint, checked becomes unchecked and empties selectedList
                // and hides both.
                boolean checked = autoAddCheckBox.getCheckedState();
                if (!checked) {
                    selectedItemRl.setVisibility(View.VISIBLE);
                    activity.closeSoftInput(groupNameEdit);
                    bottomHint.setVisibility(View.VISIBLE);
                } else {
                    selectedList.clear();
                    selectedItemRl.setVisibility(View.GONE);
                    bottomHint.setVisibility(View.GONE);
                }
                autoAddCheckBox.setChecked(!checked);
                break;
        }
    }

    /**
     * Any index other than 0 or 1 leaves openMode and the label unchanged.
     */
    private void setOpenProperty(int which) {
        switch (which) {
            case 0:
                openMode = 3;
                (openPropertyTv).setText(R.string.open_for_outside);
                break;
            case 1:
                openMode = 2;
                (openPropertyTv).setText(R.string.not_open);
                break;
        }
    }

    public void setGroupMode(int mode) {
        groupMode = mode;
    }
}
