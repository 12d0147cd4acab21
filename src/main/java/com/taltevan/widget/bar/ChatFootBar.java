/*
 * Builds and drives the chat input bar. It covers the edit box, the voice, face, tool, picture and
 * send buttons, and the sliding function area under them. The constructor finds the views under
 * the chat view's root, wires one shared click listener and callbacks into ChatMsgManager and
 * RecordingLayout, then builds the tool item lists. The mode field is the central state: setMode
 * moves between keyboard, face panel, tool panel, recording and SMS input, restyles the buttons
 * and fills or empties functionLayout, and resetToolbar folds the panels back. release clears the
 * lists and nulls nearly every view field, so nothing else may be called on the bar after it.
 */
package com.taltevan.widget.bar;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.taltevan.chatMsg.parse.ColorSpanParser;
import com.taltevan.chatMsg.model.DurationOptions;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.MediaFolderLoader;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioUtils;
import com.taltevan.misc.permission.PermissionCallback;
import com.taltevan.misc.permission.PermissionRequester;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.prefs.EmoticonPrefs;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.serialization.location.ShareLocationItem;
import com.taltevan.view.BaseView;
import com.taltevan.view.ChatFullWindowEditView;
import com.taltevan.view.ChatView;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.imageOpt.DefaultImageOpt;
import com.taltevan.viewData.imageOpt.SendImageOpt;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaData;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.picker.PhotoSendConfig;
import com.taltevan.widget.BaseEditText;
import com.taltevan.widget.CCEditText;
import com.taltevan.widget.GifView;
import com.taltevan.widget.ImageTextButton;
import com.taltevan.widget.RecordTranslate.RecordingLayout;
import com.taltevan.widget.ToolItemBase;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.emoticon.EmoticonPanel;
import com.taltevan.widget.emoticon.listener.EmoticonCallback;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 这里是聊天窗口输入框和下面工具栏的合体、处理收发消息等用户行为。
 */
public class ChatFootBar implements ChatBar {
    private BaseActivityWithToolBar activity = null;

    private RelativeLayout inputBarLayout = null;   // 输入框装配所在的大背景
    private ImageTextButton recordButton = null;    // 语音键
    private ImageButton faceButton = null;          // 表情键
    private ImageButton toolButton = null;          // 扩展键
    private ImageButton sendPictureButton = null;   // 图片发送键
    private TextView sendButton = null;             // 文字发送键
    private ImageView toolRedDot = null;            // 右上角红点
    private TextView smsLengthText = null;          // 群发状态下输入文字超过三行时后，右下角的数字字数显示

    private RelativeLayout fastPhotoSendLayout = null;
    private ImageButton fastPhotoButton = null;
    private FastPhotoHelper fastPhotoHelper = null;

    private RecordingLayout recordingLayout = null;
    private TextView snapchatSettingsText = null;

    private CCEditText editText = null;
    private LinearLayout functionLayout = null; // 整个下部的滑动界面
    private ToolPanelBase panelHelper = null;
    private ToolPanel toolPanel = null;

    private RelativeLayout notReadLayout = null; // 未读消息显示
    private RelativeLayout facePreviewLayout = null; // 长按表情时大表情临时显示的layout
    private TextView faceSignText = null; // 用来显示大表情含义的文字
    private GifView faceGifView = null; // 大表情的view
    private volatile Thread gifThread = null;
    private static volatile boolean gifAnimating = false; // 大表情动画的标志
    private Dialog loadingDialog = null;

    /**
     * Read by the shared click listener to block taps. Value 1 blocks every tap. Value 2 blocks
     * the tool and face buttons, and the record button while the box is empty. Value 3 blocks the
     * tool button and the empty-box record button. Value 4 blocks only the empty-box record
     * button.
     */
    private int toolMode = 0;           // 0: normal mode 1:no chat 2:forbiden chat at normal mode 3:forbid chat at input mode 4: forbid input mode


    private ChatView chatView;

    private View rootView;
    /**
     * Points at toolItems or smsToolItems itself, not at a copy. removeNonPhotoTools,
     * onVoipStateChanged and setSnapchatItemVisible therefore edit whichever of the two lists is
     * currently selected.
     */
    private ArrayList<ToolItemBase> toolItems = null;
    private ArrayList<ToolItemBase> smsToolItems = null;
    private ArrayList<ToolItemBase> currentToolItems = null;

    /**
     * Chooses what onRecordFinished sends. 0 sends the voice file with its transcription, 1 sends
     * the voice file alone, and 2 deletes the file and sends only the transcribed text. It is also
     * passed to recordingLayout.start when recording begins.
     */
    private int recordMode = 0;
    /**
     * Null whenever the snap-chat item is not in the lists. setSnapchatItemVisible uses this null
     * test as its "already contained" check, so the field and the list contents must change
     * together.
     */
    private ToolItem snapchatItem = null;

    /**
     * setMode and resetToolbar also accept 5, which is handled like -1: the keyboard is hidden and
     * the toolbar reset.
     */
    private int mode = -1;     // -1: normal 0:chatting 1:face 2:tool 3: audio 4： sms
    private EmoticonPanel emoticonPanel;
    /**
     * Updated by onPageSelected and passed to every new EmoticonPanel, so reopening the face panel
     * returns to the last viewed page.
     */
    private int emoticonPageIndex;
    /**
     * Milliseconds between the newest gallery photo's time and now, as set by checkRecentPhoto.
     * When the tool panel opens (setMode(2)) and this is under 1500, the quick-send thumbnail is
     * shown after an 800 ms delay instead of at once.
     */
    private long photoTimeOffset;


    private RecordingLayout.RecordingListener recordingListener;

