/*
 * A dialog fragment that shows a large text field in a full-width panel anchored to the bottom of
 * the screen, with a close button. The chat activity and a close callback come in through the
 * constructor. The activity supplies the inflation context and the display metrics used for
 * sizing. Closing is left entirely to the callback.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltevan.activity.ChatActivity;

import im.taltevan.R;

/**
 * The lint suppression stops the check that flags a fragment with only an argument constructor.
 */
@SuppressLint("ValidFragment")
public class LoginFullWindowEditView extends DialogFragment {

    private ChatActivity chatActivity;
    private LoginFullWindowEditView.OnCloseListener callback;

    private EditText editText;
    private ImageView closeButton;

    public interface OnCloseListener {
        void onClose(View v);
    }

    /**
     * Both arguments are kept in fields: the activity for inflation and sizing, the callback for
     * the close button.
     */
    public LoginFullWindowEditView(ChatActivity chatActivity, LoginFullWindowEditView.OnCloseListener callback) {
        this.chatActivity = chatActivity;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart because the dialog exists by then; the null check
        // skips them when it has no window.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            // Full screen width in pixels, anchored to the bottom, with the bottomDialog animation
            // and a white background.
            windowParams.width = getResources().getDisplayMetrics().widthPixels;
            windowParams.windowAnimations = R.style.bottomDialog;
            window.setAttributes(windowParams);
            window.setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be requested before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with the chat activity, as the layout's edit field needs it for its context.
        View view = LayoutInflater.from(chatActivity).inflate(R.layout.chat_full_edit_view, null);
        RelativeLayout fullFrame = (RelativeLayout) view.findViewById(R.id.chat_full_window);
        this.closeButton = (ImageView) view.findViewById(R.id.chat_close_full_window);
        this.editText = (EditText) view.findViewById(R.id.chat_full_editText);
        // The field is the screen height minus 85dp; for example, density 2.0 on a 1920px screen
        // gives 1920 - 170 = 1750px.
        this.editText.setHeight(getScreenHeight() - dpToPx(85));

        bindCloseButton();
        return view;
    }

    private void bindCloseButton() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not dismiss itself; the callback gets the clicked view and
                // decides.
                callback.onClose(v);
            }
        });
    }

    private int dpToPx(int dp) {
        // The cast truncates: 85dp at density 2.75 is 233.75, which gives 233px.
        return (int) (dp * chatActivity.getResources().getDisplayMetrics().density);
    }

    private int getScreenHeight() {
        return chatActivity.getResources().getDisplayMetrics().heightPixels;
    }
}
