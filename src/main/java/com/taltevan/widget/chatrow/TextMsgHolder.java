/*
 * Shows a text-based message row in a single patched text view. bind picks a background from the
 * row kind, message type and read state, and sets the text size from the adapter's page size. It
 * then sets the text either from the message or, depending on the content mode, from recall, snap
 * or reply-span text. A custom movement method turns taps on clickable spans into clicks, and
 * holding an action span for 450 ms opens the chat option menu for that span. The content mode
 * must be set before bind reads it, and a tap outside spans goes to the listener given to
 * setClickListener.
 */
package com.taltevan.widget.chatrow;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.chatMsg.SpanData.ReplySpanData;
import com.taltevan.chatMsg.span.ActionSpan;
import com.taltevan.misc.AppVersion;
import com.taltevan.misc.FontUtils;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.view.SafeChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.CCPatchedTextView;

import im.taltevan.R;

public class TextMsgHolder extends ChatItemHolder {

    private MsgViewData message = null;
    private CCPatchedTextView textView = null;
    /**
     * Null means a tap on the row outside spans does nothing.
     */
    private View.OnClickListener clickListener = null;
    private SafeChatMsgAdapter adapter = null;

    private int viewType4 = -1; // 消息类型：0 接收消息，1 发送消息，2 空头像消息，3 时间中心
    /**
     * 0 shows the message rich text, 1 recall text, 2 text built from the reply span, 3 snap chat
     * text; other values fall back to the rich text.
     */
    private int contentMode = 0;

    public TextMsgHolder(BaseActivity activity, SafeChatMsgAdapter adapter, View itemView, int viewType) {
        // The base always gets type 0; the row kind is kept in viewType4.
        super(activity, itemView, 0);
        this.viewType4 = viewType;
        this.adapter = adapter;
        setupViews();
        setListeners();
    }

