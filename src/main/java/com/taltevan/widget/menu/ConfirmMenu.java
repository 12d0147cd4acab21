/*
 * Shows a popup with a yes button and an optional no button, built from the two_option_menu
 * layout, and reports the choice through one dismiss listener per button. Each button handler
 * records the result, runs its own listener, clears it and dismisses the popup. create goes
 * through createWithButtons, which wires both listeners and then shows the popup on the activity's
 * base view. The popup's position is derived from how many buttons are visible.
 */
package com.taltevan.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class ConfirmMenu extends BasePopupMenu
{    
    private Button yesButton = null;
    private Button noButton = null;
    /**
     * True after yes was pressed; false after no, or after resetResult.
     */
    private boolean result = false;
    
    private PopupWindow.OnDismissListener onYesDismissListener = null;
    private PopupWindow.OnDismissListener onNoDismissListener = null;
    
    private boolean showNoButton = true;
    
    public ConfirmMenu(BaseActivity activity, String yesTitle, String noTitle, boolean showNoButton)
    {
        super(activity, R.layout.two_option_menu);
        
        this.yesButton = (Button) contentView.findViewById(R.id.btn_yes);
        this.noButton = (Button) contentView.findViewById(R.id.btn_no);
        yesButton.setText(yesTitle);
        noButton.setText(noTitle);
        
        this.showNoButton = showNoButton;
        // With showNoButton false the no button takes no space in the layout, and
        // getDefaultPosition counts one row instead of two.
        if (!this.showNoButton)
        {
            noButton.setVisibility(View.GONE);
        }
        
        this.yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                result = true;
                if (onYesDismissListener != null)
                {
                    onYesDismissListener.onDismiss();
                }
                // Because the listener is cleared after it runs, a second tap before the popup
                // closes only dismisses and does not run the callback again.
                onYesDismissListener = null;
                dismiss();
            }
        });
        
        this.noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                result = false;
                if (onNoDismissListener != null)
                {
                    onNoDismissListener.onDismiss();
                }
                onNoDismissListener = null;
                dismiss();
            }
        });
    }
    
    public static ConfirmMenu create(BaseActivity activity, String yesTitle, String noTitle,
            PopupWindow.OnDismissListener onYes, PopupWindow.OnDismissListener onNo)
    {
        return createWithButtons(activity, yesTitle, noTitle, true, onYes, onNo);
    }

    private static ConfirmMenu createWithButtons(BaseActivity activity,
        String yesTitle, String noTitle, boolean showNoButton,
        PopupWindow.OnDismissListener onYes, PopupWindow.OnDismissListener onNo)
    {
        final ConfirmMenu menu =
            new ConfirmMenu(activity, yesTitle, noTitle, showNoButton);
        // The listeners are set before showAt, so a tap right after the popup appears already
        // finds them.
        menu.resetResult();
        menu.setOnYesDismissListener(onYes);
        menu.setOnNoDismissListener(onNo);
        menu.showAt(activity.getBaseView().getView(), menu.getDefaultPosition());
        
        return menu;
    }
    
    private void resetResult()
    {
        this.result = false;
    }
    
    public void setOnYesDismissListener(PopupWindow.OnDismissListener onYesDismissListener)
    {
        this.onYesDismissListener = onYesDismissListener;
    }
    
    private void setOnNoDismissListener(PopupWindow.OnDismissListener onNoDismissListener)
    {
        this.onNoDismissListener = onNoDismissListener;
    }
    
    public void setYesTextColor(int color)
    {
        yesButton.setTextColor(color);
    }
    
    public void show()
    {
        showAt(activity.getBaseView().getView(), getDefaultPosition());
    }
    
    private int getDefaultPosition() {
        // The row count is one when the no button is hidden and two otherwise. computeHeight turns
        // that count into the value passed to showAt.
        return computeHeight(showNoButton ? 2 : 1);
    }
}
