/*
 * Shows a text body in one TextView, which is the content view itself. The constructor makes links
 * tappable, hides the tap highlight, centres header-less text, gives sent and received text their
 * bubble, and registers the holder with the adapter. The owner sets the display type before bind.
 * bind keeps the message for getData and for the click, and builds the text for that type. Group
 * notices are composed here from the notice span's operator, member ids and names, looking up
 * missing names through the chat manager.
 */
package com.taltevan.widget.chatitem;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.SpanData.LinkSpanItem;
import com.taltevan.chatMsg.SpanData.ReplySpanData;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

/**
 * A text body. The display type picks what is shown: 0 the message's rich text, 1 its recall
 * notice, 2 its group notice ("x added a, b"), 3 the placeholder of an unread burn-after-reading
 * message.
 */
public class TextContentHolder extends MsgTextItem {
    private final TextView textView;
    private MsgViewData data = null;
    /**
     * Kept across binds until set again; any value other than 1, 2 or 3 shows the rich text.
     */
    private int displayType = 0;

    TextContentHolder(BaseActivity activity, MsgAdapter adapter, View view, int direction) {
        super(activity, view, direction);
        textView = (TextView) view;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight, so tapping a link does not tint its background.
        textView.setHighlightColor(0x00000000);
        textView.setGravity(direction == 3 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (bubble(direction) != 0) {
            textView.setBackgroundResource(bubble(direction));
        }
        // getData returns null until the first bind.
        adapter.addItemView(this);
    }

    /** The adapter's taps (a double tap shows the text); a tap on a short video's row also plays it, with sound. */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The given listener runs first; a short video span found afterwards is then played.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                // With no bound message or no span list, no video lookup is done.
                LinkSpanItem video = data == null || data.getSpanList() == null ? null : data.findFirstVSpan();
                if (video != null) {
                    ActivitySwitcher.playShortVideoFromView(TextContentHolder.this.activity, video.getFilePath(),
                            video.getThumbPath(), 0L, video.getVideoId(), false, v);
                }
            }
        });
    }

    public void setDisplayType(int type) {
        displayType = type;
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    public MsgViewData getData() {
        return data;
    }

    @Override
    public void bind(MsgViewData msg) {
        data = msg;
        // A null message also sets data to null, so later taps start no video.
        if (msg == null) {
            textView.setText("");
            return;
        }
        SpannableString text;
        switch (displayType) {
            case 1:
                text = msg.buildRecallText(activity);
                break;
            case 2:
                text = new SpannableString(noticeText(msg.findISpan()));
                break;
            case 3:
                text = msg.buildSnapChatText(1);
                break;
            default:
                text = msg.getRichText();
        }
        textView.setText(text);
    }

    /** Operator and members of a group notice, names looked up where the notice has none. */
    private String noticeText(ReplySpanData notice) {
        if (notice == null) {
            return "";
        }
        String operator = name(notice.getOperatorId(), notice.getOperatorName());
        String members = "";
        int[] ids = notice.getMemberIds();
        String[] names = notice.getMemberNames();
        // Ids and names are paired up to the shorter array. For example, 3 ids and 2 names give
        // "A" plus the comma string plus "B", and the third id is dropped.
        for (int i = 0; i < ids.length && i < names.length; i++) {
            members += (i > 0 ? activity.getString2(R.string.comma) : "") + name(ids[i], names[i]);
        }
        // Kind 2 gives operator, the add string, then members; kind 3 gives operator and the
        // quoted group name; kind 4 gives the members alone; any other kind gives the empty
        // string.
        switch (notice.getKind()) {
            case 2:
                return operator + activity.getString2(R.string.add) + members;
            case 3:
                return operator + "\u201c" + notice.getGroupName() + "\u201d";
            case 4:
                return members;
            default:
                return "";
        }
    }

    /**
     * A null or empty name is replaced by the chat manager's display name for the id.
     */
    private String name(int id, String name) {
        return TextUtils.isEmpty(name)
                ? activity.getMainApp().getChatMsgManager().getDisplayName(activity, id, false, true) : name;
    }
}
