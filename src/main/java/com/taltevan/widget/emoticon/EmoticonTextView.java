/*
 * A text view that renders emoji in plain strings by building a spannable through TextAnalysis. It
 * remembers the last string in text, so identical content isn't rebuilt. Every path ends in the
 * overridden setText(CharSequence, BufferType), which keeps text in step even when the framework
 * or other callers set the text directly.
 */
package com.taltevan.widget.emoticon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.taltevan.misc.TextAnalysis;

public class EmoticonTextView extends AppCompatTextView {
    private String text;
    private Context context;

    public EmoticonTextView(Context context) {
        this(context, null);
    }

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setText(String s) {
        if (TextUtils.isEmpty(s)) {
            this.text = "";
            setText("", BufferType.NORMAL);
        } else {
            if (!s.equals(this.text)) {
                this.text = s;
                // The override below then records the built spannable's own string in text,
                // replacing s.
                setText(TextAnalysis.buildEmojiSpannable(s, this.context), BufferType.NORMAL);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type){
        // Every setText path runs through here, including the framework's, so text follows what is
        // shown.
        super.setText(text, type);
        String s = text == null ? null : text.toString();
        if (TextUtils.isEmpty(s)) {
            this.text = "";
        } else {
            if (!s.equals(this.text)) {
                this.text = s;
            }
        }
    }

    public void setText(SpannableStringBuilder spannable) {
        // TextUtils.isEmpty treats null and zero length alike, and either one clears the view.
        if (TextUtils.isEmpty(spannable)) {
            this.text = "";
            setText("", BufferType.NORMAL);
        } else {
            String s = spannable.toString();
            if (!s.equals(this.text)) {
                this.text = s;
                setText( TextAnalysis.buildEmojiSpannable(spannable, this.context), BufferType.NORMAL);
            }
        }
    }
}
