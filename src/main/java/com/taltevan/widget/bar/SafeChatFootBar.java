/*
 * Drives the input bar at the foot of a secure chat screen: it binds the bar's buttons, edit
 * field, recording layout and the emoticon and tool panels, and routes each tap through a
 * restriction check into setMode, which switches between keyboard, emoticon panel, tool panel,
 * recording and a counted text-entry mode. The integer currentMode records which of these is open,
 * while funcMode, set from outside, blocks some buttons. Most actions end in calls on the
 * SafeChatFragment held by MainApp, which owns the chat hash key, snap-chat state, drafts and
 * sending. An inner helper offers the newest gallery photo as a quick-send thumbnail, and a ticker
 * thread animates the emoticon GIF preview. After release() the bar's fields are null and it must
 * not be used again.
 */
package com.taltevan.widget.bar;

import android.content.ContentResolver;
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
import android.view.ViewGroup;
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
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.chatMsg.parse.ColorSpanParser;
import com.taltevan.chatMsg.model.DurationOptions;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ActivityRefUtils;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.MediaFolderManager;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioUtils;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.prefs.EmoticonPrefs;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.TestMessage;
import com.taltevan.serialization.SafeShareLocationItem;
import com.taltevan.view.BaseView;
import com.taltevan.view.ChatFullWindowEditView;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.imageOpt.DefaultImageOpt;
import com.taltevan.viewData.imageOpt.SafeChatSendImageOpt;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaData;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.picker.PreviewUiCallback;
import com.taltevan.viewData.picker.PhotoSendConfig;
import com.taltevan.viewData.picker.SendUiCallback;
import com.taltevan.widget.BaseEditText;
import com.taltevan.widget.GifView;
import com.taltevan.widget.ImageTextButton;
import com.taltevan.widget.RecordTranslate.RecordingLayout;
import com.taltevan.widget.SafeChatEditText;
import com.taltevan.widget.ToolItemBase;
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
 * Two integer modes steer the bar: currentMode says what is open (-1 nothing, 0 keyboard, 1
 * emoticon panel, 2 tool panel, 3 recording, 4 a mode with its own hint, send styling and a
 * 500-character counter, 5 a value that collapses like -1), and funcMode limits which buttons
 * respond. Everything is wired in the constructor only when view.getView() returns a root view;
 * otherwise every view field stays null.
 */
public class SafeChatFootBar implements ChatBar {

    /**
     * Static and volatile, so one flag governs the GIF tickers of every footbar instance across
     * threads; a ticker exits on its next tick once this is false, so setGifRunning(true) must
     * have been called for a preview to animate.
     */
    private static volatile boolean sGifRunning = false;

    private BaseActivityWithToolBar activity = null;
    public ChatFullWindowEditView fullWindowEditView;
    /**
     * Page of the emoticon panel last selected; each new EmoticonPanel is built with it, so
     * reopening the panel returns to that page.
     */
    private int emoticonIndex;
    private EmoticonPanel emoticonPanel;
    /**
     * Milliseconds between the newest gallery image's time and now, written by checkRecentPhoto;
     * setMode(2) delays the thumbnail by 800 ms when it is under 1500.
     */
    private long imageTimeOffset;

    private RelativeLayout inputBar = null;
    private ImageTextButton recordButton = null;
    private ImageButton faceButton = null;
    private ImageButton toolButton = null;
    private ImageButton sendPictureButton = null;
    private TextView sendButton = null;
    private ImageView toolRedDot = null;
    private TextView smsLengthText = null;
    private RelativeLayout fastPhotoSendLayout = null;
    private ImageButton fastPhotoButton = null;
    private RecentPhotoShortcut fastPhotoHelper = null;

    private RecordingLayout recordingLayout = null;

    private TextView snapchatSettingsText = null;

    private SafeChatEditText editText = null;
    private LinearLayout functionLayout = null;
    private ToolPanelBase toolPanel = null;
    private ToolPanel toolItemPanel = null;
    private RelativeLayout notReadLayout = null;
    private RelativeLayout facePreviewLayout = null;
    private TextView faceSignText = null;
    private GifView faceGifView = null;
    /**
     * Identity of the latest GIF preview's ticker; an older ticker compares itself with this field
     * and exits when they differ.
     */
    private volatile Thread gifThread = null;
    private Dialog dialog = null;
    /**
     * Restriction level written by setFuncMode or setState: 1 blocks every tap through the shared
     * click listener, 2 to 4 block fewer buttons, 0 blocks none.
     */
    private int funcMode = 0;
    private ArrayList<ToolItemBase> toolItems = null;
    private ArrayList<ToolItemBase> functionItems = null;
    /**
     * Not a third list: it points at toolItems or functionItems as chosen by setToolList, so
     * removals through it change that list.
     */
    private ArrayList<ToolItemBase> currentToolItems = null;
    /**
     * Chooses how onRecordFinished sends a finished recording: 0 the file with its text, 1 the
     * file alone, 2 the text alone.
     */
    private int recordType = 0;
    private ToolItem snapChatItem = null;
    private int currentMode = -1;

    private SafeChatView view;
    private View rootView;

    private RecordingLayout.RecordingListener recordListener;

