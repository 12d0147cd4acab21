package com.taltevan.widget.checkbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A check box drawn as one of two images. A tap flips it and tells the CheckChangeListener,
 * unless the owner set its own OnClickListener, which then gets the tap instead. setChecked only
 * changes the state and the image.
 */
@SuppressLint("AppCompatCustomView")
public class BaseImageCheckBox extends ImageView {

    private final int checkedImage;
    private final int uncheckedImage;
    private boolean checked = false;
    private CheckChangeListener listener = null;

    protected BaseImageCheckBox(Context context, AttributeSet attrs, int checkedImage, int uncheckedImage) {
        super(context, attrs);
        this.checkedImage = checkedImage;
        this.uncheckedImage = uncheckedImage;
        setImageResource(uncheckedImage);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckChanged(BaseImageCheckBox.this, checked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? checkedImage : uncheckedImage);
    }

    public boolean getCheckedState() {
        return checked;
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }
}
