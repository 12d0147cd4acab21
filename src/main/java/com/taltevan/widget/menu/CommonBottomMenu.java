/*
 * A bottom-anchored dialog fragment that lists caller-built TextViews under a title, with a
 * one-pixel gray divider above each one. onCreateView adds the views to the container. onStart
 * then pins the window to the bottom at full display width, with a light dim and a white
 * background. Taps on the items go to whatever listeners the caller put on those views. Only
 * cancelling the dialog, by back or by an outside touch, reaches CancelListener, and it receives a
 * null view.
 */
package com.taltevan.widget.menu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.taltevan.R;

/**
 * The menu arguments arrive through this constructor and are kept only in fields, never in a
 * Bundle. The lint check on non-default fragment constructors is silenced here. A menu the system
 * re-creates (rotation, process restore) comes through the empty constructor, without them, and
 * closes.
 */
@SuppressLint("ValidFragment")
public class CommonBottomMenu extends DialogFragment {

    //点击事件接口
    public interface CancelListener { void onSelected(View view); }

    private AppCompatActivity menuActivity;
    private String titleText;
    private TextView[] itemViews;
    private LinearLayout menuContainer;
    private CancelListener cancelListener;

    public CommonBottomMenu() {
    }

    public CommonBottomMenu(AppCompatActivity menuActivity, String titleText,
                            TextView[] itemViews, CancelListener cancelListener) {
        this.menuActivity = menuActivity;
        this.titleText = titleText;
        this.itemViews = itemViews;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // The screen's pixel width, together with BOTTOM gravity, makes the dialog a
            // full-width sheet along the bottom edge.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.windowAnimations = R.style.bottomDialog;
            window.setAttributes(layoutParams);
            // A dim of 0.1 only slightly darkens the screen behind the menu.
            window.setDimAmount(0.1f);
            window.setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This is the re-created case: with no items there is nothing to show, so the dialog is
        // closed without a state check and no view is returned.
        if (itemViews == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.view_menu_common_bottom, null);

        TextView titleView = (TextView) view.findViewById(R.id.common_bottom_title);
        titleView.setText(titleText);

        menuContainer = (LinearLayout) view.findViewById(R.id.commonBottomMenu);
        // Each TextView must not already have a parent, since addView rejects a child that belongs
        // to another layout. The same array therefore can't back a second menu while the first one
        // still holds it.
        for (TextView textView : itemViews) {
            // 添加分割线
            View separatorLineView = new View(menuActivity);
            separatorLineView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            separatorLineView.setBackgroundColor(Color.GRAY);
            menuContainer.addView(separatorLineView);
            // 添加选项文本
            menuContainer.addView(textView);
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            // A null view tells the listener the menu was cancelled rather than an item chosen.
            cancelListener.onSelected(null);
        }
    }
}
