/*
 * Lets the user search for a channel by its numeric id, then open it or apply to join it. A search
 * sends a sub-command 13 GroupInfoPM with the typed id. The message 11 handler accepts the reply
 * only if the input still holds that id, then stores the channel and shows its details or the
 * no-result panel. The add button either opens the chat or sends a sub-command 11 apply request,
 * whose matching reply opens the chat on role 0 or 3. channelGid, searchState, resultState and
 * progressState are shared by the listeners, the handler and the loading dialog.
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
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SearchChannelActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

/**
 * Must be attached to a SearchChannelActivity, because setActivity casts to it.
 */
@ViewLayoutId(value = R.layout.activity_search_channel)
public class SearchChannelView extends BaseView{

    /**
     * The same object as baseActivity, kept with its concrete type.
     */
    private SearchChannelActivity activity = null;
    /**
     * An id given from outside, searched automatically when the view is created.
     */
    private String initialGid = null;
    /**
     * -2 means nothing is shown yet and -1 shows the no-result panel. Any other value is the found
     * channel's id.
     */
    private int channelGid = -2;
    /**
     * 0 makes the add button open the chat and 1 makes it apply. -1 leaves the button without
     * text.
     */
    private int searchState = -1;
    /**
     * Set from the reply's verification value. For -1, 4 and 5, searchState picks the button text.
     */
    private int resultState = -1;
    /**
     * The task the loading dialog shows: 0 for searching, 1 for applying.
     */
    private int progressState = -1;

    private EditText searchInput = null;
    private ImageView clearButton = null;
    private TextView searchButton = null;
    private RelativeLayout contentLayout = null;
    private ImageView channelHeadImage = null;
    private TextView channelNameText = null;
    private TextView channelIdText = null;
    private TextView channelHostText = null;
    private TextView addButton = null;
    private RelativeLayout noResultLayout = null;

    private LoadingDialog loadingDialog = null;

    /**
     * Details of the last channel found, passed to showChannelInfo.
     */
    private String channelName = "";
    private String channelHost = "";
    private String channelHead = "";

    /**
     * Factory so that setActivity, with its cast, runs before the view is created.
     */
    public static SearchChannelView create(BaseActivity a)
    {
        SearchChannelView v = new SearchChannelView();
        v.setActivity(a);
        return v;
    }

    @Override
    public void setActivity(BaseActivity a) {
        // Compared with the cast field, so the base call and the cast run only for a new activity.
        // An activity of another type throws ClassCastException here.
        if(activity!=a) {
            super.setActivity(a);
            activity = (SearchChannelActivity)a;
        }
    }

