/*
 * Shows an image message through a shape-masked image view. The row direction passed in picks the
 * content and stroke masks and which corner image to reveal. bind puts the first span's face
 * drawable into the view and keeps the message id and source type, and a tap hands those two
 * values to the linked-message opener.
 */
package com.taltevan.widget.chatrow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.span.MessageActionSpan;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.ShapeMaskView;

import im.taltevan.R;

public class ImageMsgHolder extends ChatItemHolder {

    private int viewType2 = -1; // 消息类型：0 接收消息，1 发送消息

    private LinearLayout containerLayout = null;
    private ShapeMaskView maskImageView = null;
    private ImageView cornerImageView = null;


    // 消息指纹
    private String fingerprint = null;
    private String imagePath = null;
    private int msgKeyId = 0;
    private int gifFlag = 0;

    public ImageMsgHolder(BaseActivity activity, View itemView, int viewType) {
        super(activity, itemView, 7);
        this.viewType2 = viewType;
        setupViews();
        setListeners();
    }

    private void setupViews() {
        containerLayout = (LinearLayout) itemView;
        maskImageView = (ShapeMaskView) itemView.findViewById(R.id.iv);

        // Only directions 0 and 1 set masks and a corner view; any other value leaves the view
        // unmasked and cornerImageView unset, which is why the calls below wait on shapeMaskRes
        // being non-zero.
        int shapeMaskRes = 0;
        int strokeMaskRes = 0;
        switch (viewType2) {
            case 0: // 收到消息
                shapeMaskRes = R.drawable.chatrec_image_content;
                cornerImageView = (ImageView) containerLayout.findViewById(R.id.chatRecCornerImageView);
                strokeMaskRes = R.drawable.chatrec_image_stroke;
                break;
            case 1: // 发送消息
                shapeMaskRes = R.drawable.chatto_image_content;
                cornerImageView = (ImageView) containerLayout.findViewById(R.id.chatToCornerImageView);
                strokeMaskRes = R.drawable.chatto_image_stroke;
                break;
            default:
                break;
        }
        if (shapeMaskRes != 0) {
            maskImageView.setShapeMask(activity.getDrawableCompat(shapeMaskRes));
            maskImageView.setStrokeMask(activity.getDrawableCompat(strokeMaskRes));
            cornerImageView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        maskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the values saved by the last bind; before any bind they are 0 and null.
                MessageActionSpan.openLinkedMessage(activity.getMainApp(), v, msgKeyId, fingerprint, 0);
            }
        });

        maskImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled by this view.
                return false;
            }
        });
    }


    public void setVisible(boolean isVisible) {
        containerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(MsgViewData message) {
        if(message!=null){
            // Expects at least one span in the list. Only a face span at index 0 changes the row;
            // other span kinds leave it as it was.
            SpanItem spanItem = message.getSpanList().get(0);
            if (spanItem instanceof FaceSpan) {
                    FaceSpan faceSpan = (FaceSpan) spanItem;
                    String path = faceSpan.getPath();
                    if (path.toLowerCase().endsWith("gif"))
                        gifFlag = 1;

                Drawable drawable = faceSpan.getFaceDrawable();
                if (drawable == null) {
                    // 重新生成富文本以加载图片
                    message.getRichText();

                    // The drawable is read again from the same span after the rich text call. If
                    // it is still null, setImageDrawable(null) clears the image.
                    faceSpan = ((FaceSpan)spanItem);
                    drawable = faceSpan.getFaceDrawable();

                }

                maskImageView.setImageDrawable(drawable);
                fingerprint = message.getMsgId();
                imagePath = faceSpan.getImagePath();
                // The source type is what the tap later passes on as the key id.
                msgKeyId = message.getSourceType();

            }
        }

    }
}
