package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.taltevan.widget.bar.ChatBar;

/**
 * The input box of a chat foot bar: the bar sends through it, deletes through it and asks it
 * whether anything is typed. CCEditText and SafeChatEditText fill it in.
 */
@SuppressLint("AppCompatCustomView")
public abstract class BaseEditText extends EditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sends what is typed, as a text message or (sms) as a short message. */
    public abstract void send(boolean sms);

    /** Deletes the character before the cursor, as the delete key does. */
    public abstract void deleteLastChar();

    public abstract boolean hasInput();

    public abstract void setChatFootBar(ChatBar chatFootBar);

    public abstract void release();
}