    /**
     * When the chat view has no root view, nothing is looked up or wired, the tool lists are never
     * built, and every view field stays null.
     */
    public ChatFootBar(ChatView chatView) {
        this.chatView = chatView;
        this.rootView = this.chatView.getView();

        if (rootView != null) {
            // The root view's context is cast directly, so the hosting context must be a
            // BaseActivityWithToolBar or construction fails here.
            activity = (BaseActivityWithToolBar) rootView.getContext();

            inputBarLayout = (RelativeLayout) rootView.findViewById(R.id.input_bar);

            smsLengthText = (TextView) rootView.findViewById(R.id.sms_lenth);
            recordButton = (ImageTextButton) rootView.findViewById(R.id.record_button);
            faceButton = (ImageButton) rootView.findViewById(R.id.face);
            toolButton = (ImageButton) rootView.findViewById(R.id.tool);
            sendPictureButton = (ImageButton) rootView.findViewById(R.id.send_picture);
            sendButton = (TextView) rootView.findViewById(R.id.msg_send);
            toolRedDot = (ImageView) rootView.findViewById(R.id.toolRedIv);

            fastPhotoSendLayout = (RelativeLayout) rootView.findViewById(R.id.fast_photo_send);
            fastPhotoButton = (ImageButton) rootView.findViewById(R.id.fast_photo);

            snapchatSettingsText = (TextView) rootView.findViewById(R.id.snapchatSettingsTv);

            editText = (CCEditText) rootView.findViewById(R.id.edit_msg);
            functionLayout = (LinearLayout) rootView.findViewById(R.id.function);

            notReadLayout = (RelativeLayout) rootView.findViewById(R.id.not_read);
            facePreviewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_face_preview);
            faceSignText = (TextView) rootView.findViewById(R.id.tv_face_sign);
            faceGifView = (GifView) rootView.findViewById(R.id.gifview_image);

            final ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
            // Text pushed by the chat manager is inserted at the cursor. The spans are then
            // re-applied over the whole box, and the keyboard opens 80 ms later.
            chatMgr.setHashKeyListener(new ChatMsgManager.HashKeyCallback() {
                @Override
                public void onTextInsert(final String text) {
                    if (editText == null) {
                        return;
                    }
                    // In chats whose hash key type is 8, insertion is allowed only when the local
                    // user is an admin or host. Anyone else's request is dropped silently.
                    if (HashKeys.getType(chatMgr.getHashKey()) == 8) {
                        int localUserId = activity.getMainApp().getUserViewData().getUserId();
                        if (!chatMgr.isAdminOrHost(localUserId)) {
                            return;
                        }
                    }

                    int insertPos = editText.getSelectionStart();
                    Editable localEditable = editText.getEditableText();
                    localEditable.insert(insertPos, text);
                    // Spans are applied after the insert so the new text gets the same styling as
                    // text that was pasted or typed.
                    chatMgr.getCopyMgr().getSpanHelper().applyEditTextSpans(editText, activity);

                    activity.postDelayedView(new Runnable() {
                        @Override
                        public void run() {
                            openKeyboard();
                        }
                    }, 80);
                }
            });

            recordingLayout = (RecordingLayout) rootView.findViewById(R.id.recordLayout);
            // The recording overlay reports its state back here. While the overlay shows, input is
            // locked. When it finishes, the result is sent according to recordMode, and the
            // overlay is then reset.
            recordingListener = new RecordingLayout.RecordingListener() {
                @Override
                public void onRecordingStateChanged(boolean isDisplay) {
                    TaltevanLog.trace("mirror_zh", "ChatFootBar:changeMenuDisplay:253:isDisplay=" + isDisplay);

                    // While the overlay shows, the edit box, face and tool buttons, back handling,
                    // head menu item 1 and list touches are all disabled. Passing false restores
                    // every one of them.
                    recordButton.setBackgroundResource(isDisplay ? R.drawable.audio_inputing : R.drawable.rec);
                    inputBarLayout.setClickable(!isDisplay);
                    editText.setClickable(!isDisplay);
                    editText.setFocusable(!isDisplay);
                    editText.setFocusableInTouchMode(!isDisplay);
                    editText.setEnabled(!isDisplay);
                    faceButton.setClickable(!isDisplay);
                    toolButton.setClickable(!isDisplay);
                    chatView.setBackEnabled(!isDisplay);
                    activity.getHeadMenu().setItemEnabled(1, !isDisplay);
                    chatView.setListTouchEnabled(!isDisplay);
                }

                @Override
                public void onRecordFinished(String transContent, String resultPath) {
                    // A freeze reason wins over the recording: the file is deleted unsent and
                    // the layout reset.
                    int reason = getFreezeReasonRes(activity);
                    if (reason != 0) {
                        activity.showToast(activity.getString2(reason));
                        FileUtils.deleteFile(resultPath);
                        recordingLayout.reset();
                    } else {
                        // Each send branch first checks that the file exists. A missing file shows
                        // the failure toast and sends nothing. A recordMode outside 0 to 2 sends
                        // nothing, but the layout is still reset.
                        switch (recordMode) {
                            case 0:
                                if (!FileUtils.fileExists(resultPath)) {
                                    activity.showToastRes(R.string.send_record_fail);
                                } else {
                                    chatMgr.sendVoice(activity, resultPath, AudioUtils.getDuration(resultPath), transContent);
                                }
                                break;
                            case 1:
                                if (!FileUtils.fileExists(resultPath)) {
                                    activity.showToastRes(R.string.send_record_fail);
                                } else {
                                    chatMgr.sendVoice(activity, resultPath, AudioUtils.getDuration(resultPath), null);
                                }
                                break;
                            // The audio file is deleted before the text check, so with recordMode
                            // 2 only the transcription can ever leave. An empty transcription ends
                            // in a toast, not a message.
                            case 2: {
                                FileUtils.deleteFile(resultPath);
                                if (!TextUtils.isEmpty(transContent)) {
                                    chatMgr.sendText(activity, transContent);
                                } else {
                                    activity.showToastRes(R.string.send_record_text_fail);
                                }
                                break;
                            }
                        }
                        // The reset is posted to the layout's queue rather than called directly,
                        // so it runs after the current listener callback has returned.
                        recordingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                recordingLayout.reset();
                            }
                        });
                    }
                }

                @Override
                public void onRecordCanceled() {
                    recordingLayout.reset();
                }
            };
            recordingLayout.setListener(recordingListener);

            fastPhotoHelper = new FastPhotoHelper();

            setNotReadVisible(false);

            smsLengthText.setVisibility(View.GONE);

            // One listener serves all eight wired views and checks its gates in order: the
            // toolMode blocks, then the freeze reason, then dispatch. For example, with toolMode 2
            // and an empty box, a record tap returns at the first gate. Once text is typed, the
            // same tap passes and onRecordClick opens the full-window editor.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toolMode == 1) {
                        return;
                    }

                    if ((toolMode == 2) && ((v == toolButton) || (v == faceButton) || ((v == recordButton) && (editText.getText().length() == 0)))) {
                        return;
                    }

                    if ((toolMode == 3) && ((v == toolButton) || ((v == recordButton) && (editText.getText().length() == 0)))) {
                        return;
                    }

                    if ((toolMode == 4) && (v == recordButton) && (editText.getText().length() == 0)) {
                        return;
                    }

                    // The face button and the edit box skip the freeze check, so emoticons can
                    // still be browsed and text typed in a frozen chat. Sending, recording and
                    // tools are refused with the reason's toast.
                    if ((v != faceButton) && (v != editText)) {
                        int reason = getFreezeReasonRes(activity);
                        if (reason != 0) {
                            activity.showToast(activity.getString2(reason));
                            return;
                        }
                    }

                    if (v == sendButton) {
                        onSendClick();
                    } else if (v == recordButton) {
                        onRecordClick();
                    } else if (v == faceButton) {
                        onFaceClick();
                    } else if (v == toolButton) {
                        onToolClick();
                    } else if (v == sendPictureButton) {
                        onSendPictureClick();
                    } else if (v == notReadLayout) {
                        chatView.scrollToBottom(0);
                    } else if (v == editText) {
                        // Tapping the box returns to keyboard mode (0). In SMS mode (4) the tap
                        // leaves the mode alone, because SMS mode handles its own keyboard.
                        if (toolMode != 1) {
                            if (mode != 4) {
                                setMode(0);
                            }
                        } else {
                            setMode(-1);
                        }
                    } else if (v == snapchatSettingsText) {
                        onSnapchatSettingsClick();
                    } else {
                        collapseToolbar();
                    }

                }
            };
            recordButton.setOnClickListener(clickListener);
            faceButton.setOnClickListener(clickListener);
            toolButton.setOnClickListener(clickListener);
            sendPictureButton.setOnClickListener(clickListener);
            editText.setOnClickListener(clickListener);
            notReadLayout.setOnClickListener(clickListener);
            snapchatSettingsText.setOnClickListener(clickListener);
            sendButton.setOnClickListener(clickListener);

            // The edit box gets its back-reference before the tool items are built, so its
            // callbacks into this bar can run as soon as it receives input.
            editText.setChatFootBar(this);
            initToolItems();

            // The chat manager calls back when the snap-chat state changes or a send fails.
            // release unregisters this callback.
            chatMgr.setScrollCallback(new ChatMsgManager.ScrollCallback() {
                @Override
                public void onSnapChatChanged() {
                    updateSnapchatUi();
                }

                @Override
                public void onSendFailed() {
                    activity.showToastRes(R.string.deal_fail_please_try_letter);
                }
            });
        }
    }

    /**
     * Acts only when the value changes, so repeating the current toolMode does nothing. Modes 1
     * and 2 always collapse the panels. Mode 3 collapses them unless the face panel (mode 1) is
     * open. Only mode 1 makes the box unable to chat.
     */
    public void setToolMode(int mode) {
        if (this.toolMode != mode) {
            this.toolMode = mode;
            switch (mode) {
                case 0:
                    editText.setChatAble(true);
                    break;
                case 1:
                    editText.setChatAble(false);
                    resetToolbar();
                    break;
                case 2:
                    editText.setChatAble(true);
                    resetToolbar();
                    break;
                case 3:
                    editText.setChatAble(true);
                    if (this.mode != 1) {
                        resetToolbar();
                    }
                    break;
                case 4:
                    editText.setChatAble(true);
                    break;
            }
        }
    }

    /**
     * Rebuilds both lists from scratch on every call and points currentToolItems back at the
     * normal list. The hash key is parsed into an entity type and a subtype, which decide which
     * items each list gets; the shoot item goes first in both. An empty hash key only logs,
     * leaving both lists empty and the fast-photo button without a listener.
     */
    public void initToolItems() {
        boolean floatRtvItem = false;
        toolItems = new ArrayList<ToolItemBase>();
        smsToolItems = new ArrayList<ToolItemBase>();
        currentToolItems = toolItems;
        final MainApp app = activity.getMainApp();
        final ChatMsgManager chatMgr = app.getChatMsgManager();

        final String hashKey = chatMgr.getHashKey();
        if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.wtf("debugTest", "ChatFootBar(initToolItems) :hashKey is null");
        } else {
            int[] hashKeyArray = HashKeys.parse(hashKey);
            final int entityType = hashKeyArray[0];
            final int subType = hashKeyArray[1];

            // The latest path serves only as a gate: a non-empty path lets the preview open. The
            // image previewed is the first item of media folder 0, opened with editing turned off.
            fastPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String latest = fastPhotoHelper.getLatestPath();
                    if (latest != null && !latest.equals("")) {
                        MediaFolderLoader mediaLoader = MediaFolderLoader.getInstance();
                        mediaLoader.init(activity.getApplicationContext());
                        MediaFolder allFolder = mediaLoader.getFolder(0, true);
                        if (allFolder != null && allFolder.getItems() != null) {
                            // Each item action that opens another screen first sets selected
                            // position 5 on the chat manager and fills the shared
                            // PhotoSelectHolder with this chat's hash key and name.
                            chatMgr.setSelectedPosition(5);
                            String hashKey = chatMgr.getHashKey();
                            String chatName = chatMgr.getChatName();
                            PhotoSelectHolder photoSelectHolder = activity.getMainApp().getPhotoSelectHolder();
                            photoSelectHolder.reset();
                            photoSelectHolder.setTitleAndSubtitle(hashKey, chatName);
                            app.getPhotoSelectHolder().setSelectedIndex(0);

                            SendImageOpt imageOpt = new SendImageOpt();
                            imageOpt.setMediaData(new MediaData());
                            PhotoSendConfig photoSendConfig = (PhotoSendConfig) imageOpt.getUiParams();
                            photoSendConfig.setShowEdit(false);
                            imageOpt.getMediaData().add(allFolder.getItems().get(0));
                            ActivitySwitcher.openPhotoPreviewTypeThree(activity, imageOpt, 0);
                        }
                    }
                }
            });

            // While the item reports itself selected, its guide is marked shown, its red dot
            // hidden, and the panel and bar dots recomputed. The camera screen then opens only
            // after both audio and camera permissions are granted. A denial does nothing.
            ToolPanel.ItemCallback shortVideoCallback = new ToolPanel.ItemCallback() {
                @Override
                public void onItemClick(ToolItem toolItem) {
                    if (toolItem.isSelected()) {
                        app.getGuideBubbleMgr().setGuideShown(activity, "short_video");
                        toolItem.hideRedDot();
                        if (toolPanel != null) {
                            toolPanel.refresh();
                        }
                        updateRedDot();
                    }

                    PermissionRequester.request(activity, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, "",
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    StatsReporter.report(10233, 0);
                                    fastPhotoHelper.hideThumbnail();

                                    String chatName = chatMgr.getChatName();
                                    String hashKey = chatMgr.getHashKey();
                                    PhotoSelectHolder photoSelectHolder = app.getPhotoSelectHolder();
                                    photoSelectHolder.setTitleAndSubtitle(hashKey, chatName);
                                    photoSelectHolder.setSelectedIndex(0);
                                    ActivitySwitcher.takePhotoOrRecord(activity, new DefaultImageOpt());
                                    chatMgr.setSelectedPosition(5);
                                }

                                @Override
                                public void onDenied() {
                                }

                                @Override
                                public boolean onShowRationale(String[] permissions) {
                                    return false;
                                }
                            });


                }
            };
            // The item starts with a red dot while the short-video guide has not been marked
            // shown.
            ToolItem shootItem = new ToolItem(activity.getString(R.string.take_photo_or_video), R.drawable.tool_photo, app.getGuideBubbleMgr()
                    .shouldShowGuide(activity, "short_video"), shortVideoCallback);

            toolItems.add(shootItem);
            smsToolItems.add(shootItem);

            // Entity type 0 may get the real-time call item. Subtype 5 sets testId to 5, which
            // excludes the item. So does a missing or restricted list option. For example, subtype
            // 5 with an unrestricted option still gets no call item.
            if (entityType == 0) {
                int testId = -1;
                if (subType == 5) {
                    testId = 5;
                }
                ListOption option = app.getViewDataMgr().getItem(subType);

                boolean bEnabled = false;
                if (option != null) {
                    bEnabled = !option.isRestricted();
                }

                if (bEnabled && testId == -1) {
                    ToolPanel.ItemCallback callback = new ToolPanel.ItemCallback() {
                        @Override
                        public void onItemClick(ToolItem toolItem) {
                            fastPhotoHelper.hideThumbnail();
                            activity.getHeadMenu().setItemVisible(0, false);
                            // Head menu item 0 is hidden, and a dialog offers two choices with ids
                            // 0 and 2. The chosen id goes straight to createOrEnterChannel.
                            IndexedMap<Integer, String> nameOption = new IndexedMap<Integer, String>();
                            nameOption.put(0, activity.getString2(R.string.real_time_call));
                            nameOption.put(2, activity.getString2(R.string.video_call));

                            new Dialog.DialogBuilder(activity).setStyle(2).setItems(nameOption)
                                    .setOnItemClickListener(new Dialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int id) {
                                            if (id == 0) {
                                                StatsReporter.report(10232, 0);  // 实时语音
                                            } else if (id == 2) {
                                                StatsReporter.report(10231, 0);
                                            }
                                            activity.getMainApp().getRtvStateMgr().createOrEnterChannel(activity, hashKey, id);
                                        }
                                    }).show();
                            chatMgr.setSelectedPosition(5);
                        }
                    };

                    ToolItem rtvItem = new ToolItem(activity.getString(R.string.real_time_call), R.drawable.tool_rtv, callback);
                    toolItems.add(rtvItem);
                }
            }

            // Only entity type 1 builds the conference item, and it starts the channel with id 1.
            floatRtvItem = (entityType == 1);
            if (floatRtvItem) {
                ToolPanel.ItemCallback rtvConfCallback = new ToolPanel.ItemCallback() {
                    @Override
                    public void onItemClick(ToolItem toolItem) {
                        StatsReporter.report(10226, 0);
                        fastPhotoHelper.hideThumbnail();
                        activity.getMainApp().getRtvStateMgr().createOrEnterChannel(activity, hashKey, 1);
                        chatMgr.setSelectedPosition(5);
                    }
                };

                // the conference item is built but not added to any list
                new ToolItem(activity.getString(R.string.rtv_conference), R.drawable.tool_rtv_conf, rtvConfCallback);
            }

            ToolPanel.ItemCallback sendFileCallback = new ToolPanel.ItemCallback() {
                @Override
                public void onItemClick(ToolItem toolItem) {

                    // Files cannot be sent in snap-chat mode. The tap ends in a toast before any
                    // report or screen change.
                    if (chatMgr.isSnapChatMode()) {
                        activity.showToastRes(R.string.snap_chat_cannot_send_file);
                        return;
                    }

                    StatsReporter.report(10227, 0);
                    String chatName = chatMgr.getChatName();
                    String hashKey = chatMgr.getHashKey();
                    MainApp app = activity.getMainApp();
                    PhotoSelectHolder photoSelectHolder = app.getPhotoSelectHolder();
                    photoSelectHolder.reset();
                    photoSelectHolder.setTitleAndSubtitle(hashKey, chatName);
                    app.getPhotoSelectHolder().setSelectedIndex(0);
                    chatMgr.setSelectedPosition(5);
                    ActivitySwitcher.openLocalFile(activity, 0);
                }
            };

            ToolItem sendFileItem = new ToolItem(activity.getString(R.string.send_file), R.drawable.tool_file, sendFileCallback);

            // Every subtype except that one value gets the file item in the normal list. In the
            // SMS list, only entity types 1 and 8 get it.
            if (subType != 694038984) {
                toolItems.add(sendFileItem);
            }

            if (entityType == 1 || entityType == 8) {
                smsToolItems.add(sendFileItem);
            }

            ToolPanel.ItemCallback getCardCallback = new ToolPanel.ItemCallback() {
                @Override
                public void onItemClick(ToolItem toolItem) {
                    StatsReporter.report(10229, 0);
                    MainApp app = activity.getMainApp();
                    // A network status of 0 is treated as offline: the card screen is not opened,
                    // and a toast asks the user to check the network.
                    if (app.getNetworkStatus().getStatus() != 0) {
                        chatMgr.setSelectedPosition(5);
                        ActivitySwitcher.openGetNameCard(activity, hashKey, 0);
                    } else {
                        activity.showToast(activity.getString2(R.string.net_error_please_check));
                    }
                }
            };
            ToolItem getCardItem = new ToolItem(activity.getString(R.string.get_card), R.drawable.tool_card, getCardCallback);

            ToolPanel.ItemCallback locationCallback = new ToolPanel.ItemCallback() {
                @Override
                public void onItemClick(ToolItem toolItem) {
                    StatsReporter.report(10228, 0);
                    MainApp app = activity.getMainApp();
                    if (app.getNetworkStatus().getStatus() != 0) {
                        chatMgr.setSelectedPosition(5);
                        // The shared location carries a timeout of -1 outside snap-chat mode.
                        // Inside it, the timeout is the snap-chat duration, so the location
                        // follows the same expiry.
                        int timeOut = -1;
                        if (chatMgr.isSnapChatMode()) {
                            timeOut = chatMgr.getSnapChatState().getDuration();
                        }
                        ActivitySwitcher.openShareLocation(activity, new ShareLocationItem(hashKey, timeOut));
                    } else {
                        activity.showToast(activity.getString2(R.string.net_error_please_check));
                    }
                }
            };
            ToolItem locationItem = new ToolItem(activity.getString(R.string.location), R.drawable.tool_location, locationCallback);

            // The card, location and snap-chat items go only to entity type 0 chats whose option
            // exists, is unrestricted and whose subtype is not 5. The snap-chat item is further
            // limited to users whose chat is enabled for that option.
            if (entityType == 0) {
                ListOption option = app.getViewDataMgr().getItem(subType);
                if (option != null && !option.isRestricted() && subType != 5) {
                    toolItems.add(getCardItem);
                    toolItems.add(locationItem);

                    if (activity.getMainApp().getUserViewData() != null
                            && activity.getMainApp().getUserViewData().isChatEnabledFor(option)) {
                        createSnapchatItem();
                        toolItems.add(snapchatItem);
                    }
                }
            }

            // Runs before the SMS list is complete. It touches only the input bar look and the
            // snap-chat item's tint, not list membership.
            updateSnapchatUi();
            // Entity types 1 and 8 get the card and location items in the SMS list.
            switch (entityType) {
                case 1:
                    smsToolItems.add(getCardItem);
                    smsToolItems.add(locationItem);
                    break;
                case 8:
                    smsToolItems.add(getCardItem);
                    smsToolItems.add(locationItem);
                    break;
            }

            UserViewData userViewData = app.getUserViewData();
            if (userViewData != null) {
                // When checkEnter fails, the file item is removed from both lists. Removing from a
                // list that never held it changes nothing.
                if (!userViewData.checkEnter(activity)) {
                    toolItems.remove(sendFileItem);
                    smsToolItems.remove(sendFileItem);
                }
            }

            updateRedDot();
        }
    }

    /**
     * The red-dot flag is read once, when the item is created, and the click closure keeps that
     * value. A click when it was set marks the guide shown and hides the dot. Every click then
     * recomputes the bar dot and toggles the snap-chat mode.
     */
    private void createSnapchatItem() {
        final MainApp app = activity.getMainApp();
        final boolean redDotVisible = app.getGuideBubbleMgr().shouldShowGuide(activity, "snap_chat_red_pot");
        ToolPanel.ItemCallback snapChatCallback = new ToolPanel.ItemCallback() {
            @Override
            public void onItemClick(ToolItem toolItem) {
                StatsReporter.report(10224, 0);
                if (redDotVisible) {
                    app.getGuideBubbleMgr().setGuideShown(activity, "snap_chat_red_pot");
                    snapchatItem.hideRedDot();
                    if (toolPanel != null) {
                        toolPanel.refresh();
                    }
                }
                updateRedDot();
                refreshSnapchatMode();
            }

        };
        snapchatItem = new ToolItem(activity.getString(R.string.snapchat), R.drawable.tool_snapchat, redDotVisible, snapChatCallback);
    }

    /**
     * Toggles the mode, then restyles the bar for the new state. When the mode is now on, SMS mode
     * gives way to keyboard (0) or normal (-1), matching whether the keyboard is up. Any other
     * mode goes to keyboard. Turning it off leaves mode unchanged.
     */
    private void refreshSnapchatMode() {
        ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
        chatMgr.switchSnapChatMode();
        updateSnapchatUi();
        updateSendButtonStyle(mode);
        if (chatMgr.isSnapChatMode()) {
            if (mode == 4) {
                if (chatView.isKeyboardShown()) {
                    setMode(0);
                } else {
                    setMode(-1);
                }
            } else {
                setMode(0);
            }
        }
    }

    /**
     * In recording mode (3) the button returns to the keyboard. In SMS mode an empty box gets a
     * toast, otherwise send(true). In any other mode send(false) runs only with input, and an
     * empty box is ignored silently.
     */
    @Override
    public void onSendClick() {
        if (mode == 3) {
            setMode(0);
        } else if (mode == 4) {
            if (editText.hasInput()) {
                editText.send(true);
            } else {
                activity.showToast(activity.getString2(R.string.metion_not_allow_send_empty_sms));
            }
        } else {
            if (editText.hasInput()) {
                editText.send(false);
            }
        }
    }

    @Override
    public BaseView getChatView() {
        return chatView;
    }

    /**
     * The record button doubles as an expand button. With text in the box, or in SMS mode, it
     * opens the full-window editor instead of recording. A second tap while recording (mode 3)
     * goes back to the keyboard.
     */
    private void onRecordClick() {
        if (mode == 3) { // 你已经在录音了,关掉吧
            setMode(0);
        } else if (mode == 4) { // send sms
            showFullWindowEdit();
        } else {
            if (editText.hasInput()) {
                showFullWindowEdit();
            } else {
                setMode(3);
            }
        }
    }

    private void onFaceClick() {
        if (mode == 1) { // 你已经在表情呢, 关了吧
            setMode(0);
        } else {
            setMode(1);
        }
    }

    /**
     * A second tap on the open tool panel hides the thumbnail and returns to normal. From SMS mode
     * the button leaves SMS mode, going to the keyboard if it is up and to normal otherwise. From
     * any other mode it opens the panel.
     */
    private void onToolClick() {
        if (mode == 2) {
            // 你已经在更多了,关掉
            fastPhotoHelper.hideThumbnail();
            setMode(-1);
        } else {
            if (mode == 4) {
                if (chatView.isKeyboardShown()) {
                    setMode(0);
                } else {
                    setMode(-1);
                }
            } else {
                setMode(2);
            }
        }
    }

    /**
     * The photo holder is reset and given this chat's hash key and name before the album opens, so
     * the album knows where selected pictures go.
     */
    private void onSendPictureClick() {
        StatsReporter.report(10236, 0);

        MainApp app = activity.getMainApp();
        ChatMsgManager chatMgr = app.getChatMsgManager();

        fastPhotoHelper.hideThumbnail();
        chatMgr.setSelectedPosition(5);

        String hashKey = chatMgr.getHashKey();
        String chatName = chatMgr.getChatName();
        PhotoSelectHolder photoSelectHolder = app.getPhotoSelectHolder();
        photoSelectHolder.reset();
        photoSelectHolder.setTitleAndSubtitle(hashKey, chatName);
        photoSelectHolder.setSelectedIndex(0);
        ActivitySwitcher.openPhotoAlbum(activity, new SendImageOpt());
    }

    public void hideFastPhoto() {
        fastPhotoHelper.hideThumbnail();
    }

    /**
     * The dialog pre-selects the current duration's position among the options, falling back to
     * the first entry when the duration is not listed. Picking key -1 toggles the mode off. Any
     * other value is sent as a setting message of type 3, and only while the network check passes.
     */
    private void onSnapchatSettingsClick() {
        final IndexedMap<Integer, String> options = DurationOptions.getDurationOptions();

        ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
        int duration = chatMgr.getSnapChatState().getDuration();
        int index = options.indexOfKey(Integer.valueOf(duration));

        if (index < 0) {
            index = 0;
        }
        new Dialog.DialogBuilder(activity).setTitle(R.string.snap_chat_time_title).setItems(index, options.values().toArray(new String[0]))
                .setListCallback(new Dialog.ListCallback() {
                    @Override
                    public void onSelected(int[] indices) {
                        int index = indices[0];
                        int value = options.keyAt(index);
                        if (value == -1) {
                            refreshSnapchatMode();
                        } else if (activity.checkNetwork(true)) {
                            SettingMessage msg = SettingMessage.create(3);
                            msg.setValue11(value);
                            activity.registerProcessMessage(msg);
                        }
                    }
                }).show();
    }

    /**
     * In snap-chat mode the bar gets the snap-chat background, the duration label and a hint made
     * of the duration's option text followed by the snap-chat string. Otherwise the hint is
     * cleared and the background is white. Both branches then tint the item, show or hide the
     * settings text and redraw an existing panel.
     */
    private void updateSnapchatUi() {
        ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
        boolean isSnapchat = chatMgr.isSnapChatMode();
        if (isSnapchat) {
            inputBarLayout.setBackgroundResource(R.drawable.inputbar_snapchat_bg);
            snapchatSettingsText.setText(chatMgr.getSnapChatState().getDurationLabel());

            final IndexedMap<Integer, String> options = DurationOptions.getDurationOptions();
            int duration = chatMgr.getSnapChatState().getDuration();
            String label = options.get(duration);

            editText.setHint(label + activity.getResources().getString(R.string.snap_chat));
        } else {
            editText.setHint("");
            inputBarLayout.setBackgroundColor(activity.getColorCompat(R.color.background_white));
        }

        if (snapchatItem != null) {
            snapchatItem.setTintColor(chatMgr.isSnapChatMode() ? R.color.snapchat_msg_background_orange : R.color.tool_bar_normal);
        }
        snapchatSettingsText.setVisibility(isSnapchat ? View.VISIBLE : View.GONE);
        if (toolPanel != null) {
            toolPanel.refresh();
        }
    }

    public void refreshCurrentMode() {
        updateSendButtonStyle(mode);
    }

    private void collapseToolbar() {
        // 收起所有输入选项,恢复之前状态
        resetToolbar();
    }

    public void hideKeyboard() { // 收起软键盘
        activity.closeSoftInput(editText);
    }

    /**
     * The height is given in dp and converted to pixels for the current screen. 0 collapses the
     * area, and both panels use 220.
     */
    private void setFunctionHeight(int newHeight) { // 动态调整functionLayout的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        lp.height = ScreenInfo.dpToPxInt(newHeight, activity);
        functionLayout.setLayoutParams(lp);
    }

    /**
     * Strips every non-digit and adds the rest to 10300 to form the report code. For example, a
     * key "face_12" gives "12", so the code is 10312. A key with no digits, or with digits too
     * large for an int (the exception is caught), gives 10300.
     */
    private int parseCodeFromText(String text) {
        Pattern pt = Pattern.compile("[^0-9]"); // 正则
        String code = pt.matcher(text).replaceAll("").trim();
        int result = 10300;
        try {
            if (!TextUtils.isEmpty(code)) {
                result += Integer.valueOf(code);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Each message draws one GIF frame: it invalidates the view and advances the frame. The bar is
     * held only weakly, so pending messages do not keep it reachable. Once it has been collected,
     * the next message empties the queue.
     */
    public static class GifFrameHandler extends Handler {
        private WeakReference<ChatFootBar> owner;

        public GifFrameHandler(ChatFootBar owner) {
            this.owner = new WeakReference<ChatFootBar>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatFootBar host = owner.get();
            if (host != null) {
                if (host.faceGifView != null) {
                    host.faceGifView.invalidate();
                    host.faceGifView.advanceFrame();
                }
            } else {
                this.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * isDown true shows the preview and starts animating; false hides the layout and does nothing
     * more. The GIF is read from the app assets at the default face path and drawn at 0.9 of the
     * picture scale. A failed asset open returns before any thread is started.
     */
    private void showGifPreview(String path, final String signCode, int paddingTop, int paddingLeft, boolean isDown) {
        if (facePreviewLayout != null) {
            facePreviewLayout.setVisibility(isDown ? View.VISIBLE : View.GONE);
            if (isDown) {
                InputStream inputStream;
                final GifFrameHandler handler = new GifFrameHandler(this);

                String filePath = UrlConfig.getDefaultFacePath(path);
                try {
                    inputStream = activity.getAssets().open(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                faceGifView.setScale(ScreenInfo.getPicScale() * 0.9f);
                faceGifView.setGifImage(inputStream);
                faceGifView.setPause(false);
                faceGifView.resume();

                // Sends a frame tick every 66 ms, about 15 per second, for as long as the static
                // flag is true. If the flag is already false, it exits after one sleep. Each
                // preview starts its own thread, and the previous one stops at its next check.
                Thread ticker = new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            SystemClock.sleep(66);
                            if (gifAnimating && gifThread == this) {
                                handler.sendMessage(handler.obtainMessage());
                            } else {
                                break;
                            }
                        }
                    }
                };
                // The field is set before start(), so the new thread's identity check passes from
                // its first tick. Any older ticker sees a different thread and stops at its next
                // check.
                gifThread = ticker;
                ticker.start();
                faceSignText.setText(signCode);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(facePreviewLayout.getLayoutParams());
                params.setMargins(paddingTop, paddingLeft - 20, 0, 0);
                facePreviewLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Static, so one flag governs the ticker threads of every bar instance. Setting it false stops
     * all of them within one 66 ms sleep.
     */
    public static void setGifAnimating(boolean gifAnimating) {
        ChatFootBar.gifAnimating = gifAnimating;
    }

    /**
     * The panel is created on first use, and the first call always forces a refresh. After that,
     * forceRefresh decides whether setToolItems reloads the items.
     */
    private void showToolPanel(boolean forceRefresh) {
        if (toolPanel == null) {
            toolPanel = new ToolPanel(activity);
            forceRefresh = true;
        }

        toolPanel.setToolItems(currentToolItems, forceRefresh);
        toolPanel.refresh();
    }

    /**
     * Does nothing in SMS mode (4). Face, tool and mode 5 fall back to normal (-1), while keyboard
     * (0) and recording (3) keep their value. The function area then collapses to 0 height, both
     * buttons get their default icons, and the panel views are removed. The hint is cleared only
     * outside snap-chat mode, which keeps its duration hint.
     */
    public void resetToolbar() { // 恢复状态并关闭展开的输入选项面板
        if (mode != 4) {
            if (ArrayUtil.contains(mode, 2, 1, 5)) {
                mode = -1;
            }

            setFunctionHeight(0);

            if (!activity.getMainApp().getChatMsgManager().isSnapChatMode()) {
                editText.setHint("");
            }

            toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg); // 恢复工具扩展的按钮
            faceButton.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.cc_chat_face_bg); // 恢复表情的按钮

            functionLayout.removeAllViews();

            fastPhotoHelper.hideThumbnail(); // 隐藏立刻发送这个选项
        }
    }

    /**
     * True for face (1), recording (3) and tool (2), the modes in which the function area or the
     * recorder owns the input instead of the keyboard.
     */
    public boolean isInputActive() {
        return (mode == 1 || mode == 3 || mode == 2);
    }

    public void setNotReadVisible(boolean isVisible) {
        notReadLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Id 0 selects the normal list; any other id selects the SMS list. Only the reference changes,
     * and the next showToolPanel displays it.
     */
    public void selectToolSet(int id) {
        if (id == 0) {
            currentToolItems = toolItems;
        } else {
            currentToolItems = smsToolItems;
        }
    }

    /**
     * With toolMode 4, every item except the photo ones is stripped. Otherwise, when the flag is
     * set, the first item with the VoIP icon is removed. shouldShowSnapchat runs on every call
     * because it is the left operand, so snap-chat visibility is rechecked even when nothing was
     * removed.
     */
    public void onVoipStateChanged(GroupInfoProcess gi, int subId) {
        if (gi != null && currentToolItems != null) {
            boolean isVoip = gi.isFlagA22(subId);
            boolean toolBarChanged = false;

            if (toolMode == 4) {
                removeNonPhotoTools();
            } else {
                if (isVoip) { // remove the item
                    for (int i = 0; i < currentToolItems.size(); i++) {
                        ToolItemBase item = currentToolItems.get(i);
                        if (item instanceof ToolItem) {
                            ToolItem toolItem = (ToolItem) item;
                            if (toolItem.getIconRes() == R.drawable.tool_voip) {
                                currentToolItems.remove(i);
                                toolBarChanged = true;
                                break;
                            }
                        }
                    }
                }
            }

            // the snapchat check refreshes the panel itself when it changes something
            if (!shouldShowSnapchat(gi, subId) && toolBarChanged) {
                showToolPanel(true);
            }
        }
    }

    /**
     * Only when the first number value for the sub id is 0 does this decide anything. Snap-chat is
     * then visible exactly when the user's chat-enabled value is TRUE. Returns whether the lists
     * changed.
     */
    private boolean shouldShowSnapchat(GroupInfoProcess gi, int subId) {
        boolean result = false;
        UserViewData uid = activity.getMainApp().getUserViewData();
        if (uid != null && currentToolItems != null && gi.getFirstNumberValue(subId) == 0) {
            boolean snapchatVisible = uid.getChatEnabled() == BooleanExtended.TRUE;
            result = setSnapchatItemVisible(snapchatVisible);
        }
        return result;
    }

    /**
     * The bar's red dot shows while the snap-chat item exists with its guide pending, or while the
     * short-video guide is pending.
     */
    private void updateRedDot() {
        final GuideBubbleMgr guideMgr = activity.getMainApp().getGuideBubbleMgr();
        boolean visible = (snapchatItem != null && guideMgr.shouldShowGuide(activity, "snap_chat_red_pot"));
        visible = visible || guideMgr.shouldShowGuide(activity, "short_video");
        toolRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding the item while the mode is on turns the mode off first. Changes happen only when the
     * wish differs from the item's presence and the chat's entity type is not 5. A list of 8 or
     * more gets the item at index 7; for example, 9 items put it eighth and 5 items put it last.
     * Removal clears it from the current and normal lists. Returns true on a change.
     */
    public boolean setSnapchatItemVisible(boolean visible) {
        boolean result = false;

        if (!visible && activity.getMainApp().getChatMsgManager().isSnapChatMode()) {
            // 隐藏阅后即焚时，同时退出阅后即焚模式
            refreshSnapchatMode();
        }

        boolean bContains = snapchatItem != null;
        int entityType = HashKeys.getType(activity.getMainApp().getChatMsgManager().getHashKey());
        if (visible != bContains && entityType != 5) {
            result = true;
            if (visible) {
                createSnapchatItem();
                if (currentToolItems.size() >= 8) {
                    currentToolItems.add(7, snapchatItem);
                } else {
                    currentToolItems.add(snapchatItem);
                }
            } else {
                currentToolItems.remove(snapchatItem);
                toolItems.remove(snapchatItem);
                snapchatItem = null;
            }
            updateRedDot();
            showToolPanel(true);
        }
        return result;
    }

    /**
     * The index advances only when an item is kept, so the item that slides into a removed slot is
     * checked too. For example, [photo, call, file] keeps photo at 0, removes call at 1, then
     * finds file at 1 and removes it. Entries that are not ToolItem are kept.
     */
    public void removeNonPhotoTools() {
        boolean isChanged = false;
        int i = 0;
        while (i < currentToolItems.size()) {
            ToolItemBase item = currentToolItems.get(i);
            boolean keep = true;
            if (item instanceof ToolItem) {
                ToolItem toolItem = (ToolItem) item;
                if (toolItem.getIconRes() != R.drawable.tool_pic && toolItem.getIconRes() != R.drawable.tool_photo) {
                    keep = false;
                }
            }
            if (!keep) {
                currentToolItems.remove(i);
                isChanged = true;
            } else {
                i++;
            }
        }
        if (isChanged) {
            showToolPanel(true);
        }
    }

    /**
     * The state holds the live editable with its spans and selection, plus a plain summary text
     * from formatDraftText.
     */
    public EditState getDraft() {
        String content = formatDraftText(editText.getText().toString());
        return new EditState(editText.getEditableText(), content, editText.getSelectionStart(), editText.getSelectionEnd());
    }

    /**
     * The spans are rebuilt from the raw draft text, and the cursor is placed at its end.
     */
    public EditState createDraft(String draft) {
        SpannableString spannableDraft = new SpannableString(draft);
        SpannableString pasteContent = activity.getMainApp().getChatMsgManager().getCopyMgr().getSpanHelper().applySpans(spannableDraft, activity);
        SpannableStringBuilder editableContent = new SpannableStringBuilder(pasteContent);
        return new EditState(editableContent, draft, draft.length());
    }

    /**
     * A null draft clears the box. An empty draft clears the box only if it has text. A draft
     * equal to the box content returns untouched, which keeps the cursor and spans. Otherwise the
     * box is cleared and the span-applied draft appended, with the draft flag set on the edit text
     * during this.
     */
    public void setDraft(EditState draft) {
        if (draft == null) {
            editText.setText("");
            return;
        }

        String editContent = editText.getEditableText().toString();
        String draftDataContent = draft.getContent();
        if (TextUtils.isEmpty(draftDataContent)) {
            if (!TextUtils.isEmpty(editContent)) {
                editText.setText("");
            }
            return;
        }

        if (draftDataContent.equals(editContent)) {
            return;
        }

        if (!TextUtils.isEmpty(editContent)) {
            editText.setText("");
        }

        editText.setIsSettingDraft(true);

        Editable editable = editText.getEditableText();
        SpannableString spannableDraft = new SpannableString(draft.getContent());
        editable.append(activity.getMainApp().getChatMsgManager().getCopyMgr().getSpanHelper().applySpans(spannableDraft, activity));
        editText.applyCopyData((BaseCopyMgr.CopyCount) null);
    }

    /**
     * Text made only of newlines, spaces and tabs becomes empty. Two inline token forms are then
     * replaced by bracketed photo and face labels, and emoticons are converted, so the summary
     * reads as plain text.
     */
    private String formatDraftText(String content) {
        if (content.replace("\n", "").replace(" ", "").replace("\t", "").equals("")) {
            content = "";
        }
        content = content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + activity.getString2(R.string.photo) + "]")
                .replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", "[" + activity.getString2(R.string.my_face_expression) + "]");

        return EmoticonUtils.replaceEmoticons(activity, content, false);
    }

    /**
     * The name and id lists are read index by index, so they must have the same length and order.
     * When the request came from typing "@" and that character is just before the cursor, it is
     * deleted so the first mention takes its place. Each mention goes in at the current cursor,
     * which then moves past it, so several mentions follow one another in list order.
     */
    public void insertMentions(ProcessMessage pm) {
        Editable developeableText = editText.getEditableText();
        ArrayList<String> nameList = pm.getNameList();

        if (nameList != null) {
            int len = nameList.size();
            if (len >= 1) {
                boolean needDeleteAtMention = pm.isFromAt();
                setMode(-1);
                int selection = editText.getSelectionStart();

                if (needDeleteAtMention && selection > 0 && selection <= developeableText.length() && developeableText.charAt(selection - 1) == '@') {
                    developeableText.delete(selection - 1, selection);
                }

                ArrayList<String> userIdList = pm.getIdList();
                for (int i = 0; i < len; i++) {
                    String name = nameList.get(i);
                    String id = userIdList.get(i);
                    String mention = AtMentionViewData.wrapMention(id);
                    selection = editText.getSelectionStart();

                    com.taltevan.chatMsg.SpanData.Builder builder = new com.taltevan.chatMsg.SpanData.Builder();
                    builder.setMention(true);
                    builder.setMentionName(name);
                    builder.setText(mention);
                    builder.setColor(ColorSpanParser.defaultColor);
                    builder.setRange(0, mention.length());
                    SpannableString mentionStr = new SpannableString(mention);
                    builder.apply(activity.getMainApp(), mentionStr);
                    // The span data is registered under the mention's text, so later span passes
                    // can restore the styled name from the plain wrapped id.
                    activity.getMainApp().getChatMsgManager().putSpanData(mention, builder);
                    developeableText.insert(selection, mentionStr);
                    editText.setSelection(selection + mentionStr.length());

                }

                // The chat's stored draft, if any, is brought up to date at once, so leaving the
                // chat right after inserting keeps the mentions.
                ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
                EditState draft = chatMgr.getCallback(chatMgr.getHashKey());
                if (draft != null) {
                    String content = formatDraftText(editText.getText().toString());
                    draft.update(editText.getEditableText(), content);
                    draft.setSelection(editText.getSelectionStart());
                }

            }
        }
    }

    /**
     * Offers the newest gallery photo for quick sending. The thumbnail shows for 10 seconds. The
     * timed hide goes through a main-looper handler that calls hideThumbnail through the outer
     * field, so it does nothing once release has nulled that field.
     */
    private class FastPhotoHelper {
        private ImageLoader imageLoader;
        private DisplayImageOptions displayOptions;
        private ImageItem latestImage;
        private Handler uiHandler;
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                uiHandler.sendMessage(uiHandler.obtainMessage());
            }
        };

        FastPhotoHelper() {
            imageLoader = activity.getMainApp().getImageLoader();
            displayOptions = activity.getMainApp().getImageOptions();
            // Seeded from the chat manager's pending image, so a photo already offered is
            // recognised by its path and not offered again.
            latestImage = activity.getMainApp().getChatMsgManager().getPendingImage();
            uiHandler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (fastPhotoHelper != null) {
                        fastPhotoHelper.hideThumbnail();
                    }
                }
            };
        }

        /**
         * True only when the newest image has a path different from the last one seen and its time
         * lies within 30 seconds of now, in either direction. For example, a new photo taken 20 s
         * ago gives an offset of 20000, which is true. Asking again right after gives false,
         * because the path now matches.
         */
        boolean checkRecentPhoto() {
            boolean hasRecent = false;
            ImageItem newImage = queryLatestImage(activity);
            String str1 = "ChatFootBar, 检查快捷发图1, newImage, ";
            TaltevanLog.info(str1 + newImage);
            if (newImage != null && (latestImage == null || latestImage.getMediaPath() == null || !latestImage.getMediaPath().equals(newImage.getMediaPath()))) {
                latestImage = newImage;
                activity.getMainApp().getChatMsgManager().setPendingImage(latestImage);
                // The stored time is in seconds, so it is scaled by 1000 before being compared
                // with the millisecond clock.
                long timeOffset = Math.abs(latestImage.getAddTime() * 1000L - System.currentTimeMillis());
                photoTimeOffset = timeOffset;
                TaltevanLog.info("ChatFootBar, 检查快捷发图2, thumb =" + newImage.getThumbnailPath() + ", image=" + newImage.getMediaPath() + ", timeOffset="
                        + timeOffset + ", dateAdded=" + latestImage.getAddTime());
                if (timeOffset <= 30000) {
                    hasRecent = true;
                }
            }
            return hasRecent;
        }

        /**
         * Asks the media store for images sorted by date_added, newest first, and reads only the
         * first row. The time stored is the DATE_MODIFIED column. Returns null when there is no
         * context, no cursor or no rows.
         */
        private ImageItem queryLatestImage(Context context) {
            ImageItem latest = null;
            if (context != null) {
                Cursor cur = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
                if (cur != null) {
                    if (cur.moveToNext()) {
                        latest = new ImageItem();
                        latest.setAddTime(cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
                        latest.setMediaPath(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
                    }
                    cur.close();
                }
            }
            return latest;
        }

        /**
         * Falls back to the full image when there is no thumbnail path. Nothing is shown when the
         * image equals the photo holder's tag. Each showing schedules its own hide 10 seconds
         * later.
         */
        void showThumbnail() {
            if (latestImage != null) {
                String thumbnail = latestImage.getThumbnailPath();
                String image = latestImage.getMediaPath();
                if (null == thumbnail || thumbnail.equals("")) {
                    thumbnail = image;
                }
                if (!image.equals(activity.getMainApp().getPhotoSelectHolder().getTag())) {
                    imageLoader.displayImage("file://" + thumbnail, fastPhotoButton, displayOptions);
                    fastPhotoSendLayout.setVisibility(View.VISIBLE);
                    fastPhotoSendLayout.postDelayed(hideRunnable, 10 * 1000);
                }
            }
        }

        /**
         * Also removes the pending timed hide, so a later showing is not cut short by an earlier
         * timer.
         */
        void hideThumbnail() {
            fastPhotoSendLayout.setVisibility(View.GONE);
            fastPhotoSendLayout.removeCallbacks(hideRunnable);
        }

        String getLatestPath() {
            return latestImage == null ? null : latestImage.getMediaPath();
        }

        void clearLatest() {
            latestImage = null;
        }
    }

    /**
     * Focus in touch mode is turned back on first, because the face, tool and recording modes turn
     * it off. Opening the keyboard also registers process message 82 with the chat's hash key.
     */
    private void openKeyboard() {
        editText.setFocusableInTouchMode(true);
        activity.showSoftInput(editText);

        ProcessMessage pm = ProcessMessage.create(82);
        pm.setHashKey(activity.getMainApp().getChatMsgManager().getHashKey());
        activity.registerProcessMessage(pm);
    }

    public void clearFocusAndHide() {
        editText.clearFocus();
        hideKeyboard();
    }

    public boolean isRecording() {
        return recordingLayout.isRecording();
    }

    public void stopRecording() {
        recordingLayout.stopRecording();
    }

    /**
     * The count shows only in SMS mode once the box reaches 3 lines. Below 500 it shows the length
     * in black. From 500 on it shows 500 minus the length in red, so 520 characters read -20.
     */
    public void updateSmsCount(int textLen) {
        if (mode == 4 && editText.getLineCount() >= 3) {
            smsLengthText.setVisibility(View.VISIBLE);

            if (textLen < 500) {
                smsLengthText.setText(String.valueOf(textLen));
                smsLengthText.setTextColor(activity.getColorCompat(R.color.black));
            } else {
                smsLengthText.setText(String.valueOf(500 - textLen));
                smsLengthText.setTextColor(activity.getColorCompat(R.color.red));
            }
        } else {
            smsLengthText.setVisibility(View.GONE);
        }
    }

    /**
     * Recording mode leaves the styles as they are. SMS mode always gets the blue send button.
     * Other modes depend on input: with text the send button is styled for snap-chat or normal and
     * the record button shows the expand background; without text the send text is grey and the
     * record icon returns.
     */
    private void updateSendButtonStyle(int newMode) {
        switch (newMode) {
            case 3:
                break;
            case 4:
                recordButton.setBackgroundResource(R.drawable.cc_chat_tool_open_bg);
                sendButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                sendButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
                break;
            default:
                if (editText.hasInput()) {
                    recordButton.setBackgroundResource(R.drawable.cc_chat_tool_open_bg);
                    boolean isSnapChatMode = activity.getMainApp().getChatMsgManager().isSnapChatMode();
                    if (isSnapChatMode) {
                        sendButton.setTextColor(ContextCompat.getColor(activity, R.color.snapchat_msg_background_orange));
                        sendButton.setBackgroundResource(R.drawable.cc_btn_snapchat_while);
                    } else {
                        sendButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        sendButton.setBackgroundResource(R.drawable.cc_btn_light_light_blue);
                    }

                } else {
                    recordButton.setBackgroundResource(R.drawable.rec);
                    sendButton.setTextColor(ContextCompat.getColor(activity, R.color.gray));
                    sendButton.setBackgroundResource(R.drawable.cc_btn_snapchat_while);
                }
        }
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public int getRecordMode() {
        return recordMode;
    }

    /**
     * Styles are applied and the field stored before any branch runs, so every helper called below
     * already sees the new mode. The SMS count is refreshed whenever mode 4 is entered or left.
     */
    public void setMode(int newMode) {
        updateSendButtonStyle(newMode);
        int oldMode = mode;
        mode = newMode;
        TaltevanLog.debug("ChatFootBar setMode : " + newMode);

        if ((oldMode == 4) || (mode == 4)) {
            updateSmsCount(editText.getTextLenIfSmsMode());
        }

        switch (mode) {
            case -1:
            case 5:
                hideKeyboard();
                resetToolbar();
                break;
            case 0:
                openKeyboard();
                resetToolbar();
                break;
            case 1:
                fastPhotoHelper.hideThumbnail(); //隐藏快速发送
                // With the keyboard up, this call only hides it. The panel is built when the mode
                // is set again, as refreshMode does (onPanelResize calls it) once the keyboard is
                // no longer shown.
                if (editText.isFocused() && chatView.isKeyboardShown()) {
                    hideKeyboard();
                    TaltevanLog.debug("ChatFootBar hideInputMethod");
                    break;
                }

                editText.setHint("");
                setFunctionHeight(220);
                functionLayout.removeAllViews();
                editText.setFocusableInTouchMode(false);
                toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);  //恢复工具扩展的按钮
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.cc_chat_write_bg);  //显示键盘的按钮
                initEmoticonPanel();
                functionLayout.addView(emoticonPanel.getView());
                animateToolPanel();
                break;
            case 2:
                // The photo check runs before the panel is built. A photo under 1.5 s old is shown
                // after an 800 ms delay.
                if (fastPhotoHelper.checkRecentPhoto()) { //弹出快速发送
                    if (photoTimeOffset < 1500) {
                        activity.postDelayedView(new Thread(new Runnable() {
                            @Override
                            public void run() { // 如果此刻activity可用
                                if (activity != null && fastPhotoHelper != null) {
                                    fastPhotoHelper.showThumbnail();
                                }
                            }
                        }), 800);
                    } else {
                        fastPhotoHelper.showThumbnail();
                    }
                }
                // As with the face panel, a visible keyboard is only hidden in this pass, and the
                // tool panel is added on a later pass.
                if (chatView.isKeyboardShown()) {
                    hideKeyboard();
                } else {
                    editText.setHint("");

                    toolButton.setImageResource(R.drawable.cc_chat_tool_collapse_bg);  //显示工具收起的按钮
                    faceButton.setVisibility(View.VISIBLE);
                    faceButton.setImageResource(R.drawable.cc_chat_face_bg);  //恢复表情的按钮

                    hideKeyboard();
                    setFunctionHeight(220);
                    functionLayout.removeAllViews();
                    editText.setFocusableInTouchMode(false);

                    showToolPanel(false);

                    functionLayout.addView(toolPanel.getPanelView());
                    animateToolPanel();
                }
                break;
            case 3:
                fastPhotoHelper.hideThumbnail();    //隐藏快速发送
                // Three checks come before recording: the keyboard is still up, the phone state is
                // 2, or the real-time voice state is not -1. Each one returns early, with the
                // phone and voice checks showing a toast.
                if (editText.isFocused() && chatView.isKeyboardShown()) {
                    hideKeyboard();
                    return;
                }

                if (PhoneCallMonitor.getCallState(activity) == 2) {
                    activity.showToast(activity.getString(R.string.rtv_opp_gsm_offhook));
                    return;
                }

                if (activity.getMainApp().getRtvStateMgr().getRtvState() != -1) {
                    activity.showToast(activity.getString(R.string.rtv_speaking_realtime_voice));
                    return;
                }

                editText.setHint("");
                toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);  //恢复工具扩展的按钮
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.cc_chat_face_bg);  //恢复表情的按钮

                hideKeyboard();
                editText.setFocusableInTouchMode(false);
                animateToolPanel();
                activity.getMainApp().getPhoneCallMonitor().start(activity);

                // Recording starts only once the audio permission is granted, and the bar then
                // returns to normal while RecordingLayout takes over. A denial leaves no recording
                // running.
                PermissionRequester.request(activity, new String[]{"android.permission.RECORD_AUDIO"}, "", new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        recordingLayout.start(recordMode);

                        LoginMessage lm = LoginMessage.create(34);
                        activity.registerProcessMessage(lm);

                        setMode(-1);
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public boolean onShowRationale(String[] strings) {
                        return false;
                    }
                });

                break;
            case 4: // sms mode
                fastPhotoHelper.hideThumbnail();
                toolButton.setImageResource(R.drawable.cc_chat_tool_sms_bg);
                faceButton.setVisibility(View.GONE);

                ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
                // Snap-chat mode is switched off on entering SMS mode. After the toggle the mode
                // is off, so refreshSnapchatMode does not call setMode again from here.
                if (chatMgr.isSnapChatMode()) {
                    refreshSnapchatMode();
                }

                String hint = activity.getString(R.string.send_sms);
                int[] hashKeyArray = HashKeys.parse(chatMgr.getHashKey());
                int entityType = hashKeyArray[0];
                // The hint names the target: entity type 0 adds the chat name, type 1 adds the
                // group member list string, and other types keep the bare send-SMS text.
                switch (entityType) {
                    case 0:
                        hint = hint + chatMgr.getChatName();
                        break;
                    case 1:
                        hint = hint + activity.getString(R.string.normal_group_member_list);
                        break;
                }
                editText.setHint(hint);

                // The keyboard opens 80 ms later, and only if mode is still 4 by then, so a quick
                // switch away does not bring it back up.
                activity.postDelayedView(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == 4) {
                            openKeyboard();
                        }
                    }
                }, 80);

                setFunctionHeight(0);
                functionLayout.removeAllViews();

                break;
        }
    }

    /**
     * A new panel is built on every entry into face mode. Its tabs are 0, then 1 if emoji is
     * enabled in the prefs, then 2.
     */
    private void initEmoticonPanel() {
        ArrayList<Integer> tabList = new ArrayList<>();
        tabList.add(Integer.valueOf(0));  // tab #1: default

        EmoticonPrefs prefs = EmoticonPrefs.getInstance(activity);
        final boolean bEmojiEnable = prefs.isEmojiEnable();
        if (bEmojiEnable) {
            tabList.add(Integer.valueOf(1));   // tab #2: emoji
        }
        tabList.add(Integer.valueOf(2));  // tab #3: installed personal

        // Each time the panel is built, an upload message is registered, with the kept emoticons
        // for the service to compare if the view data map has entries.
        IndexedMap<String, ViewDataInfo> viewDataMap = activity.getMainApp().getEmoticonManager().getEmoticons();
        // An upload message is registered every time. It carries the kept emoticons when the view
        // data map has any, and a status message otherwise.
        if ((viewDataMap != null) && (viewDataMap.size() > 0)) {
            activity.registerProcessMessage(FileUploadPM.forItemList(viewDataMap.values()));
        } else {
            activity.registerProcessMessage(FileUploadPM.forStatus());
        }

        emoticonPanel = new EmoticonPanel(activity.getSupportFragmentManager(), activity, emoticonPageIndex, tabList);
        emoticonPanel.setListener(new EmoticonCallback() {
            @Override
            public void onEmoticonSelected(View view, int kind, CharSequence resource, String key) {
                // The tapped emoticon is reported under its code from parseCodeFromText, and its
                // resource is inserted at the cursor.
                int code = parseCodeFromText(key);
                StatsReporter.report(code, 0);
                int insertPos = editText.getSelectionStart();
                Editable localEditable = editText.getEditableText();
                localEditable.insert(insertPos, resource);
            }

            @Override
            public void onEmoticonPicked(ViewDataInfo info) {
                activity.getMainApp().getChatMsgManager().sendCustomEmoticon(activity, info);
            }

            @Override
            public void onViewClick(View v) {
                editText.deleteLastChar();
            }

            @Override
            public void onViewLongClick(View v) {
                ActivitySwitcher.openEmoticonManager(activity, bEmojiEnable);
            }

            @Override
            public void onTextSend(String path, int paddingTop, int paddingLeft, boolean isDown) {
                // The GIF asset name comes from the PNG path by replacing every occurrence of
                // "png" with "gif". For example, "face/12.png" becomes "face/12.gif".
                String code = path.replace("png", "gif");
                String signCode = EmoticonUtils.getFaceSign(activity, EmoticonUtils.getFaceIndex(path));
                showGifPreview(code, signCode, paddingTop, paddingLeft, isDown);
            }

            @Override
            public void onPageSelected(int position) {
                emoticonPageIndex = position;
            }
        });
    }

    /**
     * Calls onKeyboardResize 17 times in a row, with offsets 50, 75, and so on up to 450, each
     * with height 220. All 17 calls run synchronously in this one method call.
     */
    private void animateToolPanel() {
        for (int i = 50; i < 451; i = i + 25) {
            chatView.onKeyboardResize(true, 220, i);
        }
    }

    public void scrollPanelToTop() {
        chatView.scrollToBottom(50);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Re-runs the current mode's setup, for example rebuilding the face panel or rechecking
     * recording.
     */
    public void refreshMode() {
        TaltevanLog.debug("ChatFootBar setCurMode : " + mode);
        setMode(mode);
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * Only stored and returned here. Nothing in this class reads it to block input.
     */
    private boolean inputEnabled = true;

    public void exitMode() {
        setMode(-1);
    }

    public boolean isSmsMode() {
        return mode == 4;
    }

    /** A panel laid over the bar; it takes resize and mention events while it is set. */
    public ChatBar.AttachedPanel attachedPanel = null;
    /**
     * Starts at -1, so the first setObjectType with any other value rebuilds the tool items.
     */
    private int objectType = -1;
    /**
     * Only stored here.
     */
    private int feedbackSupport = 0;

    /** The face or tool panel is open. */
    public boolean isPanelShowing() {
        return mode == 1 || mode == 2;
    }

    /** In SMS mode the panel stays when the keyboard opens. */
    public boolean isKeepingPanel() {
        return isSmsMode();
    }

    /** The keyboard changed while a panel shows: the panel is laid out again. */
    public void onPanelResize() {
        refreshMode();
    }

    /** The chat's type; the tool items follow it. */
    public void setObjectType(int type) {
        // The lists are rebuilt only when the type actually changes. Repeating the same type keeps
        // the current items.
        if (objectType != type) {
            objectType = type;
            initToolItems();
        }
    }

    /**
     * Only the record button's enabled state changes, and the other buttons keep working.
     */
    public void setVoiceDisabled(boolean disabled) {
        recordButton.setEnabled(!disabled);
    }

    /** Whether the chat takes feedback (1) or not (0). */
    public void setFeedbackSupport(int support) {
        feedbackSupport = support;
    }

    /** The draft kept for the chat hashKey (the caller shows it with setDraft). */
    public EditState loadDraft(String hashKey) {
        return activity.getMainApp().getChatMsgManager().getCallback(hashKey);
    }

    /** The custom faces changed: an open face panel is built again. */
    public void updateFace(String faceData) {
        // Only an open face panel (mode 1) is rebuilt. Otherwise the new faces appear the next
        // time the panel opens.
        if (mode == 1) {
            refreshMode();
        }
    }

    /** Leaving the chat: keyboard and panels close. */
    public void onLeave() {
        hideKeyboard();
        resetToolbar();
    }

    @Override
    public BaseEditText getEditText() {
        return editText;
    }

    /**
     * Returns 0 when nothing blocks the chat. Only chats whose hash key type is 1 are checked, in
     * order: sub id 1 gives the frozen-enterprise text, then a human status of 1 for the object
     * type, then a loading chat manager. The first match wins.
     */
    public static int getFreezeReasonRes(BaseActivity activity) {
        int result = 0;
        MainApp app = activity.getMainApp();
        ChatMsgManager chatMgr = app.getChatMsgManager();
        String hashKey = chatMgr.getHashKey();
        if (!TextUtils.isEmpty(hashKey) && HashKeys.getType(hashKey) == 1) {
            int id = chatMgr.getCurrentObjectType();
            UserViewData uvd = app.getUserViewData();
            int subType = chatMgr.getCurrentSubId();
            if (subType == 1) {
                result = R.string.this_enterprise_is_freeze;
            } else if (uvd != null && uvd.getHumanStatus(id) == 1) {
                result = R.string.enterprise_admin_unfreeze_you;
            } else if (chatMgr.isLoading()) {
                result = R.string.freeze_normal_group_please_check;
            }
        }
        return result;
    }

    /**
     * Listeners are detached before the objects that call them are released, so no callback
     * arrives during teardown. currentToolItems is one of the two lists, so its clear finds it
     * already empty. After the clears, the view fields are nulled.
     */
    public void release() {
        if (panelHelper != null) {
            panelHelper.release();
        }

        if (toolPanel != null) {
            toolPanel.release();
        }

        if (fastPhotoHelper != null) {
            fastPhotoHelper.clearLatest();
        }

        if (recordingLayout != null) {
            recordingLayout.setListener(null);
            recordingLayout.release();
            recordingLayout = null;
        }

        if (recordingListener != null) {
            recordingListener = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (editText != null) {
            editText.release();
        }

        if (emoticonPanel != null) {
            emoticonPanel.clearImageCache();
        }

        if (activity != null && activity.getMainApp().getChatMsgManager() != null) {
            activity.getMainApp().getChatMsgManager().setScrollCallback(null);
        }

        toolItems.clear();
        smsToolItems.clear();
        currentToolItems.clear();

        editText = null;
        panelHelper = null;
        toolPanel = null;
        fastPhotoHelper = null;
        chatView = null;
        rootView = null;
        inputBarLayout = null;
        recordButton = null;
        faceButton = null;
        toolButton = null;
        smsLengthText = null;
        fastPhotoSendLayout = null;
        fastPhotoButton = null;
        notReadLayout = null;
        facePreviewLayout = null;
        faceSignText = null;
        faceSignText = null;
        if (faceGifView != null) {
            faceGifView.release();
            faceGifView = null;
        }
        loadingDialog = null;
        toolItems = null;
        smsToolItems = null;
        currentToolItems = null;
    }

    /**
     * Set while the full-window editor is open, and nulled when it is dismissed.
     */
    public ChatFullWindowEditView fullWindowEditView;

    /**
     * Restores focus to the box, which the face, tool and recording modes had made unfocusable in
     * touch mode.
     */
    private void onFullWindowClosed() {
        fullWindowEditView = null;
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * Switches to keyboard mode first, which closes any panel, then opens the editor with this bar
     * and a dismiss callback that restores focus.
     */
    private void showFullWindowEdit() {
        setMode(0);
        fullWindowEditView = new ChatFullWindowEditView(activity, this);
        fullWindowEditView.setDismissCallback(new ChatFullWindowEditView.DismissCallback() {
            @Override
            public void onDismissed() {
                onFullWindowClosed();
            }
        });
        fullWindowEditView.showEditor();
    }
}