    /**
     * Binds views from the chat view's root and wires listeners; the root's context must be a
     * BaseActivityWithToolBar or the cast throws. Order matters: activity is set before
     * RecentPhotoShortcut is built, because that helper reads activity in its field initialisers,
     * and fastPhotoButton, inputBar and the edit field are bound before initToolItems, which
     * attaches a listener to the first and styles the others through refreshSnapChatHint.
     */
    public SafeChatFootBar(SafeChatView chatview) {
        this.view = chatview;
        this.rootView = view.getView();
        if (rootView != null) {
            activity = (BaseActivityWithToolBar) rootView.getContext();
            inputBar = (RelativeLayout) rootView.findViewById(R.id.input_bar);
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

            editText = (SafeChatEditText) rootView.findViewById(R.id.edit_msg);
            functionLayout = (LinearLayout) rootView.findViewById(R.id.function);
            notReadLayout = (RelativeLayout) rootView.findViewById(R.id.not_read);

            facePreviewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_face_preview);
            faceSignText = (TextView) rootView.findViewById(R.id.tv_face_sign);
            faceGifView = (GifView) rootView.findViewById(R.id.gifview_image);

            // Installs a host listener that overrides none of the listener's methods.
            activity
                    .getMainApp()
                    .getSafeChatFragment()
                    .setHostListener(new SafeChatFragment.ChatHostListener() {
                    });

            recordingLayout = (RecordingLayout) rootView.findViewById(R.id.recordLayout);
            recordListener =
                    new RecordingLayout.RecordingListener() {
                        @Override
                        public void onRecordCanceled() {
                            recordingLayout.reset();
                        }

                        // A restricted chat discards the recording, resets the layout and returns
                        // before any send.
                        @Override
                        public void onRecordFinished(String text, String path) {
                            int codeLimitHint = getLimitHintRes(activity);
                            if (codeLimitHint != 0) {
                                activity.showToast(activity.getString2(codeLimitHint));
                                FileUtils.deleteFile(path);
                                recordingLayout.reset();
                                return;
                            }

                            // Cases 0 and 1 both go through sendImage with the file's duration and
                            // toast a failure instead when the file is gone; only case 0 passes
                            // the recognised text along. Case 2 deletes the file and sends the
                            // text as a plain message, refusing empty text.
                            switch (recordType) {
                                case 0: {
                                    if (!FileUtils.fileExists(path)) {
                                        activity.showToastRes(R.string.send_record_fail);
                                        break;
                                    }

                                    activity
                                            .getMainApp()
                                            .getSafeChatFragment()
                                            .sendImage(
                                                    activity,
                                                    path,
                                                    AudioUtils.getDuration(path),
                                                    text);
                                    break;
                                }

                                case 1: {
                                    if (!FileUtils.fileExists(path)) {
                                        activity.showToastRes(R.string.send_record_fail);
                                        break;
                                    }

                                    activity
                                            .getMainApp()
                                            .getSafeChatFragment()
                                            .sendImage(
                                                    activity,
                                                    path,
                                                    AudioUtils.getDuration(path),
                                                    null);
                                    break;
                                }
                                case 2:
                                    FileUtils.deleteFile(path);

                                    if (TextUtils.isEmpty(text)) {
                                        activity.showToastRes(R.string.send_record_text_fail);
                                        break;
                                    }

                                    activity.getMainApp().getSafeChatFragment().sendText(activity, text);
                                    break;
                                default:
                                    break;
                            }

                            // The reset is queued on the layout's message queue instead of run
                            // inside this callback, and it is reached on every path through the
                            // switch, failures included.
                            recordingLayout
                                    .post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    recordingLayout.reset();
                                                }
                                            });
                        }

                        @Override
                        public void onRecordingStateChanged(boolean isDisplay) {
                            TaltevanLog.trace("footbar_trace", "SafeChatFootBar:changeMenuDisplay:253:isDisplay=" + isDisplay);
                            // While the recording overlay shows, the edit field, face and tool
                            // buttons, list touches, header item 0 and back navigation are all
                            // disabled; the same flag set to false re-enables each of them.
                            recordButton.setBackgroundResource(
                                    isDisplay ? R.drawable.audio_inputing : R.drawable.rec);

                            inputBar.setClickable(!isDisplay);

                            editText.setClickable(!isDisplay);
                            editText.setFocusable(!isDisplay);
                            editText.setFocusableInTouchMode(!isDisplay);
                            editText.setEnabled(!isDisplay);

                            faceButton.setClickable(!isDisplay);
                            toolButton.setClickable(!isDisplay);

                            view.setListTouchEnabled(!isDisplay);

                            activity.getHeadMenu().setItemEnabled(0, !isDisplay);
                            view.setBackEnabled(!isDisplay);
                        }
                    };
            recordingLayout.setListener(recordListener);
            fastPhotoHelper = new RecentPhotoShortcut();

            // Both start hidden; setNotReadVisible and updateLengthHint show them later.
            setNotReadVisible(false);
            smsLengthText.setVisibility(View.GONE);
            // One listener serves every button, so the checks run in a fixed order: funcMode
            // blocks first, then the restriction hint from getLimitHintRes for every view except
            // the face button and the edit field, then dispatch by view identity.
            View.OnClickListener clickListener =
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            // Some buttons are blocked depending on the current function mode
                            if (funcMode == 1) {
                                return;
                            }

                            // Record is blocked only with an empty field, because with text it
                            // opens the full-window editor instead of recording (see
                            // onRecordClick).
                            if (((funcMode == 2) && ((v == toolButton) || (v == faceButton) || ((v == recordButton) && (editText.getText().length() == 0)))))
                                return;

                            if (((funcMode == 3) && ((v == toolButton) || ((v == recordButton) && (editText.getText().length() == 0)))))
                                return;

                            if (((funcMode == 4) && ((v == recordButton) && (editText.getText().length() == 0))))
                                return;

                            if (v != faceButton && v != editText) {
                                int limitHintRes = getLimitHintRes(activity);
                                if (limitHintRes != 0) {
                                    activity.showToast(activity.getString2(limitHintRes));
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
                                // The not-read banner jumps the list to its bottom.
                                SafeChatFootBar.this.view.scrollToBottom(0);
                            } else if (v == editText) {
                                // Tapping the field opens the keyboard through mode 0, except in
                                // mode 4, whose own branch in setMode shows the keyboard.
                                if (funcMode != 1) {
                                    if (currentMode != 4) {
                                        setMode(0);
                                    }
                                } else {
                                    setMode(-1);
                                }
                            } else if (v == snapchatSettingsText) {
                                onSnapchatSettingsClick();
                            } else {
                                onEditClick();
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

            editText.setChatFootBar(this);
            initToolItems();
            // onShow refreshes the snap-chat hint and styling; onHide only shows a failure toast.
            activity
                    .getMainApp()
                    .getSafeChatFragment()
                    .setEventListener(
                            new SafeChatFragment.ChatStateListener() {
                                public void onShow() {
                                    refreshSnapChatHint();
                                }

                                public void onHide() {
                                    activity.showToastRes(R.string.deal_fail_please_try_letter);
                                }
                            });
        }
    }

    /**
     * A repeated mode returns at once, so repeated calls have no side effects. Mode 1 disables
     * chatting and closes panels, 2 closes panels, 3 closes them unless the emoticon panel
     * (currentMode 1) is open, and 0 and 4 only re-enable chatting.
     */
    public void setFuncMode(int mode) {
        if (funcMode == mode) {
            return;
        }
        funcMode = mode;
        switch (mode) {
            case 0:
                editText.setChatAble(true);
                break;
            case 1:
                editText.setChatAble(false);
                collapseFunctionPanel();
                break;
            case 2:
                editText.setChatAble(true);
                collapseFunctionPanel();
                break;
            case 3:
                editText.setChatAble(true);
                if (currentMode != 1) {
                    collapseFunctionPanel();
                }
                break;
            case 4:
                editText.setChatAble(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds both item lists from scratch and points currentToolItems at toolItems. With an empty
     * hash key it logs and returns, leaving both lists empty and the fast-photo button without a
     * listener. The hash key parses to [type, id]. functionItems ends up ordered picture, then the
     * conference item if allowed, then card and location for type 1; toolItems holds at most the
     * snap-chat item.
     */
    public void initToolItems() {
        toolItems = new ArrayList<>();
        functionItems = new ArrayList<>();

        currentToolItems = toolItems;
        final MainApp app = activity.getMainApp();
        final SafeChatFragment chatFragment = app.getSafeChatFragment();
        final String hashKey = chatFragment.getChatHashKey();
        if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.wtf("debugTest", "SafeChatFootBar(initToolItems) :hashKey is null");
            return;
        }
        int[] keys = HashKeys.parse(hashKey);
        final int type = keys[0];
        final int id = keys[1];

        fastPhotoButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // recentPath only gates the tap: the previewed item is the first entry of
                        // folder 0, not this path.
                        String recentPath = fastPhotoHelper.getRecentMediaPath();

                        if (recentPath == null || recentPath.equals("")) {
                            return;
                        }

                        MediaFolderManager mediaMgr = MediaFolderManager.getInstance();
                        mediaMgr.init(activity.getApplicationContext());
                        MediaFolder folder = mediaMgr.getFolder(0, true);

                        if (folder == null || folder.getMediaItems() == null) {
                            return;
                        }

                        // The same toggleSnapChatMode(5) call precedes or follows each screen
                        // launched from the tool items and the picture button.
                        chatFragment.toggleSnapChatMode(5);
                        String hashKey = chatFragment.getChatHashKey();
                        String chatName = chatFragment.getCurrentChatName();
                        PhotoSelectHolder holder = activity.getMainApp().getPhotoSelectHolder();
                        // The holder is shared app-wide, so it is reset and tagged with this
                        // chat's hash key and name before the preview screen reads it.
                        holder.reset();
                        holder.setTitleAndSubtitle(hashKey, chatName);
                        holder.setSelectedIndex(1);
                        SafeChatSendImageOpt opt = new SafeChatSendImageOpt();
                        opt.setMediaData(new MediaData());
                        ((PhotoSendConfig) opt.getUiParams()).setSelectable(false);
                        opt.getMediaData().add(folder.getMediaItems().valueAt(0));
                        ActivitySwitcher.openPhotoPreviewTypeThree(activity, opt, 0);
                    }
                });

        // The red dot shows while the short_video guide is pending; a click on the selected item
        // marks the guide shown, hides the dot and refreshes both the panel and the tool button's
        // dot.
        final ToolItem pictureItem =
                new ToolItem(
                        activity.getString(R.string.take_photo_or_video),
                        R.drawable.tool_photo,
                        app.getGuideBubbleMgr().shouldShowGuide(activity, "short_video"),
                        new ToolPanel.ItemCallback() {

                            public void onItemClick(ToolItem toolItem) {
                                if (toolItem.isSelected()) {
                                    app.getGuideBubbleMgr()
                                            .setGuideShown(activity, "short_video");
                                    toolItem.hideRedDot();
                                    if (toolItemPanel != null) {
                                        toolItemPanel.refresh();
                                    }
                                    refreshToolButton();
                                }
                                StatsReporter.report(10233, 0);
                                fastPhotoHelper.hideThumbnail();
                                String chatName = chatFragment.getCurrentChatName();
                                String hashKey = chatFragment.getChatHashKey();
                                app.getPhotoSelectHolder().setTitleAndSubtitle(hashKey, chatName);
                                app.getPhotoSelectHolder()
                                        .setSelectedIndex(1);
                                ActivitySwitcher.takePhotoOrRecord((BaseActivity) activity, (SendUiCallback) new DefaultImageOpt() {
                                    @Override
                                    public void onSendFromPreview(WeakReference<BaseActivity> weakActivity) {
                                        if (!ActivityRefUtils.isInvalid(weakActivity)) {
                                            String[] obj = MainApp.getInstance().getPhotoSelectHolder().getTitleAndSubtitle();
                                            if (obj[0] == null) {
                                                ActivitySwitcher.openMainActivityDefault(weakActivity.get());
                                            } else {
                                                ActivitySwitcher.openSafeChatWithHash(weakActivity.get(), obj[0], "");
                                            }
                                        }
                                    }
                                });
                                chatFragment.toggleSnapChatMode(5);
                            }
                        });

        functionItems.add(pictureItem);

        if (type == 0) {
            ListOption option = app.getViewDataMgr().getItem(id);
            if (option != null) {
                option.isRead();
            }
        }

        // The conference item is offered only when SafeChatEditText.isPlainTextOnly is true for
        // this hash key.
        if (SafeChatEditText.isPlainTextOnly(activity, hashKey)) {
            ToolItem rtvItem =
                    new ToolItem(
                            activity.getString(R.string.rtv_conference),
                            R.drawable.tool_rtv_conf,
                            new ToolPanel.ItemCallback() {

                                public void onItemClick(ToolItem toolItem) {
                                    StatsReporter.report(10226, 0);
                                    fastPhotoHelper.hideThumbnail();
                                    activity
                                            .getMainApp()
                                            .getRtvStateMgr()
                                            .createOrEnterChannel(
                                                    activity, hashKey, 1);
                                    chatFragment.toggleSnapChatMode(5);
                                }
                            });

                    functionItems.add(rtvItem);
        }

        ToolItem carditem =
                new ToolItem(
                        activity.getString(R.string.get_card),
                        R.drawable.tool_card,
                        new ToolPanel.ItemCallback() {
                            @Override
                            public void onItemClick(ToolItem toolItem) {
                                StatsReporter.report(10229, 0);

                                // Network status 0 is treated as offline: a toast replaces the
                                // launch of the card screen.
                                if (activity.getMainApp().getNetworkStatus().getStatus() != 0) {
                                    chatFragment.toggleSnapChatMode(5);
                                    ActivitySwitcher.openGetNameCard(
                                            activity, hashKey, 1);
                                } else {
                                    activity.showToast(
                                            activity.getString2(R.string.net_error_please_check));
                                }
                            }
                        });

        ToolItem locationitem =
                new ToolItem(
                        activity.getString(R.string.location),
                        R.drawable.tool_location,
                        new ToolPanel.ItemCallback() {

                            public void onItemClick(ToolItem toolItem) {
                                StatsReporter.report(10228, 0);
                                if (activity.getMainApp().getNetworkStatus().getStatus()
                                        != 0) {
                                    chatFragment.toggleSnapChatMode(5);
                                    // The shared location carries the send queue's duration while
                                    // snap mode is on, and -1 otherwise.
                                    ActivitySwitcher.openShareLocation(activity, new SafeShareLocationItem(hashKey, chatFragment.isCurrentSnapChatMode() ? chatFragment.getSendQueue().getDuration() : -1));
                                } else {
                                    activity.showToast(
                                            activity.getString2(R.string.net_error_please_check));
                                }
                            }
                        });

        // The snap-chat item is added only for type 0 chats with an unread option, an id other
        // than 5, and an option that shares an item with the current user.
        if (type == 0) {
            ListOption listOption = app.getViewDataMgr().getItem(id);
            if ((listOption != null) && (!listOption.isRead())) {
                if (id != 5
                        && activity.getMainApp().getUserViewData() != null
                        && activity.getMainApp().getUserViewData().sharesAnyItem(listOption)) {
                    initSnapChatItem();
                    toolItems.add(snapChatItem);
                }
            }
        }

        // Runs after the snap-chat item may have been created, so its tint matches the current
        // mode from the start.
        refreshSnapChatHint();

        // Only type 1 chats get the card and location items.
        switch (type) {
            case 1:
                functionItems.add(carditem);
                functionItems.add(locationitem);
                break;
            default:
                break;
        }
        refreshToolButton();
    }

    /**
     * showRedPoint is read once when the item is built. A click marks the guide shown and hides
     * the dot if it was pending, refreshes the tool button's dot, then flips snap mode through
     * refreshSnapChat.
     */
    private void initSnapChatItem() {
        final MainApp app = activity.getMainApp();
        final boolean showRedPoint =
                app.getGuideBubbleMgr().shouldShowGuide(activity, "snap_chat_red_pot");
        snapChatItem =
                new ToolItem(
                        activity.getString(R.string.snapchat),
                        R.drawable.tool_snapchat,
                        showRedPoint,
                        new ToolPanel.ItemCallback() {
                            @Override
                            public void onItemClick(ToolItem toolItem) {
                                StatsReporter.report(10224, 0);
                                if (showRedPoint) {
                                    app.getGuideBubbleMgr()
                                            .setGuideShown(activity, "snap_chat_red_pot");
                                    snapChatItem.hideRedDot();
                                    if (toolItemPanel != null) {
                                        toolItemPanel.refresh();
                                    }
                                }
                                refreshToolButton();
                                refreshSnapChat();
                            }
                        });
    }

    /**
     * Flips snap mode, then restyles the hint and buttons for the current mode. When the flip
     * turned snap mode on, mode 4 moves to the keyboard if it is up and otherwise closes
     * everything, while any other mode opens the keyboard.
     */
    private void refreshSnapChat() {
        SafeChatFragment chatFragment = activity.getMainApp().getSafeChatFragment();
        chatFragment.switchSnapChatMode();
        refreshSnapChatHint();
        updateInputButtons(currentMode);
        if (chatFragment.isCurrentSnapChatMode()) {
            if (currentMode == 4) {
                if (view.getResizeLayout().isSoftInputShown()) {
                    setMode(0);
                } else {
                    setMode(-1);
                }
            } else {
                setMode(0);
            }
        }
    }

    @Override
    public void onSendClick() {
        if (currentMode == 3) {
            setMode(0);
        } else if (currentMode == 4) {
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
        return view;
    }

    /**
     * Works as a toggle: mode 3 goes back to the keyboard. Mode 4, or any other mode with text in
     * the field, opens the full-window editor; only an empty field starts recording through mode
     * 3.
     */
    private void onRecordClick() {
        if (currentMode == 3) {
            setMode(0);
        } else if (currentMode == 4) {
            showFullWindowEdit();
        } else {
            if (editText.hasInput()) {
                showFullWindowEdit();
            } else {
                setMode(3);
            }
        }
    }

    /**
     * Toggles between the emoticon panel and the keyboard.
     */
    private void onFaceClick() {
        if (currentMode == 1) {
            setMode(0);
        } else {
            setMode(1);
        }
    }

    /**
     * Toggles the tool panel, hiding the thumbnail as it closes; from mode 4 it goes to the
     * keyboard when that is up, otherwise it closes everything.
     */
    private void onToolClick() {
        if (currentMode == 2) {
            fastPhotoHelper.hideThumbnail();
            setMode(-1);
        } else if (currentMode == 4) {
            if (view.getResizeLayout().isSoftInputShown()) {
                setMode(0);
            } else {
                setMode(-1);
            }
        } else {
            setMode(2);
        }
    }

    private void onSendPictureClick() {
        // In test mode a test message replaces the whole picture flow.
        if (AppConfig.isTestMode) {
            TestMessage msg = TestMessage.create("test");
            activity.registerProcessMessage(msg);
            return;
        }

        // Without a usable public key the chat is asked to reopen and no camera screen is
        // launched.
        if (!checkRecordAvailable()) {
            return;
        }

        StatsReporter.report(10236, 0);

        MainApp app = activity.getMainApp();
        SafeChatFragment chatFragment = app.getSafeChatFragment();
        fastPhotoHelper.hideThumbnail();

        chatFragment.toggleSnapChatMode(5);

        String hashKey = chatFragment.getChatHashKey();
        String chatName = chatFragment.getCurrentChatName();
        PhotoSelectHolder holder = app.getPhotoSelectHolder();
        holder.reset();
        holder.setTitleAndSubtitle(hashKey, chatName);
        holder.setSelectedIndex(1);

        ActivitySwitcher.takePhotoWithPermission(
                (BaseActivity) activity,
                (PreviewUiCallback) new SafeChatSendImageOpt());
    }

    public void hideFastPhoto() {
        fastPhotoHelper.hideThumbnail();
    }

    /**
     * The checked row is the index of the current duration among the option keys, falling back to
     * row 0 when indexOfKey returns a negative value: with keys [-1, 10, 30] a duration of 30
     * checks row 2 and a duration of 45 checks row 0. Choosing key -1 flips snap mode through
     * refreshSnapChat; any other key is sent as a type 3 setting message, and only when the
     * network check passes.
     */
    private void onSnapchatSettingsClick() {
        final IndexedMap options = DurationOptions.getDurationOptions();
        int index = options.indexOfKey(Integer.valueOf(activity.getMainApp().getSafeChatFragment().getSendQueue().getDuration()));
        int checkedIndex = index < 0 ? 0 : index;
        new Dialog.DialogBuilder(activity).setTitle(R.string.snap_safe_chat_time_title)
                .setItems(checkedIndex, (String[]) options.values().toArray(new String[0])).setListCallback(new Dialog.ListCallback() {
            @Override
            public void onSelected(int[] indexes) {
                int selected = indexes[0];
                int duration = (Integer) options.keyAt(selected);
                if (duration == -1) {
                    refreshSnapChat();
                } else if (activity.checkNetwork(true)) {
                    SettingMessage message = SettingMessage.create(3);
                    message.setDuration(duration);
                    activity.registerProcessMessage(message);
                }
            }
        }).show();
    }

    /**
     * Snap mode gives the bar its own background, shows the duration label beside the field and
     * sets a hint made of the duration's option label followed by the destroy string; otherwise
     * the hint is cleared and the background turns white. The snap-chat item's tint follows the
     * same mode, and the panel is refreshed so it redraws.
     */
    private void refreshSnapChatHint() {
        SafeChatFragment chatFragment = activity.getMainApp().getSafeChatFragment();
        boolean snapChatMode = chatFragment.isCurrentSnapChatMode();
        if (snapChatMode) {
            inputBar.setBackgroundResource(R.drawable.inputbar_snapchat_bg);

            snapchatSettingsText.setText(chatFragment.getSendQueue().getDurationLabel());

            int duration = chatFragment.getSendQueue().getDuration();
            String durationLabel = DurationOptions.getDurationOptions().get(Integer.valueOf(duration));

            String hint = durationLabel;
            hint += activity.getResources().getString(R.string.snap_safe_chat_destroy);
            editText.setHint(hint);
        } else {
            editText.setHint("");
            inputBar.setBackgroundColor(activity.getColorCompat(R.color.background_white));
        }

        if (snapChatItem != null) {
            int colorRes = chatFragment.isCurrentSnapChatMode() ? R.color.snapchat_msg_background_orange : R.color.tool_bar_normal;
            snapChatItem.setTintColor(colorRes);
        }
        snapchatSettingsText.setVisibility(snapChatMode ? View.VISIBLE : View.GONE);

        if (toolItemPanel != null) {
            toolItemPanel.refresh();
        }
    }

    public void refreshInputButtons() {
        updateInputButtons(currentMode);
    }

    private void onEditClick() {
        collapseFunctionPanel();
    }

    public void hideKeyboard() {
        activity.closeSoftInput(editText);
    }

    /**
     * Despite the name, it sizes the function area under the input bar, converting dp to pixels;
     * 220 opens a panel and 0 collapses it.
     */
    private void setInputBarHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        layoutParams.height = ScreenInfo.dpToPxInt(height, activity);
        functionLayout.setLayoutParams(layoutParams);
    }

    /**
     * Strips every non-digit and adds the number to 10300, so a file name like face12.png gives
     * 10312. With no digits, or digits too long for an int, valueOf is skipped or throws, the
     * exception is swallowed and 10300 is returned.
     */
    private int parseCodeFromText(String text) {
        int resultCode = 10300;
        Pattern patternIcon = Pattern.compile("[^0-9]");
        text = patternIcon.matcher(text).replaceAll("").trim();
        if (!TextUtils.isEmpty(text)) {
            try {
                resultCode = (Integer.valueOf(text) + 10300);
            } catch (Exception e) {
            }
        }
        return resultCode;
    }

    /**
     * With gifShow false it only hides the layout. Otherwise it loads the GIF from assets under
     * the default face path; if opening fails it returns with the layout already visible but not
     * repositioned. The layout is then placed at x and 20 pixels above y.
     */
    private void showGifPreview(String facePath, String textSign, int x, int y, boolean gifShow) {
        if (facePreviewLayout != null) {
            facePreviewLayout.setVisibility(gifShow ? View.VISIBLE : View.GONE);
            if (gifShow) {
                // A new handler per preview, created with the looper of the thread calling this
                // method, so frame ticks are handled on that thread.
                final GifRefreshHandler handler = new GifRefreshHandler(this);
                String path = UrlConfig.getDefaultFacePath(facePath);
                InputStream is;
                try {
                    is = activity.getAssets().open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                faceGifView.setScale(ScreenInfo.getPicScale() * (float) 0.9);
                faceGifView.setGifImage(is);
                faceGifView.setPause(false);
                faceGifView.resume();

                // Ticks every 66 ms, about 15 frames a second. The loop ends when the static flag
                // sGifRunning, shared by all footbar instances, is false, or when a later preview
                // has started its own thread.
                Thread ticker = new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            SystemClock.sleep(66);
                            if (!SafeChatFootBar.sGifRunning || gifThread != this) {
                                return;
                            }
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }
                };
                // Assigned before start so the new thread passes its own identity check on its
                // first tick while the previous ticker sees a mismatch and exits.
                gifThread = ticker;
                ticker.start();

                faceSignText.setText(textSign);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(facePreviewLayout.getLayoutParams());
                layoutParams.setMargins(x, y - 20, 0, 0);
                facePreviewLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Static, so it starts or stops the GIF tickers of every footbar at once.
     */
    public static void setGifRunning(boolean gifRunning) {
        sGifRunning = gifRunning;
    }

    /**
     * Creates the panel on first use and forces a full rebuild then; later calls rebuild the items
     * only when recreate is true, and each call refreshes the panel.
     */
    private void refreshToolPanel(boolean recreate)
    {
        if (toolItemPanel == null) {
            toolItemPanel = new ToolPanel(activity);
            recreate = true;
        }

        toolItemPanel.setToolItems(currentToolItems, recreate);
        toolItemPanel.refresh();
    }

    /**
     * Does nothing in mode 4. Modes 1, 2 and 5 fall back to -1 while 0, 3 and -1 keep their value;
     * then the function area collapses, the tool and face buttons return to their idle icons, its
     * views are removed and the thumbnail hides. A snap-mode hint is kept; any other hint is
     * cleared.
     */
    public void collapseFunctionPanel() {
        if (currentMode != 4) {
            if (ArrayUtil.contains(currentMode, 2, 1, 5)) {
                currentMode = -1;
            }
            setInputBarHeight(0);

            if (!activity.getMainApp().getSafeChatFragment().isCurrentSnapChatMode()) {
                editText.setHint("");
            }

            toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);

            faceButton.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.cc_chat_face_bg);

            functionLayout.removeAllViews();

            fastPhotoHelper.hideThumbnail();
        }
    }

    /**
     * True for modes 1, 2 and 3.
     */
    public boolean isRecordingMode() {
        return currentMode == 1
                || currentMode == 3
                || currentMode == 2;
    }

    public void setNotReadVisible(boolean isShow) {
        notReadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 selects toolItems and any other value functionItems; the panel shows the change only at
     * the next refreshToolPanel.
     */
    public void setToolList(int type) {
        if (type == 0) currentToolItems = toolItems;
        else currentToolItems = functionItems;
    }

    /**
     * The tool button's dot shows while either guide is pending, and the snap-chat guide counts
     * only once that item exists.
     */
    private void refreshToolButton() {
        GuideBubbleMgr bubbleMgr = activity.getMainApp().getGuideBubbleMgr();
        boolean showTip =
                (snapChatItem != null
                        && bubbleMgr.shouldShowGuide(activity, "snap_chat_red_pot"))
                        || bubbleMgr.shouldShowGuide(activity, "short_video");
        toolRedDot.setVisibility(showTip ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks the current list and removes every ToolItem whose icon is neither tool_pic nor
     * tool_photo; the index advances only when nothing was removed, because removal shifts later
     * items down. Other ToolItemBase kinds stay. The panel is rebuilt only if something was
     * removed, and the removals change the list currentToolItems points at.
     */
    public void removeSnapChatItems() {
        boolean remove = false;
        int index = 0;
        while (index < currentToolItems.size()) {
            ToolItemBase base = currentToolItems.get(index);
            if (base instanceof ToolItem
                    && ((ToolItem) base).getIconRes() != R.drawable.tool_pic
                    && ((ToolItem) base).getIconRes() != R.drawable.tool_photo) {
                currentToolItems.remove(index);
                remove = true;
            } else {
                ++index;
            }
        }

        if (remove) {
            refreshToolPanel(true);
        }
    }

    /**
     * The saved content is the display form from formatDraftText, while the editable keeps the raw
     * text with its spans; the selection range is saved with them.
     */
    public EditState getDraft() {
        String content = editText.getText().toString();
        content = formatDraftText(content);
        return new EditState(editText.getEditableText(), content, editText.getSelectionStart(), editText.getSelectionEnd());
    }

    /**
     * The spans are applied by the fragment's span helper, and the caret is placed at the end of
     * the text.
     */
    public EditState createDraft(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable = activity.getMainApp().getSafeChatFragment().getMsgCopyManager().getSpanHelper().applySpans(spannable, activity);
        return new EditState(new SpannableStringBuilder(spannable), text, text.length());
    }

    /**
     * null clears the field. Empty content clears it only when it held text, and content equal to
     * the field returns early so spans and caret stay as they are. Otherwise the field is cleared,
     * the draft flag on the edit field is set, the content is appended with spans and the length
     * limit is checked again.
     */
    public void setDraft(EditState draft) {
        if (draft == null) {
            editText.setText("");
            return;
        }

        String lastText = editText.getEditableText().toString();
        String currentText = draft.getContent();
        if (TextUtils.isEmpty(currentText)) {
            if (!TextUtils.isEmpty(lastText)) {
                editText.setText("");
            }
            return;
        }

        if (currentText.equals(lastText)) {
            return;
        }

        if (!TextUtils.isEmpty(lastText)) {
            editText.setText("");
        }
        editText.setIsSettingDraft(true);
        Editable builder = editText.getEditableText();
        SpannableString spannable = new SpannableString(draft.getContent());
        builder.append(activity.getMainApp().getSafeChatFragment().getMsgCopyManager().getSpanHelper().applySpans(spannable, activity));
        editText.checkLimit((BaseCopyMgr.CopyCount) null);
    }

    /**
     * A field holding only spaces, tabs and newlines becomes empty, so "\n \t" gives "". Tokens
     * matching the two patterns become the photo and face labels in brackets, then EmoticonUtils
     * replaces emoticons; whitespace in any other text is kept.
     */
    private String formatDraftText(String text) {
        String stripped = text.replace("\n", "");
        stripped = stripped.replace(" ", "");
        stripped = stripped.replace("\t", "");
        if (stripped.equals("")) {
            text = "";
        }
        text = text.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + activity.getString2(R.string.photo) + "]");
        text = text.replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", "[" + activity.getString2(R.string.my_face_expression) + "]");
        return EmoticonUtils.replaceEmoticons(activity, text, false);
    }

    /**
     * Needs a non-empty name list, and the hash-key list must have at least as many entries or get
     * throws. Closes panels, removes an @ just before the caret when isInputAt is set, then
     * inserts each mention at the caret and moves the caret past it, so mentions land in list
     * order.
     */
    public void insertMentions(PmRequest pmRequest) {
        Editable builder = editText.getEditableText();
        ArrayList<String> nameList = pmRequest.getMentionNames();
        if (nameList == null) {
            return;
        }

        int nameLength = nameList.size();
        if (nameLength < 1) {
            return;
        }

        boolean inputAt = pmRequest.isInputAt();
        setMode(-1);
        int start = editText.getSelectionStart();
        if (inputAt && (start > 0) && start <= builder.length()) {
            char preChar = builder.charAt(start - 1);
            if (preChar == '@') {
                builder.delete(start - 1, start);
            }
        }

        ArrayList<String> idList = pmRequest.getMentionHashKeys();
        for (int i = 0; i < nameLength; i++) {
            String name = nameList.get(i);
            String id = idList.get(i);
            // Each wrapped id becomes the span's text and its key in the fragment's span data,
            // while the visible name travels in the span builder.
            id = AtMentionViewData.wrapMention(id);
            start = editText.getSelectionStart();
            Builder spanBuilder = new Builder();
            spanBuilder.setMention(true);
            spanBuilder.setMentionName(name);
            spanBuilder.setText(id);
            spanBuilder.setColor(ColorSpanParser.defaultColor);
            spanBuilder.setRange(0, id.length());
            SpannableString spanString = new SpannableString(id);
            spanBuilder.apply(activity.getMainApp(), spanString);
            activity
                    .getMainApp()
                    .getSafeChatFragment()
                    .putSpanData(id, spanBuilder);
            builder.insert(start, spanString);
            editText.setSelection(spanString.length() + start);
        }
        // Set edit text draft
        SafeChatFragment safeChatFragment = activity.getMainApp().getSafeChatFragment();
        // The stored draft for this chat, if any, is updated to match the field and caret.
        EditState draft = safeChatFragment.getCallback(safeChatFragment.getChatHashKey());
        if (draft != null) {
            String draftText = editText.getText().toString();
            draftText = formatDraftText(draftText);
            draft.update(editText.getEditableText(), draftText);
            draft.setSelection(editText.getSelectionStart());
        }
    }

    private void showSoftInputNow() {
        editText.setFocusableInTouchMode(true);
        activity.showSoftInput(editText);
    }

    public void clearEditFocus() {
        editText.clearFocus();
        hideKeyboard();
    }

    /**
     * Reports the recording layout's recording state.
     */
    public boolean isEmoticonPanelShown() {
        return recordingLayout.isRecording();
    }

    /**
     * Stops the recording layout.
     */
    public void hideEmoticonPanel() {
        recordingLayout.stopRecording();
    }

    /**
     * Only mode 4 with three or more lines shows the counter. Below 500 it shows the count in
     * black; from 500 on it shows 500 minus the count in red, so 512 shows -12.
     */
    public void updateLengthHint(int currentCount) {
        if (currentMode == 4 && editText.getLineCount() >= 3) {
            smsLengthText.setVisibility(View.VISIBLE);
            if (currentCount < 500) {
                smsLengthText.setText(String.valueOf(currentCount));
                smsLengthText.setTextColor(activity.getColorCompat(R.color.black));
            } else {
                smsLengthText.setText(String.valueOf(500 - currentCount));
                smsLengthText.setTextColor(activity.getColorCompat(R.color.red));
            }
        } else {
            smsLengthText.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 3 leaves the buttons as they are, and mode 4 always uses the active style. Otherwise
     * input decides: with text the record button takes the open icon and the send button takes the
     * snap-chat colours when snap chat is enabled; without text both return to their idle look.
     */
    private void updateInputButtons(int mode) {
        switch (mode) {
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
                    if (activity.getMainApp().getChatMsgManager().isSnapChatEnabled()) {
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

    public int getTabIndex() {
        return recordType;
    }

    /**
     * Restyles the buttons for the new mode before storing it, and refreshes the length counter
     * when entering or leaving mode 4. Several cases call setMode or collapseFunctionPanel again,
     * which can change currentMode before this call returns.
     */
    public void setMode(int mode) {
        updateInputButtons(mode);
        int lastMode = currentMode;
        currentMode = mode;
        TaltevanLog.debug("SafeChatFootBar setMode : " + mode);
        if (lastMode == 4 || currentMode == 4) {
            updateLengthHint(editText.getTextLenIfSmsMode());
        }
        switch (mode) {
            case 0:
                showSoftInputNow();
                collapseFunctionPanel();
                break;
            case 3:
                // If the field has focus with the keyboard up, the keyboard is only hidden and
                // currentMode stays 3; a later setMode(3), such as from resumeCurMode, goes on to
                // start recording.
                if (checkRecordAvailable()) {
                    fastPhotoHelper.hideThumbnail();
                    if (editText.isFocused() && view.getResizeLayout().isSoftInputShown()) {
                        hideKeyboard();
                        break;
                    }

                    // Call state 2 or an RtvStateMgr state other than -1 blocks recording with a
                    // toast, leaving currentMode at 3.
                    if (PhoneCallMonitor.getCallState(activity) == 2) {
                        activity.showToast(activity.getString(R.string.rtv_opp_gsm_offhook));
                    } else if (activity.getMainApp().getRtvStateMgr().getRtvState() != -1) {
                        activity.showToast(activity.getString(R.string.rtv_speaking_realtime_voice));
                    } else {
                        editText.setHint("");

                        toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);

                        faceButton.setVisibility(View.VISIBLE);
                        faceButton.setImageResource(R.drawable.cc_chat_face_bg);

                        hideKeyboard();
                        editText.setFocusableInTouchMode(false);

                        showToolPanelAnimation();
                        final MainApp app = activity.getMainApp();
                        app.getPhoneCallMonitor().start(activity);
                        // Once the recording layout enters state 1 and the message is registered,
                        // the bar drops to -1, so currentMode no longer reads 3 while recording
                        // shows.
                        recordingLayout.setState(1);

                        LoginMessage message = LoginMessage.create(34);
                        activity.registerProcessMessage(message);

                        setMode(-1);
                    }
                }
                break;
            case 2:
                if (fastPhotoHelper.checkRecentPhoto()) {
                    // The thumbnail appears only for a new gallery image, and one taken less than
                    // 1.5 s ago is shown after 800 ms; imageTimeOffset was just set by
                    // checkRecentPhoto.
                    if (imageTimeOffset < 1500L) {
                        activity.postDelayedView(new Thread(new Runnable() {
                            public void run() {
                                if (activity != null && fastPhotoHelper != null) {
                                    fastPhotoHelper.showThumbnail();
                                }
                            }
                        }), 800L);
                    } else {
                        fastPhotoHelper.showThumbnail();
                    }
                }

                // As in mode 3, a visible keyboard is only hidden here, and the panel opens on a
                // later setMode(2).
                if (view.getResizeLayout().isSoftInputShown()) {
                    hideKeyboard();
                    break;
                }

                editText.setHint("");

                toolButton.setImageResource(R.drawable.cc_chat_tool_collapse_bg);

                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.cc_chat_face_bg);

                hideKeyboard();
                setInputBarHeight(220);

                functionLayout.removeAllViews();
                editText.setFocusableInTouchMode(false);
                // The panel object is reused without a rebuild and attached to the emptied
                // function area.
                refreshToolPanel(false);
                functionLayout.addView(toolItemPanel.getPanelView());
                showToolPanelAnimation();
                break;
            case 1:
                fastPhotoHelper.hideThumbnail();

                // Same two steps: the keyboard is hidden first and the panel opens on the next
                // call. The emoticon panel is rebuilt on each opening, which also registers an
                // emoticon upload message.
                if (editText.isFocused() && view.getResizeLayout().isSoftInputShown()) {
                    hideKeyboard();
                    TaltevanLog.debug("SafeChatFootBar hideInputMethod");
                } else {
                    editText.setHint("");
                    setInputBarHeight(220);
                    functionLayout.removeAllViews();
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    toolButton.setImageResource(R.drawable.cc_chat_tool_expand_bg);

                    faceButton.setVisibility(View.VISIBLE);
                    faceButton.setImageResource(R.drawable.cc_chat_write_bg);

                    initEmoticonPanel();
                    functionLayout.addView(emoticonPanel.getView());
                    showToolPanelAnimation();

                    // Posted so the height change runs after the panel view has been added to the
                    // function area.
                    emoticonPanel
                            .getView()
                            .post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewGroup.LayoutParams lps = emoticonPanel.getView().getLayoutParams();
                                            lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            emoticonPanel.getView().setLayoutParams(lps);
                                        }
                                    });
                }
                break;
            case 4:
                fastPhotoHelper.hideThumbnail();
                toolButton.setImageResource(R.drawable.cc_chat_tool_sms_bg);
                faceButton.setVisibility(View.GONE);

                SafeChatFragment chatFragment = activity.getMainApp().getSafeChatFragment();

                // Entering mode 4 flips snap mode off through refreshSnapChat.
                if (chatFragment.isCurrentSnapChatMode()) {
                    refreshSnapChat();
                }

                // The hint is the send_sms string plus the chat name for type 0, or plus the
                // group-member string for type 1.
                String hint = activity.getString(R.string.send_sms);
                int[] keys = HashKeys.parse(chatFragment.getChatHashKey());
                int type = keys[0];
                switch (type) {
                    case 0:
                        hint += chatFragment.getCurrentChatName();
                        break;
                    case 1:
                        hint += activity.getString(R.string.normal_group_member_list);
                        break;
                    default:
                        break;
                }

                editText.setHint(hint);

                // The keyboard is shown 80 ms later, and only if mode 4 is still current by then.
                activity.postDelayedView(new Runnable() {
                    @Override
                    public void run() {
                        if (currentMode == 4) {
                            showSoftInputNow();
                        }
                    }
                }, 80L);

                setInputBarHeight(0);
                functionLayout.removeAllViews();
                break;
            // Both hide the keyboard; collapseFunctionPanel then turns 5 into -1.
            case -1:
            case 5:
                hideKeyboard();
                collapseFunctionPanel();
        }
    }

    /**
     * When the fragment reports no usable public key for this chat, it asks for the chat to be
     * reopened, shows the fragment's error and returns false; callers then stop.
     */
    private boolean checkRecordAvailable() {
        SafeChatFragment chatFragment = activity.getMainApp().getSafeChatFragment();

        if (!chatFragment.isPublicKeyOk(chatFragment.getChatHashKey())) {
            PmRequest pmRequest =
                    PmRequest.createOpenChat(chatFragment.getChatHashKey(), false);
            activity.registerProcessMessage(pmRequest);

            activity.showToast(
                    chatFragment.getPublicKeyError(chatFragment.getChatHashKey()));
            TaltevanLog.debug("SafeChat FUNCTION_MODE_RECORD deviceId or chatPubKey is null");
            return false;
        }
        return true;
    }

    /**
     * Panel types are 0, then 1 only when emoji is enabled in the prefs, then 2.
     */
    private void initEmoticonPanel() {
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(Integer.valueOf(0));
        final boolean emojiEnable = EmoticonPrefs.getInstance(activity).isEmojiEnable();
        if (emojiEnable) {
            typeList.add(Integer.valueOf(1));
        }
        typeList.add(Integer.valueOf(2));

        // With stored emoticons a message for their items is registered, otherwise a status-only
        // message.
        IndexedMap<String, ViewDataInfo> indexedMap = activity.getMainApp().getEmoticonManager().getEmoticons();
        if (indexedMap != null && indexedMap.size() > 0) {
            activity.registerProcessMessage(FileUploadPM.forItemList(indexedMap.values()));
        } else {
            activity.registerProcessMessage(FileUploadPM.forStatus());
        }

        emoticonPanel = new EmoticonPanel(activity.getSupportFragmentManager(), activity, emoticonIndex, typeList);
        emoticonPanel.setListener(new EmoticonCallback() {
            @Override
            public void onEmoticonSelected(View v, int page, CharSequence emoji, String filename) {
                // Reports a code built from the digits of the file name, then inserts the emoji at
                // the caret.
                int code = parseCodeFromText(filename);
                StatsReporter.report(code, 0);
                int position = editText.getSelectionStart();
                editText.getEditableText().insert(position, emoji);
            }

            @Override
            public void onEmoticonPicked(ViewDataInfo customData) {
                activity.getMainApp().getSafeChatFragment().sendCustomEmoticon(activity, customData);
            }

            @Override
            public void onViewClick(View v) {
                editText.deleteLastChar();
            }

            @Override
            public void onViewLongClick(View v) {
                ActivitySwitcher.openEmoticonManager(activity, emojiEnable);
            }

            @Override
            public void onTextSend(String text, int beforeLeft, int y, boolean index) {
                // Every "png" in the name becomes "gif", so face03.png previews face03.gif.
                String path = text.replace("png", "gif");
                showGifPreview(path, EmoticonUtils.getFaceSign(activity, EmoticonUtils.getFaceIndex(text)), beforeLeft, y, index);
            }

            @Override
            public void onPageSelected(int index) {
                emoticonIndex = index;
            }
        });
    }

    /**
     * Opens the keyboard first, then the full-window editor; its dismissal restores focus to the
     * field.
     */
    private void showFullWindowEdit() {
        setMode(0);
        fullWindowEditView = new ChatFullWindowEditView(activity, this);
        fullWindowEditView.setDismissCallback(new ChatFullWindowEditView.DismissCallback() {
            @Override
            public void onDismissed() {
                hideFullWindowEdit();
            }
        });
        fullWindowEditView.showEditor();
    }

    private void hideFullWindowEdit() {
        fullWindowEditView = null;
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * Calls scrollToBottom 17 times, with 50, 75, and so on up to 450.
     */
    private void showToolPanelAnimation() {
        // Keep the chat list scrolled while the panel expands
        for (int i = 50; i < 451; i += 25) {
            view.scrollToBottom(i);
        }
    }

    public void collapseToolPanel() {
        view.scrollToBottom(50);
    }

    /**
     * Returns currentMode, not funcMode, the same value as getMode.
     */
    public int getFuncMode() {
        return currentMode;
    }

    /**
     * Reruns the current mode, so a mode that only hid the keyboard on its first call can now open
     * its panel.
     */
    public void resumeCurMode() {
        TaltevanLog.debug("SafeChatFootBar setCurMode : " + currentMode);
        setMode(currentMode);
    }

    public void resetMode() {
        setMode(-1);
    }

    public boolean isSmsMode() {
        return currentMode == 4;
    }

    /** Takes the keyboard's resize events while it is set. */
    public ChatBar.ResizeCallback resizeCallback = null;
    private boolean hideVoiceChat = false;

    public int getMode() {
        return currentMode;
    }

    /** The face or tool panel is open. */
    public boolean isPanelShown() {
        return currentMode == 1 || currentMode == 2;
    }

    /** The keyboard changed while a panel shows: the panel is laid out again. */
    public void adjustPanel() {
        resumeCurMode();
    }

    public boolean isInputFocused() {
        return editText.hasFocus();
    }

    /** The network state, as MainApp's network status reports it. */
    public int getNetState() {
        return activity.getMainApp().getNetworkStatus().getStatus();
    }

    /** The draft kept for the chat hashKey. */
    public EditState findEditState(String hashKey) {
        return activity.getMainApp().getSafeChatFragment().getCallback(hashKey);
    }

    /** The tool state: 0 normal, other values limit what may be sent. */
    public void setState(int state) {
        // Writes funcMode directly, skipping the chatAble and panel changes that setFuncMode
        // makes.
        funcMode = state;
        refreshToolButton();
    }

    /** Private chats may offer no voice call. */
    public void setHideVoiceChat(boolean hide) {
        hideVoiceChat = hide;
    }

    /** Leaving the chat: keyboard and panels close. */
    public void onLeave() {
        hideKeyboard();
        resetMode();
    }

    @Override
    public BaseEditText getEditText() {
        return editText;
    }

    /**
     * Only type 1 chats can be restricted. The checks run in order, frozen enterprise, then human
     * status 1 for this chat id, then existing history, and the first match wins; 0 means no
     * restriction. A type 1 chat with freeze state 0, status 0 and history therefore returns
     * freeze_normal_group_please_check.
     */
    public static int getLimitHintRes(BaseActivity activity) {
        int result = 0;

        MainApp mainApp = activity.getMainApp();
        SafeChatFragment safeChatFragment = mainApp.getSafeChatFragment();
        String hashKey = safeChatFragment.getChatHashKey();
        if (TextUtils.isEmpty(hashKey)) {
            return result;
        }

        int type = HashKeys.getType(hashKey);
        switch (type) {
            case 1: {
                int chatId = HashKeys.getId(safeChatFragment.getChatHashKey());
                UserViewData userViewData = mainApp.getUserViewData();

                if (safeChatFragment.getEnterpriseFreezeState() == 1) {
                    result = R.string.this_enterprise_is_freeze;
                } else if (userViewData != null && userViewData.getHumanStatus(chatId) == 1) {
                    result = R.string.enterprise_admin_unfreeze_you;
                } else if (safeChatFragment.hasHistory()) {
                    result = R.string.freeze_normal_group_please_check;
                }
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Releases helpers and panels, detaches listeners, dismisses the dialog, then nulls the
     * fields; the recording listener is detached before the layout is released. currentToolItems
     * is one of the two lists, so its clear repeats one already done.
     */
    public void release() {
        if (toolPanel != null) {
            toolPanel.release();
        }

        if (toolItemPanel != null) {
            toolItemPanel.release();
        }

        if (fastPhotoHelper != null) {
            fastPhotoHelper.resetRecentPhoto();
        }

        if (recordingLayout != null) {
            recordingLayout.setListener(null);
            recordingLayout.release();
            recordingLayout = null;
        }

        if (recordListener != null) {
            recordListener = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (editText != null) {
            editText.release();
        }

        if (emoticonPanel != null) {
            emoticonPanel.clearImageCache();
        }

        if (activity != null && activity.getMainApp().getSafeChatFragment() != null) {
            activity.getMainApp().getSafeChatFragment().setEventListener(null);
        }

        toolItems.clear();
        functionItems.clear();
        currentToolItems.clear();
        editText = null;
        toolPanel = null;
        toolItemPanel = null;
        fastPhotoHelper = null;
        view = null;
        rootView = null;
        inputBar = null;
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
        dialog = null;
        toolItems = null;
        functionItems = null;
        currentToolItems = null;
    }

    /**
     * Each message redraws the preview and advances one frame. The bar is held weakly so a queued
     * tick does not keep it reachable; once it has been collected the handler drops all its queued
     * messages.
     */
    public static class GifRefreshHandler extends Handler {
        private WeakReference<SafeChatFootBar> refreshGif;

        public GifRefreshHandler(SafeChatFootBar gifWeakView) {
            refreshGif = new WeakReference<>(gifWeakView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SafeChatFootBar bar = refreshGif.get();
            if (bar != null) {
                if (bar.faceGifView != null) {
                    bar.faceGifView.invalidate();
                    bar.faceGifView.advanceFrame();
                }
            } else {
                this.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Its field initialisers read the bar's activity, so activity must be set before construction.
     * latestImage starts from the fragment's pending image, so an image already offered is not
     * offered again when the bar is rebuilt.
     */
    private class RecentPhotoShortcut {

        private ImageLoader imageLoader =
                SafeChatFootBar.this.activity.getMainApp().getImageLoader();
        private DisplayImageOptions displayOptions =
                SafeChatFootBar.this.activity.getMainApp().getImageOptions();
        private ImageItem latestImage = SafeChatFootBar.this.activity.getMainApp().getSafeChatFragment().getPendingImage();
        /**
         * Forwards to uiHandler on the main looper, which hides the thumbnail while the helper is
         * still set.
         */
        private Runnable hideRunnable =
                new Runnable() {
                    public void run() {
                        uiHandler.sendMessage(uiHandler.obtainMessage());
                    }
                };
        private Handler uiHandler =
                new Handler(SafeChatFootBar.this.activity.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (fastPhotoHelper != null) {
                            fastPhotoHelper.hideThumbnail();
                        }
                    }
                };

        /**
         * True only when the newest image's path differs from the last one seen, its time is at
         * most 30 s from now and the public key check passes. A new path is stored and saved as
         * pending even when it is too old, so it is not offered later. Example: add time 100 s and
         * a clock of 120,000 ms give an offset of 20,000 ms, which is shown.
         */
        boolean checkRecentPhoto() {
            boolean show = false;
            com.taltevan.viewData.mediadata.ImageItem newImage = queryLatestImage(activity);
            TaltevanLog.info("SafeChatFootBar, 检查快捷发图1, newImage, " + newImage);
            if (newImage != null
                    && (latestImage == null
                    || latestImage.getMediaPath() == null
                    || !latestImage.getMediaPath().equals(newImage.getMediaPath()))) {
                this.latestImage = newImage;
                activity
                        .getMainApp()
                        .getSafeChatFragment()
                        .setPendingImage(this.latestImage);

                // The add time is in seconds, hence the factor 1000; the difference is absolute,
                // so a time ahead of the clock counts the same.
                imageTimeOffset =
                        Math.abs(this.latestImage.getAddTime() * 1000L - System.currentTimeMillis());
                TaltevanLog.info(
                        "SafeChatFootBar, 检查快捷发图2, thumb ="
                                + newImage.getThumbnailPath()
                                + ", image="
                                + newImage.getMediaPath()
                                + ", timeOffset="
                                + imageTimeOffset
                                + ", dateAdded="
                                + this.latestImage.getAddTime());
                if (imageTimeOffset <= 30000L) {
                    if (checkRecordAvailable()) {
                        show = true;
                    }
                }
            }

            return show;
        }

        /**
         * Queries external images newest first by date_added and reads only the first row; the add
         * time comes from date_modified and the path from _data. Returns null with no context, no
         * cursor or no rows.
         */
        private com.taltevan.viewData.mediadata.ImageItem queryLatestImage(Context context) {
            com.taltevan.viewData.mediadata.ImageItem latestImage = null;
            if (context == null) {
                return null;
            }

            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor =
                    contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");

            if (cursor == null) {
                return latestImage;
            }

            if (cursor.moveToNext()) {
                latestImage = new com.taltevan.viewData.mediadata.ImageItem();
                latestImage.setAddTime(
                        cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")));
                latestImage.setMediaPath(
                        cursor.getString(cursor.getColumnIndexOrThrow("_data")));
            }

            cursor.close();
            return latestImage;
        }

        /**
         * Falls back to the full image when no thumbnail path is set, and skips showing when the
         * holder's tag equals this path. Once shown it hides itself after 10 s.
         */
        void showThumbnail() {
            if (latestImage != null) {
                String image = latestImage.getThumbnailPath();
                String mediaPath = latestImage.getMediaPath();
                if (image == null || image.equals("")) {
                    image = mediaPath;
                }

                if (!mediaPath.equals(
                        activity.getMainApp().getPhotoSelectHolder().getTag())) {
                    imageLoader.displayImage("file://" + image, fastPhotoButton, displayOptions);
                    fastPhotoSendLayout.setVisibility(View.VISIBLE);
                    fastPhotoSendLayout.postDelayed(hideRunnable, 10000L);
                }
            }
        }

        /**
         * Also cancels any pending auto-hide.
         */
        void hideThumbnail() {
            fastPhotoSendLayout.setVisibility(View.GONE);
            fastPhotoSendLayout.removeCallbacks(hideRunnable);
        }

        String getRecentMediaPath() {
            return latestImage == null ? null : latestImage.getMediaPath();
        }

        void resetRecentPhoto() {
            this.latestImage = null;
        }
    }
}
