/*
 * Shows a group's or channel's shared material as read-only text with tappable spans, and switches
 * to an editor on demand. The fragment opens in read mode. isCurRead records which pane is
 * visible, and it drives both the label of header item 0 and what back does. Saving sends a
 * channel message or a group-info process message, chosen by type, and then closes the activity. A
 * registered handler updates the material text and the edit permission when a matching group-info
 * reply arrives, and redraws the text only while the read pane is showing.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyCoGroupMaterialActivity;
import com.taltevan.chatMsg.SpanData.RecentEmojiStore;
import com.taltevan.chatMsg.span.ActionSpan;
import com.taltevan.chatMsg.span.LinkSpan;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.widget.CCLineEditText;
import com.taltevan.widget.HeadMenu;
import com.taltevan.widget.SpanMovementMethod;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * 修改群共享资料页面展示 View
 */

public class ModifyCoGroupMaterialView extends BaseView {

    /**
     * Kept as the concrete activity type so the view can use its toast, soft-input, header-menu
     * and process-message helpers. Cleared in release.
     */
    private ModifyCoGroupMaterialActivity activity = null;

    private ScrollView viewMaterialScroll = null; // 显示文本
    private TextView viewMaterialText                 = null;

    private ScrollView editMaterialScroll = null; // 编辑文本
    private CCLineEditText materialEditText = null;
    private TextView countText = null;

    private String materialId = null; // 资料ID
    /**
     * Last saved text. It starts as an empty string. The editor's contents are compared with it to
     * decide whether back or save has any change to handle.
     */
    private String material = ""; // 资料内容
    /**
     * Decides whether header item 0 is shown at all. Group-info replies overwrite it with the
     * permission they carry.
     */
    private boolean isEditable = true; // 是否允许编辑
    private int type = -1; // 资料类型
    /**
     * True while the read-only pane is visible. showMaterialText sets it and enterEditMode clears
     * it.
     */
    private boolean isCurRead = true; // view 展示的是文本，还是编辑界面
    /**
     * Sent as weight slot 0 of the group-info save message. It stays -1 until setMaterialIndex is
     * called.
     */
    private int materialIndex = -1; // 资料索引

    public ModifyCoGroupMaterialView() {
        setLayoutId(R.layout.modify_cogroup_material);
    }

