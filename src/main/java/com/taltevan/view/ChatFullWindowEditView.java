/*
 * A full-screen bottom dialog that edits a chat bar's message in a larger box. On creation it
 * copies the toolbar's text and selection in, and on send or dismiss it writes them back. It
 * trades space between the soft keyboard and an emoticon panel: click handlers set the pending
 * flags, and onSoftInputChanged, which the host calls when the keyboard opens or closes, acts on
 * them. Dragging the close button stretches a dismiss area that closes the dialog once it passes a
 * threshold. insertSpans adds mention spans, and a face preview GIF is animated by a background
 * ticker thread that posts frames to a handler.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.SpanData;
import com.taltevan.chatMsg.parse.ColorSpanParser;
import com.taltevan.codec.StatusBarUtil;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.widget.BaseEditText;
import com.taltevan.widget.CCResizeLayout;
import com.taltevan.widget.GifView;
import com.taltevan.widget.bar.ChatBar;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.bar.SafeChatFootBar;
import com.taltevan.widget.emoticon.EmoticonPanel;
import com.taltevan.widget.emoticon.listener.EmoticonCallback;

import im.taltevan.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the activity and toolbar given to the constructor, so all work depends on those references
 * rather than on fragment arguments.
 */
@SuppressLint("ValidFragment")
public class ChatFullWindowEditView extends DialogFragment implements View.OnTouchListener {
    /**
     * Read by every preview ticker thread after each sleep and written only through setAnimating;
     * a ticker exits as soon as it sees false.
     */
    public static volatile boolean sAnimating = false;
    private ImageView closeButton;
    public BaseEditText editText;
    private ImageButton faceButton;
    private LinearLayout functionLayout;
    /**
     * Captured on ACTION_DOWN and then changed in place on move and up, so the dismiss area
     * resizes as the finger drags.
     */
    private RelativeLayout.LayoutParams dismissParams;
    private View dismissArea;
    private TextView sendButton;
    private TextWatcher textWatcher;
    private int touchStartY;
    private long touchStartTime;

    private ChatBar toolBar;
    private DismissCallback dismissCallback;
    private RelativeLayout fullWindowLayout;
    /**
     * Set by the toolbar's type in the constructor; it picks both the layout and the chat view
     * class used to find the resize layout. It stays false if the toolbar is neither type.
     */
    private boolean isSafeChat;

    private RelativeLayout facePreviewLayout = null;
    private TextView facePreviewSign = null;
    private GifView gifView = null;
    /**
     * Holds the newest preview ticker; older tickers compare themselves with it and stop when they
     * no longer match.
     */
    private volatile Thread previewThread = null;

    private int selectedTab;
    public EmoticonPanel emoticonPanel;
    /**
     * True while the emoticon panel has been added but waits for the keyboard to close before it
     * is sized and shown.
     */
    boolean emoticonPending = false;
    /**
     * True when a hidden panel should reappear once the keyboard closes; any keyboard show clears
     * it.
     */
    boolean facePanelPending = false;
    boolean keyboardShown;
    /**
     * Keyboard height plus status bar height, used as the emoticon panel height when that exceeds
     * 220dp.
     */
    private int softInputHeight;

    private BaseActivityWithToolBar activity;

    /**
     * Keeps only a weak reference to the fragment, so queued frame ticks do not hold it in memory;
     * each message redraws the GIF and advances one frame.
     */
    public static class RefreshHandler extends Handler {
        private WeakReference<ChatFullWindowEditView> viewRef;

        public RefreshHandler(ChatFullWindowEditView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatFullWindowEditView view = this.viewRef.get();
            if (view != null) {
                if (view.gifView != null) {
                    view.gifView.invalidate();
                    view.gifView.advanceFrame();
                }
            } else {
                // Once the fragment is collected, passing null drops every pending tick so the
                // queue drains instead of growing.
                removeCallbacksAndMessages(null);
            }
        }
    }

    public static void setAnimating(boolean state) {
        sAnimating = state;
    }

