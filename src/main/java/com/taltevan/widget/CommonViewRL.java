/*
 * A settings-style row with an optional head icon, a title, a subtitle, and a right side in one of
 * three forms: a check box, an image, or text with a hint and optional truncation. An arrow, a
 * red-point badge and a progress spinner can also appear. The form is fixed from attributes when
 * the view is created, and checkMode is tested before rightImageMode. Most public setters check
 * these flags and do nothing when the call does not fit the current form.
 */
package com.taltevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.res.StyleAttrs;
import com.taltevan.widget.checkbox.ItemSelectedImageCheckBox;

import im.taltevan.R;

public class CommonViewRL extends RelativeLayout {
    private TextView titleView = null;
    private TextView subTitleView = null;
    private TextView rightContentView = null;
    private ImageView rightImageView = null;
    private ImageView arrowView = null;

    private ImageView redPointView = null;
    private TextView redPointTextView = null;
    private ProgressBar progressBar = null;
    private ItemSelectedImageCheckBox checkBox = null;

    private boolean checkMode = false;
    private boolean rightImageMode = false;
    // 右侧文字最大长度，超出部分截断后加“...”
    private int maxRightTextLength = -1;

    public CommonViewRL(Context context) {
        this(context, null);
    }

    public CommonViewRL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonViewRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.common_view, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.CommonViewRL);
        applyAttributes(ta);
        ta.recycle();
    }

    private void applyAttributes(TypedArray ta) {
        // -1 marks a missing resource and is compared against below.
        int iconDrawableId = ta.getResourceId(1, -1);
        String titleText = ta.getString(0);
        String subTitleText = ta.getString(3);
        checkMode = ta.getBoolean(4, false);
        rightImageMode = ta.getBoolean(5, false);
        // The arrow is shown unless the attribute turns it off.
        boolean rightArrowMode = ta.getBoolean(6, true);
        int rightIconDrawableId = ta.getResourceId(7, -1);
        String rightHintText = ta.getString(10);
        String rightContentText = ta.getString(8);
        maxRightTextLength = ta.getInteger(9, -1);

        titleView = (TextView) findViewById(R.id.tvTitle);
        subTitleView = (TextView) findViewById(R.id.tvSubTitle);
        ImageView headImageView = (ImageView) findViewById(R.id.ivHead);

        arrowView = (ImageView) findViewById(R.id.ivArrow);
        redPointView = (ImageView) findViewById(R.id.ivRedPoint);
        redPointTextView = (TextView) findViewById(R.id.tvRedPointText);
        rightContentView = (TextView) findViewById(R.id.tvRightText);
        rightImageView = (ImageView) findViewById(R.id.tvRightIcon);
        progressBar = (ProgressBar) findViewById(R.id.pbProgressLoading);
        checkBox = (ItemSelectedImageCheckBox) findViewById(R.id.icbCommon);

        // The head icon takes no space when no icon attribute is given.
        if (iconDrawableId == -1) {
            headImageView.setVisibility(GONE);
        } else {
            headImageView.setImageResource(iconDrawableId);
        }
        titleView.setText(titleText);
        // The subtitle is made visible only when text is given; otherwise it keeps its inflated
        // visibility.
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitleText);
        }

        // In check mode the right side shows only the check box, whatever the image or arrow
        // attributes say.
        if (checkMode) {
            checkBox.setVisibility(VISIBLE);
            rightContentView.setVisibility(GONE);
            rightImageView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            redPointView.setVisibility(GONE);
            redPointTextView.setVisibility(GONE);
        } else {

            if (!rightArrowMode) {
                arrowView.setVisibility(GONE);
            }

            if (rightImageMode) {
                rightImageView.setVisibility(VISIBLE);
                // Without an icon attribute, the image keeps whatever the layout defines.
                if (rightIconDrawableId != -1) {
                    rightImageView.setImageResource(rightIconDrawableId);
                }
                rightContentView.setVisibility(GONE);
            } else {
                // Text mode: the hint and text are applied only when non-empty, so the layout's
                // defaults stay otherwise.
                if (!TextUtils.isEmpty(rightHintText)) {
                    rightContentView.setHint(rightHintText);
                }
                if (!TextUtils.isEmpty(rightContentText)) {
                    rightContentView.setText(rightContentText);
                }
            }
        }
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setSubTitleText(@StringRes int resId) {
        subTitleView.setVisibility(VISIBLE);
        subTitleView.setText(resId);
    }

    /**
     * 设置副标题  如果为 null 则隐藏
     *
     * @param title
     */
    public void setSubTitleText(String title) {
        if (title == null) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(title);
        }
    }

    public void setRightContentText(int contentId) {
        // getText returns a CharSequence, so styled resource text keeps its spans unless it is
        // truncated.
        setRightContentText(getContext().getResources().getText(contentId));
    }

    public void setRightContentText(CharSequence rightContentText) {
        if (!checkMode && !rightImageMode) {

            if (TextUtils.isEmpty(rightContentText)) {
                // A null or empty value is set unchanged, which clears the text.
                rightContentView.setText(rightContentText);
            } else {
                String text = rightContentText.toString();
                // Example: with a limit of 5, "Hello World" becomes "Hello..."; the shown text is
                // three characters longer than the limit.
                if (maxRightTextLength > 0 && text.length() > maxRightTextLength) {
                    rightContentView.setText(String.format("%s...", text.substring(0, maxRightTextLength)));
                } else {
                    rightContentView.setText(rightContentText);
                }
            }
        }
    }

    public void setRightContentHint(String hint) {
        if (!checkMode && !rightImageMode) {
            rightContentView.setHint(hint);
        }
    }

    public String getRightContent() {
        if (!checkMode && !rightImageMode) {
            return rightContentView.getText().toString();
        }
        // Check and image modes return an empty string instead of reading the hidden text view.
        return "";
    }

    public void setRightContentHint(int hintId) {
        if (!checkMode && !rightImageMode) {
            rightContentView.setHint(hintId);
        }
    }


    /**
     * @param isVisible 在checkmode 下无效
     */
    public void setRightArrowVisible(boolean isVisible) {
        if (!checkMode) {
            arrowView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setRedPointText(@StringRes int resId) {
        if (!checkMode) {
            redPointTextView.setVisibility(VISIBLE);
            redPointTextView.setText(resId);
        }
    }

    public void setRedPointHintVisible(boolean isVisible) {
        if (!checkMode) {
            redPointView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * 在rightImageMode 为true时 才可用 否则返回null
     */
    public ImageView getRightImageView() {
        // Returns null outside image mode, so callers must check before using the view.
        return rightImageMode ? rightImageView : null;
    }


    public void setRightImageClickListener(OnClickListener listener) {
        if (rightImageMode) {
            rightImageView.setOnClickListener(listener);
        }
    }

    public void setRightImageVisible(boolean isVisible) {
        if (rightImageMode) {
            rightImageView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setProgressLoading(boolean isLoading) {
        if (!checkMode) {
            // Outside check mode, the spinner toggles between shown and fully removed from layout.
            progressBar.setVisibility(isLoading ? VISIBLE : GONE);
        }
    }

    /**
     * @param isChecked check模式时生效
     */
    public void setIsChecked(boolean isChecked) {
        if (checkMode) {
            checkBox.setChecked(isChecked);
        }
    }

    /**
     * @return 返回选中状态
     */
    public boolean isChecked() {
        // Always false outside check mode, whatever state the check box holds.
        return checkMode && checkBox.getCheckedState();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if (checkMode) {
            // In check mode a tap on the check box runs performClick on the row, so one listener
            // handles taps on both. The box is wired only when a listener is set through this
            // method.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
    }

    public void setVisibility(boolean isVisible) {
        // Overload that takes a boolean. False maps to GONE rather than INVISIBLE, so the hidden
        // row takes no layout space.
        super.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
