/*
 * Combines a title label with an edit field, both configured from styled attributes, and acts as
 * the field's own TextWatcher. beforeTextChanged keeps a snapshot of the text. onTextChanged first
 * cuts the text to maxTextNum. In decimal mode it then calls filterInput, which either accepts the
 * text (returns null) or returns text to write back. Last, the resulting text goes to the
 * registered callback. Writing text back calls setText, which runs the watcher again on the
 * replacement text.
 */
package com.taltevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.res.StyleAttrs;

import im.taltevan.R;

public class CommonEditView extends RelativeLayout implements TextWatcher {

    private EditText editText = null;
    private TextView titleView = null;
    private TextChangedListener textChangedCallback;

    /**
     * Values: 0 is plain text, 1 is a decimal number with limited integer and decimal digits, 2 is
     * digits-only input capped at 15 characters.
     */
    private int inputType = 0;
    /**
     * Zero or below turns off the length cut in onTextChanged.
     */
    private int maxTextNum = 15;
    private int integerDigits = 0;
    private int decimalDigits = 0;

    private String previousText;

    public CommonEditView(Context context) {
        this(context, null);
    }

    public CommonEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.common_edit_view, this);
        titleView = (TextView) findViewById(R.id.titleTv);
        editText = (EditText) findViewById(R.id.textEditEt);
        // applyAttributes reads indices 0 to 4 in this styleable's order: title, hint, input type,
        // integer digits and decimal digits.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.CommonEditView);
        applyAttributes(ta);
        ta.recycle();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHint(int hintId) {
        editText.setHint(hintId);
    }

    private void applyAttributes(TypedArray ta) {
        String title = ta.getString(0);
        String hint = ta.getString(1);

        inputType = ta.getInt(2, 0);
        // Decimal mode defaults to 9 integer digits and 2 decimal places. The length cap is set to
        // 0 because filterInput already limits the length.
        if (inputType == 1) {// 若为数字，则修改输入类型
            integerDigits = ta.getInt(3, 9);
            decimalDigits = ta.getInt(4, 2);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            maxTextNum = 0;
        } else if (inputType == 2) {
            inputType = 2;//目前仅支持number和手机号两种
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            maxTextNum = 15;
        }
        titleView.setText(title);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        // Added after the configuration above, so every later edit, including setEditText, passes
        // through the length and format checks.
        editText.addTextChangedListener(this);
    }

    /**
     * 设置输入最大长度
     *
     * @param maxTextNum 最大长度
     */
    public void setMaxTextNum(int maxTextNum) {
        // Applies from the next edit and does not trim existing text; zero or a negative value
        // turns the cap off.
        this.maxTextNum = maxTextNum;
    }

    public void setOnTextChangedCallback(TextChangedListener callback) {
        this.textChangedCallback = callback;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        editText.setFocusableInTouchMode(focusableInTouchMode);
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public void setEditTextColor(int id) {
        editText.setTextColor(ContextCompat.getColor(getContext(), id));
    }

    /**
     * 隐藏键盘 并且使输入框失去焦点
     */
    public void hideKeyboard() {
        editText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The snapshot is what filterInput restores when the new text is rejected.
        previousText = s == null ? "" : s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with a cap of 15, pasting 20 characters writes back the first 15 and moves the
        // cursor to the end. That setText runs this method again with 15 characters, and that
        // nested call reaches the callback; this outer call returns early.
        if (maxTextNum > 0 && s.length() > maxTextNum) {
            editText.setText(s.subSequence(0, maxTextNum));
            editText.setSelection(maxTextNum);
            return;
        }

        String currentText = s == null ? "" : s.toString();
        switch (inputType) {
            case 1: {
                // Example with 2 decimals: the previous text "12.34" becomes "12.345" and is
                // rejected, so "12.34" is written back and passed to the callback in place of the
                // typed text.
                String newText = filterInput(previousText, currentText, integerDigits, decimalDigits);
                if (null != newText) {
                    editText.setText(newText);
                    editText.setSelection(newText.length());
                    currentText = newText;
                }
                break;
            }
            default:
                break;
        }

        if (textChangedCallback != null) {
            textChangedCallback.onTextChanged(currentText);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface TextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * 金额输入过滤
     *
     * @param integerDigits 允许的整数位数
     * @param decimalDigits 允许的小数位数
     * @return 需要回填到输入框的文本；输入合法时返回null
     */
    private static String filterInput(String prevStr, String currentStr, int integerDigits, int decimalDigits) {

        // Starts from restoring the previous text; each branch sets null only when the current
        // text fits the limits.
        String newText = prevStr;
        // An empty field is always accepted, so deleting everything is allowed.
        if (TextUtils.isEmpty(currentStr)) {// delete
            newText = null;
        } else {
            int dot = currentStr.indexOf(".");
            if (dot < 0) {// input integer part
                // With 9 integer digits, "123456789" is accepted and "1234567890" restores the
                // previous text.
                if (currentStr.length() <= integerDigits) {
                    newText = null;
                }
            } else if (dot == 0) {// init decimal part
                // A leading dot gets a zero prefix: ".5" with 2 decimals becomes "0.5". ".555" is
                // too long and restores the previous text.
                if (currentStr.length() - 1 <= decimalDigits) {
                    newText = "0" + currentStr;
                }
            } else {// input decimal part
                // The index of the first dot equals the number of integer digits. For "123.45",
                // dot is 3 and len is 2, which passes when at least 3 integer and 2 decimal digits
                // are allowed.
                int len = currentStr.length() - dot - 1;
                if (len <= decimalDigits && dot <= integerDigits) {
                    newText = null;
                }
            }
        }

        return newText;
    }
}