    public static ModifyCoGroupMaterialView create(ModifyCoGroupMaterialActivity activity) {
        ModifyCoGroupMaterialView view = new ModifyCoGroupMaterialView();
        view.setActivity((BaseActivity) activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Setting the same activity again does nothing. Otherwise the base view is bound first and
        // the typed reference is stored.
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (ModifyCoGroupMaterialActivity) activity;
        }
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMaterialIndex(int index) {
        materialIndex = index;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 3 selects the channel title and hint, and type 0 the group ones. Any other type keeps
     * the announcement title with an empty hint. It writes to materialEditText, so call it only
     * after onCreateView.
     */
    public void updateTitleAndHint(ModifyCoGroupMaterialActivity activity) {
        int titleId = R.string.announcement;
        String hintText = "";
        switch (type) {
            case 3:
                titleId = R.string.channel_material;
                hintText = this.activity.getResources().getString(R.string.please_enter_channel_material);
                break;

            case 0:
                titleId = R.string.cogroup_material;
                hintText = this.activity.getResources().getString(R.string.please_enter_group_material);
                break;

            default:
                break;
        }
        activity.setTitle(titleId);
        materialEditText.setHint(hintText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout. Both panes are then bound, and the view always
        // starts in read mode.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        editMaterialScroll = (ScrollView) rootView.findViewById(R.id.sv_edit_material);
        materialEditText = (CCLineEditText) rootView.findViewById(R.id.et_material);
        countText = (TextView) rootView.findViewById(R.id.tv_count);

        viewMaterialScroll = (ScrollView) rootView.findViewById(R.id.sv_view_material);
        viewMaterialText = (TextView) rootView.findViewById(R.id.tv_material);
        // Needed so the clickable spans added in showMaterialText respond to taps.
        viewMaterialText.setMovementMethod(SpanMovementMethod.getInstance());

        // The watcher is attached once, before any text is set. The setText in enterEditMode
        // therefore also refreshes the counter and the header.
        setupTextWatcher();
        showMaterialText();
        return rootView;
    }

    // 显示资料文本
    private void showMaterialText() {
        // The spannable is rebuilt from material on every call. Returning from the editor without
        // saving therefore shows the saved text, not the unsaved edits.
        isCurRead = true;
        final SpannableString spannable = new SpannableString(material);
        // scanLinks reports each match with its text, its range and a kind code. Kind 3 gets an
        // ActionSpan, kind 20 a LinkSpan and kind 26 an emoji span, and any other kind stays
        // plain. Each span covers start through end-1.
        TextAnalysis.scanLinks((CharSequence) material, new TextAnalysis.AnalysisListener() {

            @Override
            public void onMatch(String url, int start, int end, int type) {
                TaltevanLog.wtf("debugTest", "ModifyCoGroupMaterialView(onGetValidNumberOrUrl) : " + type);
                switch (type) {
                    case 3: {
                        spannable.setSpan(new ActionSpan(activity.getMainApp(), url, false), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case 20: {
                        spannable.setSpan(new LinkSpan(activity.getMainApp(), url, false), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case 26: {
                        RecentEmojiStore emoji = new RecentEmojiStore();
                        emoji.setEmojiCode(url);
                        spannable.setSpan(emoji, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        break;

                    default: break;
                }
            }
        });

        editMaterialScroll.setVisibility(View.GONE);
        viewMaterialScroll.setVisibility(View.VISIBLE);
        viewMaterialText.setText(spannable);
        // An empty-state hint is set only when there is no text. Types 0 and 3 each get their own
        // message; other types get no hint.
        if(TextUtils.isEmpty(spannable)) {
            if (type == 0 ) {
                viewMaterialText.setHint(activity.getString2(R.string.no_group_material_for_moment));
            } else if(type == 3) {
                viewMaterialText.setHint(activity.getString2(R.string.no_data_now));
            }
        }

        // 本页面有软键盘，这里手动隐藏一下
        activity.closeSoftInput(rootView);

        // Runs after isCurRead is set to true, so the header item reads Edit.
        updateActionBar();
    }

    /**
     * Hides header item 0 when editing is not allowed. Otherwise it labels the item Edit in read
     * mode and Save in edit mode, so it must be called again after any change to isEditable or
     * isCurRead.
     */
    private void updateActionBar() {
        HeadMenu headMenu = activity.getHeadMenu();
        if (isEditable) {
            headMenu.setItemVisible(0, true);
            if (isCurRead) {
                headMenu.setItem(0, false, R.string.edit);
            } else {
                headMenu.setItem(0, false, R.string.save);
            }
        } else {
            headMenu.setItemVisible(0, false);
        }
    }

    // 编辑资料文本
    private void enterEditMode() {
        // Copies the saved text into the editor and places the caret at its end. For example, a
        // 42-character material leaves the caret at offset 42.
        isCurRead = false;

        editMaterialScroll.setVisibility(View.VISIBLE);
        materialEditText.setText(material);
        materialEditText.setSelection(material.length());

        viewMaterialScroll.setVisibility(View.GONE);

        activity.showSoftInput(materialEditText);
        updateActionBar();
    }

    // 文本内容的长度
    private int getTextLength(String content) {
        // Treats null and empty the same and returns 0, so callers never dereference a null
        // string.
        if (!TextUtils.isEmpty(content)) {
            return content.length();
        }
        return 0;
    }

    private void setupTextWatcher(){
        materialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Over 1000 characters turns the underline and the counter red. For example, 1001
                // characters gives 1000 - 1001 = -1, which is below 0. Exactly 1000 stays blue.
                // Nothing here blocks typing; the limit is checked only when the header item is
                // pressed.
                if ((1000 - s.length()) < 0) {
                    materialEditText.setLineColor(activity.getResources().getColor(R.color.line_red_color));
                    countText.setTextColor(activity.getResources().getColor(R.color.number_red_color));
                } else {
                    materialEditText.setLineColor(activity.getResources().getColor(R.color.line_blue_color));
                    countText.setTextColor(activity.getResources().getColor(R.color.number_default_color));
                }
                // The counter shows the current length followed by the max-words label.
                // updateActionBar then re-syncs the header item.
                countText.setText(s.length() + " " + activity.getString2(R.string.material_max_words));
                updateActionBar();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;

            // One header item serves as both Edit and Save. The 1000-character check runs before
            // the mode test and reads whatever the editor currently holds.
            case R.id.item_first: {
                String newContent = materialEditText.getText().toString();
                int length = getTextLength(newContent);
                if (length > 1000) {
                    activity.showToast(activity.getString2(R.string.word_num_reach_1000));
                    break;
                }

                if (isCurRead) {
                    // 进入编辑模式
                    enterEditMode();
                } else {
                    // 保存
                    if(newContent.equals(material)) {
                        // Unchanged text sends no message. The stat is reported only when HashKeys
                        // classifies materialId as type 1; success is then shown and the activity
                        // closes.
                        if (HashKeys.getType(materialId) == 1) {
                            StatsReporter.report(10176, 0);
                        }

                        activity.showToastRes(R.string.save_success);
                        activity.backWithRelease();
                    } else {
                        // Changed text goes through saveMaterial, which checks the network before
                        // sending anything.
                        saveMaterial(newContent);
                    }
                }
                }
                break;
            default: break;
        }
        return true;
    }

    /**
     * In read mode, back closes the activity. In edit mode, unchanged text just returns to the
     * read pane. Changed text hides the keyboard and asks for confirmation: Confirm leaves without
     * saving, and Cancel stays in the editor.
     */
    public void handleBack() {
        TaltevanLog.verbose("ModifyCoGroupMaterialView, onBackActivity, m_isCurRead= "
                + isCurRead
                + ", material= " + material
                + ", editText= " + materialEditText.getText().toString()
                + ", isEditable= " + isEditable
                + ", type= " + type);

        if (isCurRead) {
            activity.backWithRelease();
        } else {
            if (materialEditText.getText().toString().equals(material)) {
                showMaterialText();
            } else {
                activity.closeSoftInput(materialEditText);
                String txt;
                // Types 0 and 3 share one discard prompt; every other type uses the alternate
                // wording.
                switch (type) {
                    case 0:
                    case 3:
                        txt = activity.getResources().getString(R.string.not_save_modify_content_exit);
                        break;

                    default:
                        txt = activity.getResources().getString(R.string.you_not_save_modify_content_exit);
                        break;
                }

                new Dialog.DialogBuilder(activity)
                        .setStyle(1)
                        .setMessage(txt)
                        .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                activity.backWithRelease();
                                return true;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
        }

    }

    // 保存资料内容
    private void saveMaterial(String args) {
        // A network status of 0 shows the network-error toast, sends nothing and keeps the editor
        // open.
        if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
            activity.showToast(activity.getString2(R.string.net_error_please_check));
        } else {
            // Type 3 sends sub-command 16 with the new text and the ID taken from materialId.
            // Success is shown as soon as the message is registered, not when a reply arrives.
            if (type == 3) {
                ChannelMessage pm = ChannelMessage.create(16);
                pm.setNote(args);
                pm.setKeyId(0, HashKeys.getId(materialId));
                activity.registerProcessMessage(pm);
                activity.showToast(activity.getString2(R.string.save_success));
                activity.backWithRelease();
            } else {
                // Only type 0 builds a group-info message. For any type other than 0 or 3, pm
                // stays null, nothing is sent and the editor stays open.
                GroupInfoPM pm = null;

                if (type == 0) {
                    pm = GroupInfoPM.forSubCmdType1(1);
                }

                if (pm != null) {
                    // The local copy is set to the submitted text before sending, so material
                    // matches what went out.
                    material = args;
                    pm.setGroupId(HashKeys.getId(materialId));
                    pm.setTitle(args);
                    pm.setWeightAt(0, materialIndex);

                    activity.registerProcessMessage(pm);
                    activity.showToast(activity.getString2(R.string.save_success));
                    activity.backWithRelease();
                }
            }
        }
    }

    @Override
    protected void registerHandlers() {
        // Group-info replies are matched by comparing each entry's text with materialId. The loop
        // stops at the first match, whatever its sub-command.
        registerHandler(2, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess pm = GroupInfoProcess.fromBundle(msg.getData());
                int size = pm.getOption();
                if (activity != null) {
                    for (int i = 0; i < size; ++i) {
                        if (!pm.getEntryText(i).equals(materialId)) {
                            continue;
                        }

                        switch (pm.getSubCMD()) {
                            case 3: {
                                String material = pm.getNote(i);
                                // For sub-command 3, a permission of 3 or 4 allows editing; any
                                // other value hides the header item.
                                isEditable = pm.getPermission(i) == 4
                                        || pm.getPermission(i) == 3;
                                updateActionBar();
                                ModifyCoGroupMaterialView.this.material = material;

                                // Only the read pane is redrawn. An open editor keeps the user's
                                // unsaved text, while material already holds the server copy that
                                // later comparisons use.
                                if (isCurRead) {
                                    showMaterialText();
                                }
                            }
                                break;

                            default:
                                break;
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // Drops the activity and view references after the base release, so the view must not be
        // used afterwards.
        super.release();
        activity = null;
        viewMaterialScroll = null;
        viewMaterialText = null;
        editMaterialScroll = null;
        materialEditText = null;
        countText = null;
    }
}