    private void setupViews() {
        textView = (CCPatchedTextView) itemView;
        textView.setMovementMethod(new TouchSpanMovement());
        // A fully transparent highlight hides the selection that the movement method places on a
        // pressed span.
        textView.setHighlightColor(0x00000000);
        // Below SDK level 21, half a pixel of extra line spacing is added.
        if (AppVersion.getSdkInt() < 21) {
            textView.setLineSpacing(0.5f, 1.0f);
        }
        if (viewType4 == 1 || viewType4 == 0) {
            // Sent and received bubbles take at most two thirds of the screen, e.g. 720 px on a
            // 1080 px screen.
            textView.setMaxWidth(ScreenInfo.getScreenWidth()*2/3);
            textView.setMinWidth(0);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (viewType4 == 2) {
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(lp);
        }
        // Hands this holder to the adapter once the text view exists.
        adapter.bindClickableItem(this);
    }

    private void setListeners() {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(textView);
            }
        });
    }

    /**
     * Handles only down, up and cancel itself; other actions, and touches that hit no clickable
     * span, go to the link movement method.
     */
    class TouchSpanMovement extends LinkMovementMethod {
        private Handler handler = new Handler();
        private long pressTime;
        private Runnable longPressRunnable;

        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN
                    && action != MotionEvent.ACTION_CANCEL) {
                return super.onTouchEvent(widget, buffer, event);
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch into layout space by subtracting padding and adding scroll; e.g. x 50
            // with 16 px padding and no scroll lands at 34. The line and horizontal offset then
            // give the character index.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

            // Away from spans the selection is cleared so no span stays highlighted.
            if (clickableSpans.length == 0) {
                Selection.removeSelection(buffer);
                return super.onTouchEvent(widget, buffer, event);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]));
                    pressTime = System.currentTimeMillis();

                    // During a press on an action span the view's own long click is switched off,
                    // so only the delayed runnable reacts to a hold; the runnable switches it back
                    // on.
                    if (clickableSpans[0] instanceof ActionSpan) {
                        widget.setLongClickable(false);
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof SafeChatActivity) {
                                    SafeChatActivity activity1 = (SafeChatActivity) activity;
                                    SafeChatView headMenu = activity1.initHeadMenu();
                                    if (headMenu != null)
                                        headMenu.showOptionMenu(message, ((ActionSpan) clickableSpans[0]).getData());
                                }
                                widget.setLongClickable(true);
                            }
                        };
                        // 450 ms is the same threshold that up and cancel use to tell a click from
                        // a hold.
                        handler.postDelayed(longPressRunnable, 450);
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    widget.setLongClickable(true);
                    long duration = System.currentTimeMillis() - pressTime;
                    // A release within 450 ms cancels the pending hold and fires the span's click;
                    // a later release fires no click.
                    if (duration < 450) { // click
                        handler.removeCallbacks(longPressRunnable);
                        clickableSpans[0].onClick(widget);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    widget.setLongClickable(true);
                    long duration = System.currentTimeMillis() - pressTime;
                    // A cancel within 450 ms drops the pending hold without a click.
                    if (duration < 450) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                }
            }
            // Touches over a span are always consumed.
            return true;
        }
    }

    public void setVisible(boolean isVisible) {
        textView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(MsgViewData message) {
        if(message != null) {
            this.message = message;
            int bgRes = 0;
            switch (viewType4) {
                case 0:
                    // Received rows with message type 7 get the success background for read status
                    // 6, 14 or 19 and the failure background otherwise. A single video span gets
                    // the full-cover background.
                    if (this.message.getMsgType() == 7) {
                        if (this.message.getReadStatus() == 6 || this.message.getReadStatus() == 14 || this.message.getReadStatus() == 19) {
                            bgRes = R.drawable.cc_msg_item_bg_rec_rtv_suc;
                        } else {
                            bgRes = R.drawable.cc_msg_item_bg_rec_rtv_fail;
                        }
                    } else if (this.message.isSingleVideoSpan()) {
                        bgRes = R.drawable.cc_msg_item_fullcover_bg_rec;
                    } else {
                        bgRes = R.drawable.cc_msg_item_bg_rec;
                    }
                    break;
                case 1:
                    // Sent rows use one background for type 7 whatever the read status.
                    if (this.message.getMsgType() == 7) {
                        bgRes = R.drawable.cc_msg_item_bg_send_rtv;
                    } else if (this.message.isSingleVideoSpan()) {
                        bgRes = R.drawable.cc_msg_item_fullcover_bg_send;
                    } else {
                        bgRes = R.drawable.cc_msg_item_bg_send;
                    }
                    break;
                case 2:
                    bgRes = R.drawable.cc_msg_item_bg_no_header;
                    break;
                case 3:
                    bgRes = R.drawable.cc_msg_no_header_time_bg;
                    break;
                // Other row kinds keep bgRes 0, which removes the background.
                default:
                    break;
            }
            textView.setBackgroundResource(bgRes);
            // For a single special file, each video id of the message is marked watched under this
            // message id whenever the row is bound.
            if (this.message.isSingleSpecialFile()) {
                for (int keyId : this.message.getVideoIds())
                    activity.getMainApp().getShortVideoManager().markWatched(message.getMsgId(), keyId);
            }
            float size = FontUtils.getTextSize(adapter.getPageSize());
            // The time-centre row uses text 2 units smaller than the page size gives, in white.
            if (viewType4 == 3) {
                size = size - 2;
                textView.setTextColor(activity.getColorCompat(R.color.white));
            }
            textView.setTextSize(size);
            SpannableString spannableString = message.getRichText();
            // The rich text is fetched first and replaced only in modes 1 to 3.
            switch (contentMode) {
                case 3:
                    spannableString = this.message.buildSnapChatText(1);
                    break;
                case 1:
                    spannableString = this.message.buildRecallText(activity);
                    break;
                case 2: {
                    ReplySpanData replySpanData = this.message.findISpan();
                    String replayText = "";
                    if (replySpanData != null) {
                        // Reply kind 2 gives the operator, the add string, then the member list;
                        // kind 4 gives only the member list; kind 3 gives the operator then the
                        // group name in curly quotes. Kind 1, other kinds or a missing span give
                        // empty text.
                        switch (replySpanData.getKind()) {
                            case 2: {
                                int userId = replySpanData.getOperatorId();
                                String userName = replySpanData.getOperatorName();

                                replayText = "";
                                // An empty operator name falls back to the contact display name
                                // for the operator id.
                                if (TextUtils.isEmpty(userName))
                                    replayText += resolveIdText(userId);
                                else
                                    replayText += userName;

                                replayText += activity.getString2(R.string.add);
                                replayText += buildText(replySpanData.getMemberIds(), replySpanData.getMemberNames());
                            }
                            break;
                            case 4:
                                replayText = buildText(replySpanData.getMemberIds(), replySpanData.getMemberNames());
                                break;
                            case 1:
                                break;
                            case 3: {
                                int userId = replySpanData.getOperatorId();
                                String userName = replySpanData.getOperatorName();

                                replayText = "";
                                if (TextUtils.isEmpty(userName))
                                    replayText += resolveIdText(userId);
                                else
                                    replayText += userName;

                                replayText += "“" + replySpanData.getGroupName() + "”";
                            }
                        }

                    }
                    spannableString = new SpannableString(replayText);
                    break;
                }
                case 0:
                default:
                    break;
            }

            textView.setText(spannableString);

            String duration = message.getTextPairSecond();
            if (this.message.isSpanKindOne()
                    && !TextUtils.isEmpty(duration)) {
                // Rows whose span kind is one carry a duration such as 12'' in the second text.
                // The part before the two apostrophes is parsed, giving 12, so the text must
                // contain that marker.
                duration = duration.substring(0, duration.indexOf("''"));
                int minWidth = calcMinWidth(Integer.valueOf(duration));
                textView.setMinWidth(minWidth);
            } else {
                textView.setMinWidth(0);
            }
            // Span kind one in a sent row is right aligned, the time-centre row is centred, and
            // every other row is left aligned.
            if (this.message.isSpanKindOne() && viewType4 == 1) {
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (viewType4 == 3) {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Joins names with the localized comma, using the contact display name where a name is empty;
     * e.g. ids {4, 9} with names {"nameA", ""} give nameA, the comma, then the display name of 9.
     * Null arrays, an empty array or arrays of unequal length give an empty string.
     */
    private String buildText(int[] ids, String[] names) {
        StringBuilder builder = new StringBuilder();
        if (ids == null || names == null || ids.length <= 0 || ids.length != names.length)
            return builder.toString();

        final int length = ids.length - 1;
        for (int i = 0; i < length; i++) {
            String name = names[i];
            if (TextUtils.isEmpty(name))
                name = resolveIdText(ids[i]);
            builder.append(name).append(activity.getString2(R.string.comma));
        }
        String lastName = names[length];
        if (TextUtils.isEmpty(lastName))
            lastName = resolveIdText(ids[length]);
        builder.append(lastName);
        return builder.toString();
    }

    private String resolveIdText(int idNumber) {
        return activity.getMainApp().getContactMgr().getDisplayName(activity, idNumber, false, true);
    }

    /**
     * Takes effect at the next bind.
     */
    public void setContentMode(int mode) {
        this.contentMode = mode;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public MsgViewData getMessage() {
        return this.message;
    }

    /**
     * 对某个具体的view的点击
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Clamps the duration to 1..60 and maps it linearly from a quarter of the screen width up to
     * half the width minus the dp offset. E.g. on a 1080 px screen with that offset at 0, 1 gives
     * 270 px, 60 gives 540, and 30 gives 270 + 29*270/59, truncated to 402.
     */
    private int calcMinWidth(int duration) {
        if (duration < 1) duration = 1;
        if (duration > 60) duration = 60;
        final int screenWidth = ScreenInfo.getScreenWidth();
        return (int) (screenWidth * 0.25f + ((duration - 1) * ((screenWidth * 0.5f - ScreenInfo.dpToPxInt(0.0f, activity) - screenWidth * 0.25f)) / 59));
    }
}
