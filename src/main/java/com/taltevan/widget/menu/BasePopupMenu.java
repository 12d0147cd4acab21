/*
 * Wraps an inflated layout in a focusable PopupWindow that dims the owning activity while it is
 * open. Each show variant builds a new PopupWindow through createPopup, turns dimming on and
 * installs a dismiss listener that turns it off again. dismiss also clears the dimming and then
 * drops the window, so isShowing reports false and the next show builds a fresh one. setDimmed
 * does nothing while popupWindow is null, so it only takes effect after createPopup and before the
 * reference is cleared.
 */
package com.taltevan.widget.menu;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ScreenInfo;

import im.taltevan.R;

public class BasePopupMenu {

    protected BaseActivity activity = null;
    protected View contentView = null;
    protected PopupWindow popupWindow = null;
    private boolean clearDimOnDismiss = true;

    protected BasePopupMenu(BaseActivity activity, int layout) {
        this.activity = activity;
        // The view is inflated without a parent, so its size comes from the width and height given
        // to the PopupWindow.
        contentView = this.activity.getLayoutInflater().inflate(layout, null);
        // Closes the menu on menu or home key down. Returning false lets the event carry on to
        // other handlers.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下 menu 或 home 键时关闭菜单
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        // A tap on the content view's own background, outside any child that takes clicks, closes
        // the menu.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void createPopup(int width, int height, int animationStyle) {
        // Created focusable so the popup receives key events, such as the menu key handled above.
        popupWindow = new PopupWindow(contentView, width, height, true);
        // A background, here fully transparent, is set so that setOutsideTouchable can dismiss the
        // popup on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.setOutsideTouchable(true);
        // A value of 0 keeps the PopupWindow's default animation.
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.update();
    }

    /**
     * Always uses the full screen width, without the landscape handling that showAt has.
     */
    public void show(View view) {
        createPopup(ScreenInfo.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                R.style.menu_pop);
        setDimmed(true);
        PopupWindow.OnDismissListener dismissLsn = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
            }
        };

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(dismissLsn);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        popupWindow.setFocusable(true);
    }

    protected void showAt(View view, int height) {
        showAtGravity(view, height, null, Gravity.BOTTOM | Gravity.LEFT);
    }

    protected void showAt(View view, int height, final PopupWindow.OnDismissListener dismissListener) {
        showAtGravity(view, height, dismissListener, Gravity.BOTTOM | Gravity.LEFT);
    }

    /**
     * A height other than WRAP_CONTENT is read as dp and converted to pixels. WRAP_CONTENT is a
     * negative constant and is passed through unscaled. For example, 180 becomes 180 dp in pixels.
     */
    private void showAtGravity(View view, int height,
                               final PopupWindow.OnDismissListener dismissListener, int gravity) {
        int width = ScreenInfo.getScreenWidth();
        Configuration conf = this.activity.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = ScreenInfo.getScreenHeight();
        }
        if (height != LinearLayout.LayoutParams.WRAP_CONTENT) {
            height = ScreenInfo.dpToPxInt(height, activity);
        }
        createPopup(width, height, R.style.menu_pop);
        setDimmed(true);
        // The caller's listener runs only after the activity has been undimmed.
        PopupWindow.OnDismissListener dismissLsn = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        };

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(dismissLsn);
        popupWindow.showAtLocation(view, gravity, 0, 0);
        popupWindow.setFocusable(true);
    }

    protected void showDropDown(View view, int height) {
        createPopup(ScreenInfo.getScreenWidth(),
                ScreenInfo.dpToPxInt(height, activity), R.style.expend_menu_pop);
        setDimmed(true);
        PopupWindow.OnDismissListener dismissLsn = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
            }
        };
        popupWindow.setOnDismissListener(dismissLsn);
        // The drop-down is moved up by 15 raw pixels, not dp, so it overlaps the anchor.
        popupWindow.showAsDropDown(view, 0, -15);
        popupWindow.setFocusable(true);
    }

    /**
     * The dimming is cleared before popupWindow is set to null, because setDimmed returns early
     * once it is null. A second call finds null and does nothing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            contentView.invalidate();
            setDimmed(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Dimming lowers the activity window's alpha to 0.7 and adds FLAG_DIM_BEHIND. Undimming
     * restores alpha 1.0 and clears the flag only when clearDimOnDismiss is true.
     */
    private void setDimmed(boolean dimmed) {
        if (popupWindow == null || activity == null) {
            return;
        }

        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        if (dimmed) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            attr.alpha = 0.7f;
        } else {
            if (clearDimOnDismiss) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            attr.alpha = 1.0f;
        }
        activity.getWindow().setAttributes(attr);
    }

    /**
     * Allows 60 per item, minus 12 for each item past the second: 1 gives 60, 2 gives 120, 3 gives
     * 168 and 5 gives 264. Zero or negative counts give 0.
     */
    int computeHeight(int itemCount) {
        if (itemCount <= 0) {
            return 0;
        }

        int height = itemCount * 60;
        if (itemCount > 2) {
            height -= (itemCount - 2) * 12;
        }

        return height;
    }

    /**
     * Reports false once dismiss has cleared the window.
     */
    public boolean isShowing() {
        return (popupWindow == null) ? false : popupWindow.isShowing();
    }

    void setClearDimOnDismiss(boolean clearDimOnDismiss) {
        this.clearDimOnDismiss = clearDimOnDismiss;
    }
}