    public ChatFullWindowEditView(BaseActivityWithToolBar activity, ChatBar toolBar) {
        this.activity = activity;
        this.toolBar = toolBar;
        if (toolBar instanceof ChatFootBar) {
            this.isSafeChat = false;
        } else if (toolBar instanceof SafeChatFootBar) {
            this.isSafeChat = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gravity 80 is Gravity.BOTTOM, width and height -1 are MATCH_PARENT, and soft input mode
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the dialog fills the screen and shrinks above the
        // keyboard.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = 80;
            lp.width = -1;
            lp.height = -1;
            lp.windowAnimations = R.style.bottomDialog;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawableResource(R.drawable.chat_full_bg);
            dialogWindow.setSoftInputMode(16);
        }
        // If the chat screen already had the keyboard open, its height is reused; for example 700
        // px of keyboard plus a 60 px status bar gives 760. Otherwise toggleInput is posted to
        // rootView, which onCreateView set before onStart, so the keyboard opens after the first
        // layout pass.
        CCResizeLayout resizeLayout;
        if (this.isSafeChat) {
            resizeLayout = ((SafeChatView) this.toolBar.getChatView()).getResizeLayout();
        } else {
            resizeLayout = ((ChatView) this.toolBar.getChatView()).getResizeLayout();
        }
        if (resizeLayout.isSoftInputShown()) {
            this.keyboardShown = true;
            this.softInputHeight = resizeLayout.getSoftInputHeight() +
                    StatusBarUtil.getStatusBarHeight(this.activity.getResources());
        } else {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    ChatFullWindowEditView.this.toggleInput();
                }
            });
        }
    }

    View rootView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before the dialog's content
        // is set.
        getDialog().requestWindowFeature(1);
        // The order matters: bindViews fills the fields that bindListeners and initInput then use,
        // and rootView must be set before onStart posts to it.
        View view = createView();
        bindViews(view);
        bindListeners();
        initInput();
        rootView = view;
        return view;
    }


    private void bindViews(View v) {
        this.fullWindowLayout = v.findViewById(R.id.chat_full_window);
        this.dismissArea = v.findViewById(R.id.full_window_dismiss);
        this.functionLayout = v.findViewById(R.id.function);
        this.closeButton = v.findViewById(R.id.chat_close_full_window);
        this.editText = v.findViewById(R.id.chat_full_editText);
        this.faceButton = v.findViewById(R.id.face);
        this.sendButton = v.findViewById(R.id.msg_send);

        this.facePreviewLayout = v.findViewById(R.id.rl_face_preview);
        this.facePreviewSign = v.findViewById(R.id.tv_face_sign);
        this.gifView = v.findViewById(R.id.gifview_image);

    }

    @SuppressLint("InflateParams")
    private View createView() {
        // Inflated with a null parent, so the layout params of the root come from the dialog
        // window set up in onStart.
        return this.isSafeChat ? LayoutInflater.from(this.activity).inflate(R.layout.safe_chat_full_edit_view, null) : LayoutInflater.from(this.activity).inflate(R.layout.chat_full_edit_view, null);
    }

    /**
     * Copies the toolbar's text and selection so editing resumes where the user left off. It then
     * registers a callback through which ChatMsgManager inserts text at the cursor.
     */
    private void initInput() {
        this.editText.setChatFootBar(toolBar);
        this.editText.setText(toolBar.getEditText().getText());
        int start = toolBar.getEditText().getSelectionStart();
        int end = toolBar.getEditText().getSelectionEnd();
        this.editText.setSelection(start, end);
        final ChatMsgManager mgr = this.activity.getMainApp().getChatMsgManager();
        mgr.setHashKeyListener(new ChatMsgManager.HashKeyCallback() {
            @Override
            public void onTextInsert(String input) {
                if (ChatFullWindowEditView.this.editText != null) {
                    // For hash key type 8 the insert happens only when the current user is an
                    // admin or host of the conversation; otherwise the text is dropped.
                    int hashkey = HashKeys.getType(mgr.getHashKey());
                    if (hashkey == 8) {
                        int mMyPid = ChatFullWindowEditView.this.activity.getMainApp().getUserViewData().getUserId();
                        if (!mgr.isAdminOrHost(mMyPid)) {
                            return;
                        }
                    }
                    // Inserts at the selection start, asks the activity to show the keyboard, and
                    // 80 ms later toggles input once more through the input method manager.
                    int index = ChatFullWindowEditView.this.editText.getSelectionStart();
                    ChatFullWindowEditView.this.editText.getEditableText().insert(index, input);
                    ChatFullWindowEditView.this.activity.showSoftInput(ChatFullWindowEditView.this.editText);

                    ChatFullWindowEditView.this.activity.postDelayedView(new Runnable() {
                        @Override
                        public void run() {
                            ChatFullWindowEditView.this.toggleInput();
                        }
                    }, 80);
                }
            }
        });
    }

    /**
     * Wires the close, face, send and edit-text clicks, the send button state watcher, and the
     * drag-to-close touch handling.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void bindListeners() {
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.debug("full button onClick close");
                ChatFullWindowEditView.this.dismiss();
            }
        };
        this.dismissArea.setOnClickListener(closeListener);
        this.closeButton.setOnClickListener(closeListener);
        this.faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap builds the panel. With the keyboard hidden, the panel shows at
                // once at the larger of softInputHeight and 220dp; for example, at density 3,
                // 220dp is 660 px, so a 760 px keyboard height wins, and 0 gives 660. With the
                // keyboard up, it closes the keyboard and leaves emoticonPending for
                // onSoftInputChanged to finish.
                if (ChatFullWindowEditView.this.functionLayout.getChildCount() == 0) {
                    ChatFullWindowEditView.this.initEmoticonPanel();
                    View panelView = ChatFullWindowEditView.this.emoticonPanel.getView();
                    ChatFullWindowEditView.this.functionLayout.addView(panelView);
                    ChatFullWindowEditView.this.emoticonPending = true;
                    if (!ChatFullWindowEditView.this.keyboardShown) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panelView.getLayoutParams();
                        lp.height = ChatFullWindowEditView.this.softInputHeight > ScreenInfo.dpToPxInt(220.0F, ChatFullWindowEditView.this.activity) ?
                                ChatFullWindowEditView.this.softInputHeight : ScreenInfo.dpToPxInt(220.0F, ChatFullWindowEditView.this.activity);
                        panelView.setLayoutParams(lp);
                        ChatFullWindowEditView.this.functionLayout.setVisibility(0);
                        ChatFullWindowEditView.this.emoticonPending = false;
                    } else {
                        ChatFullWindowEditView.this.activity.closeSoftInput(ChatFullWindowEditView.this.editText);
                        ChatFullWindowEditView.this.faceButton.setImageResource(R.drawable.cc_chat_write_bg);
                    }
                } else {
                    // Later taps toggle the existing panel; visibility 8 is View.GONE. Showing it
                    // while the keyboard is up is deferred through facePanelPending until the
                    // keyboard has closed.
                    final View functionPanel = ChatFullWindowEditView.this.functionLayout.getChildAt(0);
                    if (functionPanel.getVisibility() == 8) {
                        if (!ChatFullWindowEditView.this.keyboardShown) {
                            functionPanel.setVisibility(View.VISIBLE);
                        } else {
                            ChatFullWindowEditView.this.facePanelPending = true;
                            ChatFullWindowEditView.this.activity.closeSoftInput(ChatFullWindowEditView.this.editText);
                        }
                        ChatFullWindowEditView.this.faceButton.setImageResource(R.drawable.cc_chat_write_bg);
                    } else {
                        // Hides the panel first and posts toggleInput, so the keyboard reopens
                        // after the panel's space is released.
                        functionPanel.setVisibility(View.GONE);
                        functionPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatFullWindowEditView.this.toggleInput();
                            }
                        });
                        ChatFullWindowEditView.this.faceButton.setImageResource(R.drawable.cc_chat_face_bg);
                    }
                }
            }
        });
        // Hands the text to the toolbar, which sends it, then clears this box. The onDismiss that
        // follows copies the now empty text back to the toolbar if the toolbar's text differs.
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.debug("dev mMsgSend click");
                ChatFullWindowEditView.this.toolBar.getEditText().setText(ChatFullWindowEditView.this.editText.getText());
                ChatFullWindowEditView.this.toolBar.onSendClick();
                ChatFullWindowEditView.this.editText.setText("");
                ChatFullWindowEditView.this.dismiss();
            }
        });
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The send button is clickable and highlighted only while the box holds at least one
            // character, whitespace included.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    ChatFullWindowEditView.this.sendButton.setClickable(true);
                    ChatFullWindowEditView.this.sendButton.setTextColor(ContextCompat.getColor(ChatFullWindowEditView.this.activity, R.color.white));
                    ChatFullWindowEditView.this.sendButton.setBackgroundResource(R.drawable.cc_btn_light_light_blue);
                } else {
                    ChatFullWindowEditView.this.sendButton.setClickable(false);
                    ChatFullWindowEditView.this.sendButton.setTextColor(ContextCompat.getColor(ChatFullWindowEditView.this.activity, R.color.gray));
                    ChatFullWindowEditView.this.sendButton.setBackgroundResource(R.drawable.cc_btn_snapchat_while);
                }
            }
        };
        this.editText.addTextChangedListener(this.textWatcher);
        // onTouch handles the close button's taps and drags itself, so its click listener runs
        // only through performClick there.
        this.closeButton.setOnTouchListener(this);
        // Tapping into the text hides an open emoticon panel and restores the face icon, leaving
        // room for the keyboard.
        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatFullWindowEditView.this.functionLayout.getChildCount() != 0) {
                    ChatFullWindowEditView.this.functionLayout.getChildAt(0).setVisibility(8);
                    ChatFullWindowEditView.this.faceButton.setImageResource(R.drawable.cc_chat_face_bg);
                }
            }
        });


    }

    /**
     * Does nothing until onCreateView has bound functionLayout. When the keyboard shows, it
     * records its height, clears facePanelPending and registers process message 82 with the
     * current hash key. When it hides, it completes any pending panel display.
     */
    public void onSoftInputChanged(boolean show, int height) {

        if (this.functionLayout != null) {
            AppLog.debug("dev-- window h " + this.getScreenHeight() + " ,view h " +
                    this.fullWindowLayout.getHeight());
            this.keyboardShown = show;
            if (show) {
                this.facePanelPending = false;
                this.softInputHeight = StatusBarUtil.getStatusBarHeight(this.activity.getResources()) + height;
                ProcessMessage pm = ProcessMessage.create(82);
                pm.setHashKey(this.activity.getMainApp().getChatMsgManager().getHashKey());
                this.activity.registerProcessMessage(pm);
            } else {
                // Sizes the panel to the same max-of-keyboard-or-220dp rule, then shows the layout
                // on the next post so the new height applies before it appears.
                if (this.emoticonPending) {
                    View emoticonView = this.functionLayout.getChildAt(0);
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emoticonView.getLayoutParams();
                    lp.height = this.softInputHeight > ScreenInfo.dpToPxInt(220.0F, this.activity) ? this.softInputHeight : ScreenInfo.dpToPxInt(220.0F, this.activity);
                    emoticonView.setLayoutParams(lp);
                    emoticonView.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatFullWindowEditView.this.functionLayout.setVisibility(0);
                            ChatFullWindowEditView.this.emoticonPending = false;
                        }
                    });
                }
                if (this.facePanelPending) {
                    this.functionLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Every event is consumed by returning true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                AppLog.debug("full button onTouch ACTION_DOWN");
                // Stores the time and raw Y of the press so the up and move events can measure
                // duration and drag distance.
                this.touchStartTime = System.currentTimeMillis();
                this.touchStartY = (int) event.getRawY();
                this.dismissParams = (RelativeLayout.LayoutParams) this.dismissArea.getLayoutParams();
                break;
            case 1:
                AppLog.debug("full button onTouch ACTION_UP");
                // A press shorter than 500 ms counts as a click; on the close button that runs
                // closeListener, which dismisses the dialog.
                if (System.currentTimeMillis() - this.touchStartTime < 500) {
                    view.performClick();
                }
                if (view.equals(this.closeButton)) {
                    // Closes when the drag area exceeds a third of the screen plus the threshold,
                    // otherwise snaps back. For example, with a 2400 px screen at density 3 the
                    // limit is 800 + 165 = 965, so a height of 565 resets to 165.
                    if (this.dismissParams.height > this.getScreenHeight() / 3 + getCloseThreshold()) {
                        this.dismiss();
                    } else {
                        this.dismissParams.height = this.getCloseThreshold();
                        this.dismissArea.setLayoutParams(this.dismissParams);
                    }
                }
                break;
            case 2:
                AppLog.debug("full button onTouch ACTION_MOVE");
                AppLog.debug("full RawY: " + event.getRawX() + ", Y: " + event.getX());
                if (view.equals(this.closeButton)) {
                    // The height is the downward drag plus the 55dp threshold, clamped at 0; at
                    // density 3, dragging 400 px down gives 400 + 165 = 565.
                    int height = (int) (event.getRawY() - (float) this.touchStartY + getCloseThreshold());
                    this.dismissParams.height = height <= 0 ? 0 : height;
                    this.dismissArea.setLayoutParams(this.dismissParams);
                }
        }

        return true;
    }

    /**
     * Inserts one mention span per id at the cursor and moves the cursor past each one. The name
     * list must hold at least as many entries as the id list, since it is read by the same index.
     */
    public void insertSpans(ProcessMessage pm) {

        Editable editable = this.editText.getEditableText();

        ArrayList<String> idList = pm.getIdList();
        if (idList != null) {
            int idCount = idList.size();

            if (idCount >= 1) {
                boolean delAt = pm.isFromAt();
                int start = this.editText.getSelectionStart();
                // When the mention came from typing '@', that '@' just before the cursor is
                // removed first, so the inserted mention takes its place. The bounds check skips
                // the delete when the cursor is at 0.
                if (delAt && start > 0 && start <= editable.length() && editable.charAt(start - 1) == '@') {
                    editable.delete(start - 1, start);
                }

                ArrayList<String> nicknameList = pm.getNameList();
                for (int i = 0; i < idCount; i++) {
                    String uidText = idList.get(i);
                    String insertTxt = AtMentionViewData.wrapMention(nicknameList.get(i));
                    int editPos = this.editText.getSelectionStart();
                    SpanData.Builder builder = new SpanData.Builder();
                    builder.setMention(true);
                    builder.setUid(uidText);
                    builder.setText(insertTxt);
                    builder.setColor(ColorSpanParser.defaultColor);
                    builder.setRange(0, insertTxt.length());
                    SpannableString mSpannableTxt = new SpannableString(insertTxt);
                    builder.apply(this.activity.getMainApp(), mSpannableTxt);
                    // Stores the span data keyed by the inserted text, so the manager can later
                    // find the mention's uid by that text.
                    this.activity.getMainApp().getChatMsgManager().putSpanData(insertTxt, builder);
                    editable.insert(editPos, mSpannableTxt);
                    this.editText.setSelection(mSpannableTxt.length() + editPos);
                }

                // Afterwards the conversation's EditState for the current hash key gets the edited
                // text, a formatted plain copy and the cursor position, if such a state exists.
                ChatMsgManager mgr = this.activity.getMainApp().getChatMsgManager();
                EditState editState = mgr.getCallback(mgr.getHashKey());
                if (editState != null) {
                    String mText = this.editText.getText().toString();
                    mText = this.formatMessage(mText);
                    editState.update(this.editText.getEditableText(), mText);
                    editState.setSelection(this.editText.getSelectionStart());
                }
            }
        }
    }

    /**
     * Builds a display form of the draft. Text that is only spaces, tabs and newlines becomes
     * empty, and special tokens and emoticons are replaced by readable labels.
     */
    private String formatMessage(String text) {
        String mText = text;
        // Text made only of whitespace counts as empty
        if (mText.replace("\n", "").replace(" ", "").replace("\t", "").equals("")) {
            mText = "";
        }

        // The expression "[" + 2 + "]" makes the character class [2], so a token such as
        // "@!#2&abc#!@" becomes the photo label in brackets. The next pattern also allows '%' in
        // the body.
        mText = mText.replaceAll("@!#[" + 2 + "]&[\\w\\$\\#\\=\\-]+#!@", "[" + this.activity.getString2(R.string.photo) + "]");
        mText = mText.replaceAll("@!#21&[\\w\\$\\#\\=\\-\\%]+#!@", "[" + this.activity.getString2(R.string.my_face_expression) + "]");
        return EmoticonUtils.replaceEmoticons(this.activity, mText, false);
    }


    /**
     * Two tabs, 0 and 1, are offered. The panel restores the last selected tab, which
     * onPageSelected keeps up to date.
     */
    private void initEmoticonPanel() {
        ArrayList<Integer> tabs = new ArrayList<>();
        tabs.add(0);
        tabs.add(1);
        IndexedMap<String, ViewDataInfo> hiddenData = this.activity.getMainApp().getEmoticonManager().getEmoticons();
        // The faces are sent for comparison when the face map has entries; otherwise only a status
        // request goes out.
        if (hiddenData != null && hiddenData.size() > 0) {
            this.activity.registerProcessMessage(FileUploadPM.forItemList(hiddenData.values()));
        } else {
            this.activity.registerProcessMessage(FileUploadPM.forStatus());
        }

        this.emoticonPanel = new EmoticonPanel(this.getChildFragmentManager(), this.activity, this.selectedTab, tabs);
        // Visibility 8 is View.GONE, so the panel's inner container starts hidden.
        this.emoticonPanel.setContainerVisibility(8);
        this.emoticonPanel.setListener(new EmoticonCallback() {
            @Override
            public void onEmoticonSelected(View view, int page, CharSequence text, String id) {
                // Reports the selected face through parseFaceId before inserting its text at the
                // cursor.
                StatsReporter.report(ChatFullWindowEditView.this.parseFaceId(id), 0);
                int index = ChatFullWindowEditView.this.editText.getSelectionStart();
                ChatFullWindowEditView.this.editText.getEditableText().insert(index, text);
            }

            @Override
            public void onEmoticonPicked(ViewDataInfo viewDataInfo) {
                ChatFullWindowEditView.this.activity.getMainApp().getChatMsgManager().sendCustomEmoticon(ChatFullWindowEditView.this.activity, viewDataInfo);
            }

            @Override
            public void onViewClick(View v) {
                // The panel's view click acts as a backspace on the edit text.
                ChatFullWindowEditView.this.editText.deleteLastChar();
            }

            @Override
            public void onViewLongClick(View v) {
            }

            @Override
            public void onTextSend(String sendText, int x, int y, boolean isPopWindowShow) {
                // The preview plays the GIF version of the tapped face, found by replacing "png"
                // in its name, together with its sign text.
                String gifName = sendText.replace("png", "gif");
                showFacePreview(gifName, EmoticonUtils.getFaceSign(activity, EmoticonUtils.getFaceIndex(sendText)), x, y, isPopWindowShow);
            }

            @Override
            public void onPageSelected(int position) {
                ChatFullWindowEditView.this.selectedTab = position;
            }
        });
    }

    /**
     * Keeps only the digits of the id and adds 10300. For example "face_12" gives 12 + 10300 =
     * 10312. An id with no digits, or digits too long for an int, gives 10300 because the parse
     * exception is caught.
     */
    private int parseFaceId(String id) {
        int initFaceId = 10300;
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(id);
        id = m.replaceAll("").trim();
        if (!TextUtils.isEmpty(id)) {
            try {
                return Integer.valueOf(id) + initFaceId;
            } catch (Exception e) {
                return initFaceId;
            }
        } else {
            return initFaceId;
        }
    }

    /**
     * The preview layout is shown or hidden to match isPopWindowShow. Only when it is shown is the
     * GIF loaded from the assets and a frame ticker started; if the asset cannot be opened, the
     * method returns before any animation starts.
     */
    private void showFacePreview(String gifName, String imgName, int focusX, int focusY, boolean isPopWindowShow) {
        if (facePreviewLayout != null) {
            facePreviewLayout.setVisibility(isPopWindowShow ? View.VISIBLE : View.GONE);
            if (isPopWindowShow) {
                final RefreshHandler mHandler = new RefreshHandler(this);
                gifName = UrlConfig.getDefaultFacePath(gifName);
                InputStream is;
                try {
                    is = this.activity.getAssets().open(gifName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Scales the GIF to 90 percent of the screen's picture scale before it is given
                // the stream.
                this.gifView.setScale(ScreenInfo.getPicScale() * 0.9F);
                this.gifView.setGifImage(is);
                this.gifView.setPause(false);
                this.gifView.resume();

                // Posts a frame tick about every 66 ms until sAnimating turns false. The flag is
                // checked only after each sleep. Each preview that is shown starts its own thread
                // and handler, and the previous thread stops at its next check.
                Thread previewTicker = new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            SystemClock.sleep(66L);
                            if (!ChatFullWindowEditView.sAnimating || ChatFullWindowEditView.this.previewThread != this) {
                                return;
                            }
                            Message msg = mHandler.obtainMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                };
                // The field is set before start so the new ticker passes its own identity check;
                // any earlier ticker fails it and exits after its next sleep.
                this.previewThread = previewTicker;
                previewTicker.start();
                this.facePreviewSign.setText(imgName);

                // Places the preview at the touch point, 20 px above its Y, by copying the current
                // params and changing only the margins.
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(this.facePreviewLayout.getLayoutParams());
                lps.setMargins(focusX, focusY - 20, 0, 0);
                this.facePreviewLayout.setLayoutParams(lps);
            }

        }
    }

    public void showEditor() {
        // Shows the dialog with an empty tag on the activity's fragment manager.
        this.show(this.activity.getSupportFragmentManager(), "");
    }

    /**
     * Writes the text back only when it differs, then always copies the selection. After the
     * write-back both texts are equal, so the selection indices are valid in the toolbar. The
     * watcher is removed before the owner's callback runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!this.editText.getText().toString().equals(this.toolBar.getEditText().getText().toString())) {
            this.toolBar.getEditText().setText(this.editText.getText());
        }

        this.toolBar.getEditText().setSelection(this.editText.getSelectionStart(), this.editText.getSelectionEnd());
        this.editText.removeTextChangedListener(this.textWatcher);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the edit text and clears the panel's image cache when the fragment is
        // destroyed; either may still be null if no view was created or the panel was never
        // opened.
        super.onDestroy();
        if (this.editText != null) {
            this.editText.release();
        }

        if (this.emoticonPanel != null) {
            this.emoticonPanel.clearImageCache();
        }

    }

    /**
     * Copies the current draft to the toolbar without closing the dialog.
     */
    public void commitText() {
        this.toolBar.getEditText().setText(this.editText.getText());
    }

    public void setDismissCallback(ChatFullWindowEditView.DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * 55dp in pixels, truncated; at density 2 that is 110 px. It is the resting height of the
     * dismiss area and part of the close limit.
     */
    private int getCloseThreshold() {
        return (int) (55.0F * this.activity.getResources().getDisplayMetrics().density);
    }

    private int getScreenHeight() {
        return this.activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gets the service named by Context.INPUT_METHOD_SERVICE and toggles the keyboard with no show
     * flags and HIDE_IMPLICIT_ONLY as the hide flag.
     */
    private void toggleInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 1);
        }

    }

    /**
     * Lets the owner react after onDismiss has synced the text back to the toolbar.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
