/*
 * Shows a message that is a single picture. The constructor finds the first ImageView under the
 * given view and wires a tap that opens the message by the id bound last. bind records that id
 * before any check, so a tap still works when nothing can be drawn. It then takes the message's
 * first span and, if that is a FaceSpan, puts its drawable into the image, building the rich text
 * first when the drawable is still null.
 */
package com.taltevan.widget.chatitem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.span.MessageActionSpan;
import com.taltevan.viewData.MsgViewData;

/**
 * A message that is one picture: the picture, and a tap opens the preview.
 */
public class ImageContentHolder extends MsgContentHolder {
    private final ImageView imageView;
    /**
     * Stays null until the first bind, and the click ignores taps while it is null.
     */
    private String msgId = null;

    ImageContentHolder(BaseActivity activity, View view, int direction) {
        super(activity, view, direction);
        imageView = findImage(view);
        // A long press on the picture reaches the chat list, which offers the message's menu.
        view.setLongClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgId != null) {
                    MessageActionSpan.openMessage(ImageContentHolder.this.activity.getMainApp(), v, 0, msgId, 0);
                }
            }
        });
    }

    /**
     * Searches depth-first, children in index order, and returns the view itself when it is an
     * ImageView; for example a frame holding an ImageView, followed by a second ImageView, yields
     * the one inside the frame. Returns null when there is none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void bind(MsgViewData msg) {
        msgId = msg.getMsgId();
        // With no image view or no spans, the drawable set for the previously bound message stays
        // on screen.
        if (imageView == null || msg.getSpanList() == null || msg.getSpanList().isEmpty()) {
            return;
        }
        SpanItem span = msg.getSpanList().get(0);
        // Only a FaceSpan in first place is drawn; any other first span leaves the image as it
        // was.
        if (span instanceof FaceSpan) {
            Drawable drawable = ((FaceSpan) span).getFaceDrawable();
            if (drawable == null) {
                // building the rich text loads the picture
                msg.getRichText();
                drawable = ((FaceSpan) span).getFaceDrawable();
            }
            imageView.setImageDrawable(drawable);
        }
    }
}
