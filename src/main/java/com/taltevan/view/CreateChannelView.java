/*
 * Collects a channel name and an openness option, then sends a create-channel request with a
 * generated text avatar. The toolbar's first item checks the network and the name, creates the
 * avatar file, sends the request and shows a waiting dialog with an 8-second limit. The command 52
 * handler closes that dialog when sub-command 0 replies. On success it opens either the channel
 * detail or the group manager, depending on channelType; on failure it shows the server's reason.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.CreateChannelActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.codec.TextAvatar;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.io.IOException;

@ViewLayoutId(R.layout.activity_create_channel)
public class CreateChannelView extends BaseView {
    /**
     * Set through setOpenProperty before the view is used; 0 means an ordinary channel and any
     * other value takes the group-manager path on success.
     */
    private int channelType;

    private EditText nameEdit;
    /**
     * The starting value 1 matches the first option, so it holds until the user picks something
     * else.
     */
    private int openProperty = 1;

    public static CreateChannelView create(CreateChannelActivity activity){
        CreateChannelView view = new CreateChannelView();
        view.setActivity(activity);
        return view;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final TextView openPropertyView = (TextView) rootView.findViewById(R.id.openPropertyTv);
        nameEdit = (EditText) rootView.findViewById(R.id.et_create_channel_name);

        // openPropertyNames and openPropertyValues are parallel arrays, and a selected index picks
        // both the label and the value sent.
        final String[] openPropertyNames = {
                baseActivity.getResources().getString(R.string.channel_open_outside),
                baseActivity.getResources().getString(R.string.channel_not_open)
        };
        final int[] openPropertyValues = {
                1,
                2,
        };

        openPropertyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialog.DialogBuilder(baseActivity)
                        .setStyle(2)
                        .setTitle(R.string.open_info)
                        .setItems(0,openPropertyNames)
                        .setListCallback(new Dialog.ListCallback(){
                            @Override
                            public void onSelected(int[] selectedIndexes) {
                                // Only the first selected index is used, since the list offers one
                                // choice.
                                int selectedIndex = selectedIndexes[0];
                                openProperty = openPropertyValues[selectedIndex];
                                openPropertyView.setText(openPropertyNames[selectedIndex]);
                            }
                        })
                        .show();

            }
        });
        // The filters run in order. Emoji are removed from each insertion first, then the length
        // filter caps the name at 15 characters and calls onLimit to show a toast with that limit.
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return TextAvatar.removeEmoji(source.subSequence(start, end).toString());
                    }
                },
                DensityUtils.lengthFilter(15, new DensityUtils.LimitListener() {
                    @Override
                    public void onLimit() {
                        baseActivity.showFormattedToast(R.string.channel_name_max_limit_hint, 15);
                    }
                })
        });
        return rootView;
    }

    private LoadingDialog waitingDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                // Status 0 is treated as no network, and the event is consumed without sending
                // anything.
                if(baseActivity.getMainApp().getNetworkStatus().getStatus()==0){
                    baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_check));
                    return true ;
                }
                String channelName = nameEdit.getText().toString();
                if (!TextUtils.isEmpty(channelName)) {
                    try {
                        String filename = TextAvatar.buildHeadName(baseActivity);
                        String nickname = nameEdit.getText().toString();
                        // The request is sent only when the avatar file was generated. If
                        // generateRandomAvatar returns false, nothing is sent and no message is
                        // shown.
                        if (TextAvatar.generateRandomAvatar(baseActivity, filename, nickname)) {
                            baseActivity.getMainApp().getChannelListPresenter().sendCreateChannel(baseActivity,channelName, openProperty,channelType, filename,
                                    TextAvatar.getCurrentColorRgb(), TextAvatar.truncateText(nickname));
                            setWaiting(true);
                        }
                    } catch (IOException e) {
                        baseActivity.showToast("创建失败,头像生成错误,请重试");
                        // The waiting dialog is closed in case it was already open from an earlier
                        // attempt.
                        setWaiting(false);
                        TaltevanLog.error(e.getLocalizedMessage());
                    }
                } else {
                    baseActivity.showToast(baseActivity.getString2(R.string.please_input_channel_name));
                }
                break;
        }
        return true;
    }

    @Override
    protected void registerHandlers() {
        // Only sub-command 0 is handled, and it is the reply to the create request.
        baseActivity.registerCmdListener(52, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                ChannelMessage pm = ChannelMessage.wrap(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        setWaiting(false);
                        // On success the channel id in the reply's first key becomes a key of type
                        // 8, for example id 42 becomes makeKey(8, 42), to open the new channel's
                        // detail page.
                        int channelId = pm.getKeyId(0);
                        if (pm.getResultByte() == 0) {
                            if(channelType!=0) {
                                baseActivity.showToast(baseActivity.getString2(R.string.relate_channel_success));
                                ActivitySwitcher.openNormalGroupManagerDefault(baseActivity);
                            }else {
                                String channelKey = HashKeys.makeKey(8, channelId);
                                baseActivity.showToast(baseActivity.getString2(R.string.add_group_mebmer_success));
                                ActivitySwitcher.openChannelDetail(baseActivity, channelKey);
                            }
                        } else {
                            // On failure a toast appears only if the server gave a reason;
                            // otherwise the failure is silent apart from the closed dialog.
                            String resultMessage = pm.getFailedReason();
                            if (!TextUtils.isEmpty(resultMessage)) {
                                baseActivity.showToast(resultMessage);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void setWaiting(boolean show) {
        if (show) {
            // The dialog is created once and reused. If it is already showing, it is dismissed and
            // shown again, which starts a new 8-second timeout with fresh text.
            if (waitingDialog == null) {
                waitingDialog = new LoadingDialog(baseActivity);
            }
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            String waitingText = baseActivity.getString2(R.string.create_channel_waiting);
            waitingDialog.show(waitingText, 8000, new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    // Cancelling the wait leaves the screen, whether or not the server later
                    // replies.
                    baseActivity.backWithRelease();
                    return true;
                }
            }, new LoadingDialog.LoadingDialogCallback() {
                @Override
                public boolean onTimeout() {
                    baseActivity.showToast(baseActivity.getString2(R.string.server_no_reply));
                    return true;
                }
            });
        } else {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

    /**
     * Despite its name, this sets channelType, not openProperty.
     */
    public void setOpenProperty(int channelType) {
        this.channelType = channelType;
    }

}