    /**
     * Takes effect only if called before onCreateView, which reads the id once.
     */
    public void setInitialGid(String gid) {
        initialGid = gid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        searchInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_content);
        channelHeadImage = (ImageView) rootView.findViewById(R.id.iv_channel_head);
        channelNameText = (TextView) rootView.findViewById(R.id.tv_channel_name);
        channelIdText = (TextView) rootView.findViewById(R.id.tv_channel_id);
        channelHostText = (TextView) rootView.findViewById(R.id.tv_channel_host);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_no_result);

        // Listeners and the initial state come after all lookups. The automatic search comes last,
        // since it changes the input and opens the loading dialog.
        initListeners();
        refreshViews();
        applyInitialGid();
        return rootView;
    }

    private void initListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText from the clear button and from
                // applyInitialGid.
                updateSearchButtons();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent while offline; a toast is shown instead.
                if(checkNetwork(true)) {
                    activity.closeSoftInput(searchInput);
                    showProgress(true, 0);
                    notifySearch();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(searchState) {
                    case 0:
                        // -2 and -1 are not channel ids, so the button does nothing unless a
                        // search has succeeded.
                        if(channelGid != -2 && channelGid != -1) {
                            ActivitySwitcher.startChat(activity, HashKeys.makeKey(8, channelGid), "");
                        }
                        break;
                    case 1:
                        // After the request is sent, updateAddButton keeps the current text and
                        // the loading dialog switches to apply mode.
                        if(channelGid != -2 && channelGid != -1 && checkNetwork(true)) {
                            notifyApply();
                            updateAddButton();
                            showProgress(true, 1);
                        }
                        break;
                    default: break;
                }
            }
        });
    }

    private void applyInitialGid() {
        // Only non-empty, all-digit ids are searched. E.g. 123 is searched but 12a is not.
        if(initialGid == null || initialGid.length() == 0 || !initialGid.matches("\\d+"))
            return;

        searchInput.setText(initialGid);
        if(checkNetwork(true)) {
            activity.closeSoftInput(searchInput);
            // channelGid starts at -2, so the first search always runs. A repeat search for the
            // channel already shown is skipped.
            if(!searchInput.getText().toString().equals("" + channelGid)) {
                showProgress(true, 0);
                notifySearch();
            }
        }

    }

    private void refreshViews() {
        updateSearchButtons();
        updateResultVisibility();
    }

    private void updateSearchButtons() {
        // Clear and search are offered only when the input is not empty.
        boolean bEnable = searchInput.getText().toString().length() > 0;
        clearButton.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(bEnable);
    }

    private void updateResultVisibility() {
        // A found channel shows the details, -1 shows the no-result panel, and -2 shows neither.
        contentLayout.setVisibility((channelGid != -2 && channelGid != -1) ? View.VISIBLE : View.GONE);
        noResultLayout.setVisibility(channelGid == -1 ? View.VISIBLE : View.GONE);
    }

    private void showChannelInfo(int gid, String name, String host, String avatar) {
        RoundedBitmapDrawable newDrawable = activity.getMainApp().getImageEngine().toRounded(activity, activity.getResources().getDrawable(R.drawable.head_channel), -1);
        activity.getMainApp().getImageEngine().displayUri(activity, channelHeadImage, Uri.parse(avatar), newDrawable);
        channelNameText.setText(name);
        // E.g. id 1234 is shown as "  (1234)".
        channelIdText.setText(String.format("  (%d)", gid));
        channelHostText.setText(String.format("%s:  %s", activity.getString2(R.string.channel_host), host));
    }

    private void updateAddButton() {
        int visible = 0;
        String str = "";

        // The text follows searchState only when resultState is -1, 4 or 5. Other values, such as
        // 3, leave the button visible with empty text. E.g. resultState 5 with searchState 1 shows
        // sub_for_channel.
        switch(resultState) {
            case -1: case 4: case 5:
                switch(searchState) {
                    case 0:
                        visible = 1;
                        str = activity.getString2(R.string.look_for_channel);
                        break;
                    case 1:
                        visible = 1;
                        str = activity.getString2(R.string.sub_for_channel);
                        break;
                    default:
                        break;
                }
                break;
            default: visible = 1; break;
        }

        addButton.setText(str);
        // Enabled state and colour are reset on every update, whatever the state.
        addButton.setEnabled(true);
        addButton.setTextColor(activity.getColorCompat(R.color.work_report_select));
        addButton.setVisibility(visible != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean checkNetwork(boolean showWarning) {
        // Only network status 3 counts as connected.
        boolean bConnected = activity.getMainApp().getNetworkStatus().getStatus() == 3;
        if(!bConnected && showWarning)
            activity.showToast(activity.getString2(R.string.net_error_please_check));
        return bConnected;
    }

    private void showProgress(boolean bShowProgress, int _progressState) {
        if(bShowProgress) {
            if(loadingDialog == null)
                loadingDialog = new LoadingDialog(activity);
            // A request for the mode already showing is ignored. A different mode dismisses the
            // dialog and reopens it with that mode's text.
            if(loadingDialog.isShowing()) {
                if (progressState == _progressState)
                    return;
                loadingDialog.dismiss();
            }

            progressState = _progressState;

            String str = "";
            switch (progressState) {
                case 0: str = activity.getString2(R.string.searching_channel); break;
                case 1: str = activity.getString2(R.string.applying_for_channel); break;
                default: break;
            }
            // Cancelling a search turns -1 back into -2, hiding the no-result panel, while a found
            // channel stays shown. Cancelling an apply changes nothing here.
            loadingDialog.show(str, new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    switch (progressState) {
                        case 0:
                            if (channelGid == -1) {
                                channelGid = -2;
                                updateResultVisibility();
                            }
                            break;
                        default: break;
                    }
                    return false;
                }
            });
        } else {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Parses the input as an int. E.g. 12a, or a number above Integer.MAX_VALUE, fails to parse;
     * that closes the dialog and shows the no-result panel.
     */
    private void notifySearch() {
        GroupInfoPM bgSendPM;
        String strGid = searchInput.getText().toString();
        int gid = -1;

            try {
                gid = Integer.parseInt(strGid);
            } catch (Exception e) {
                e.printStackTrace();
                showProgress(false, 0);
                channelGid = -1;
                updateResultVisibility();
            } finally {
                // The request is sent in both cases, with gid -1 when parsing failed. A failed
                // parse never leaves -1 in the input, so that reply does not match the input text
                // and the handler drops it.
                bgSendPM = GroupInfoPM.forSubCmdType8(13);
                bgSendPM.setGroupId(gid);
                activity.registerProcessMessage(bgSendPM);
                TaltevanLog.info("SearchChannelView, notifyBGSearch, gid=" + gid);
            }
    }

    private void notifyApply() {
        // There is nothing to apply for unless a search found a channel.
        if(channelGid == -2 || channelGid == -1)
            return;

        GroupInfoPM bgSendPM = GroupInfoPM.forSubCmdType8(11);
            bgSendPM.setGroupId(channelGid);
        activity.registerProcessMessage(bgSendPM);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void registerHandlers() {
        // Search and apply replies both arrive as message 11 and are told apart by sub-command.
        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM bgRecvPM = GroupInfoPM.fromBundle(msg.getData());
                switch (bgRecvPM.getSubCMD()) {
                    case 11: {
                        int role = bgRecvPM.getRole();
                        int gid = bgRecvPM.getGroupId();
                        String info = bgRecvPM.getSearchKey();

                        // Handled only when the reply is for the channel shown and an apply is
                        // pending.
                        if(channelGid == gid && searchState == 1) {
                            showProgress(false, 1);

                            // Roles 0 and 3 open the chat and switch the button to opening it. Any
                            // other role shows the reply text while the activity is active.
                            switch (role) {
                                case 0:
                                case 3:
                                    searchState = 0;
                                    ActivitySwitcher.startChat(activity, HashKeys.makeKey(8, channelGid), "");
                                    break;
                                default:
                                    if (activity.isActive() && !TextUtils.isEmpty(info))
                                        activity.showToast(info);
                                    break;
                            }

                            updateAddButton();
                        }
                        break;
                    }
                    case 13: {
                        // Here getRole carries an error code, with 0 meaning success.
                        int errCode = bgRecvPM.getRole();
                        boolean bSucceed = (errCode == 0);

                        int hashKey = bgRecvPM.getGroupId();
                        String gidStr = searchInput.getText().toString();

                        String str = "" + hashKey;
                        // A reply for an id that is no longer in the input, e.g. after the user
                        // typed another one, is dropped and the dialog stays open.
                        if(!gidStr.equals(str))
                            break;

                        showProgress(false, 0);

                        // Both states are reset, so a failed search leaves no stale button mode.
                        searchState = -1;
                        resultState = -1;
                        if(bSucceed) {
                            boolean bFinished = bgRecvPM.isPinned();
                            String info = bgRecvPM.getCoverUrl();
                            String host = bgRecvPM.getAvatarUrl();
                            String avatarUrl = bgRecvPM.getHint();
                            int verification = bgRecvPM.getSortOrder();

                            // The name comes from getCoverUrl(), the host from getAvatarUrl(), the
                            // open-or-apply flag from isPinned(), and verification from
                            // getSortOrder().
                            channelGid = hashKey;
                            channelName = info;
                            channelHost = host;
                            channelHead = avatarUrl;
                            searchState = bFinished ? 0 : 1;
                            // Verification 0, 1 and 2 map to resultState 5, 4 and 3; any other
                            // value maps to -1.
                            switch (verification) {
                                case 0:
                                    resultState = 5;
                                    break;
                                case 1:
                                    resultState = 4;
                                    break;
                                case 2:
                                    resultState = 3;
                                    break;
                                default:
                                    resultState = -1;
                                    break;
                            }

                            // The button is updated from the states just set, before the details
                            // are shown.
                            updateAddButton();
                            showChannelInfo(channelGid, channelName, channelHost, channelHead);
                        } else {
                            // A failed search shows the no-result panel.
                            channelGid = -1;
                        }
                        updateResultVisibility();
                        break;
                    }
                    default: break;
                }
            }
        });
    }
}
