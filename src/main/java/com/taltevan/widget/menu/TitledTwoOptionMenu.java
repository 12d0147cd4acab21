/*
 * Shows a popup with an optional title, up to three option rows and a cancel button, built from
 * the two_option_menu_new layout, and reports the tapped row to an OptionSelectListener. The
 * constructor finds the views, attaches one click handler to every button and applies the title.
 * updateButtons then decides which rows appear and sets their text, colours and rounded
 * backgrounds. The static show is the only entry point: it uses one row, sets the listener and
 * displays the popup on the activity's base view.
 */
package com.taltevan.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class TitledTwoOptionMenu extends BasePopupMenu
{
	private TextView title = null;

	private RelativeLayout yesRow1 = null;
	private RelativeLayout dividerRow1 = null;
	private TextView yesText1 = null;

	private RelativeLayout yesRow2 = null;
	private TextView yesText2 = null;

	private RelativeLayout yesRow3 = null;
	private TextView yesText3 = null;

	private RelativeLayout yesRow4 = null;
	private TextView yesText4 = null;
	private Button noButton = null;

	private OptionSelectListener listener = null;
	private int selectedIndex = -1;
	/**
	 * Read when row 1 or 2 is tapped: false asks the base popup to clear the dim on dismiss, and
	 * true keeps the dim.
	 */
	private boolean toggled = false;

	private TitledTwoOptionMenu(BaseActivity activity, String title)
	{
		super(activity, R.layout.two_option_menu_new);


		this.title = (TextView) contentView.findViewById(R.id.title);

		yesRow1 = (RelativeLayout) contentView.findViewById(R.id.rl_yes_1);
		dividerRow1 = (RelativeLayout) contentView.findViewById(R.id.rl_line_1);
		yesText1 = (TextView) contentView.findViewById(R.id.btn_yes_1);

		yesRow2 = (RelativeLayout) contentView.findViewById(R.id.rl_yes_2);
		yesText2 = (TextView) contentView.findViewById(R.id.btn_yes_2);

		yesRow3 = (RelativeLayout) contentView.findViewById(R.id.rl_yes_3);
		yesText3 = (TextView) contentView.findViewById(R.id.btn_yes_3);

		yesRow4 = (RelativeLayout) contentView.findViewById(R.id.rl_yes_4);
		yesText4 = (TextView) contentView.findViewById(R.id.btn_yes_4);
		noButton = (Button) contentView.findViewById(R.id.btn_no);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Rows map to 0 to 3 and cancel maps to 7. A view that matches none of them leaves
				// the index at -1.
				int selectedIndex = -1;
				if (v == yesText1) {
					selectedIndex = 0;
					if (toggled) {
						setClearDimOnDismiss(false);
					} else {
						setClearDimOnDismiss(true);
					}
				}

				else if (v == yesText2)
				{
					selectedIndex = 1;
					if (toggled) {
						setClearDimOnDismiss(false);
					} else {
						setClearDimOnDismiss(true);
					}
				}

				else if (v == yesText3)
				{
					selectedIndex = 2;
				}
				else if (v == yesText4)
				{
					selectedIndex = 3;
				}

				else if (v == noButton)
				{
					// the Cancel button is reported as 7
					selectedIndex = 7;
				}

				// The popup is closed before the listener is called, so the callback runs after
				// the dismiss.
				dismiss();
				if (TitledTwoOptionMenu.this.listener != null)
				{
					TitledTwoOptionMenu.this.listener.onOptionSelected(selectedIndex);
				}
			}
		};

		yesText1.setOnClickListener(listener);
		yesText2.setOnClickListener(listener);
		yesText3.setOnClickListener(listener);
		yesText4.setOnClickListener(listener);
		noButton.setOnClickListener(listener);

		setTitle(title);
	}

	/**
	 * Creates and shows the menu with a single option row.
	 * @param activity the calling activity
	 * @param title title of the menu, set it to null if there's no title.
	 * @param yesTitle1 the string on the first row
	 * @param cancelTitle word for "cancel"; the default text is used if null
	 * @param listener receives the selected option
	 * @return the shown menu
	 */
	public static TitledTwoOptionMenu show(BaseActivity activity, String title, String yesTitle1,
	                                       String cancelTitle, OptionSelectListener listener)
	{
		TitledTwoOptionMenu menu = new TitledTwoOptionMenu(activity, title);
		// One row only: no second or third title, red text on row 1, and hasTitle set from whether
		// a title was given.
		menu.updateButtons(title != null, yesTitle1, null, null, cancelTitle, true, true, false);
		menu.setListener(listener);
		menu.show(activity.getBaseView().getView());
		return menu;
	}


	private void updateButtons(boolean hasTitle, String yesTitle1, String yesTitle2, String yesTitle3, String cancelTitle,
	                           boolean red1,  boolean red2, boolean red3) {
		// Backgrounds round the corners of the visible block. A lone row without a title gets
		// only_one, and a lone row under a title gets bottom. With two rows, the second gets
		// bottom, and the first gets top when there is no title.
		int buttonBackground1 = R.drawable.base_buttons_menu_round_corner_button_normal;
		int buttonBackground2 = R.drawable.base_buttons_menu_round_corner_button_normal;
		// A null yesTitle3 hides row 3, and in that case a null yesTitle2 also hides row 2.
		if (yesTitle3 == null)
		{
			yesRow3.setVisibility(View.GONE);
			if (yesTitle2 == null) {
				yesRow2.setVisibility(View.GONE);
				if(hasTitle) {
					buttonBackground1 = R.drawable.base_buttons_menu_round_corner_button_bottom;
				} else {
					buttonBackground1 = R.drawable.base_buttons_menu_round_corner_button_only_one;
				}
			}
			else
			{
				yesRow2.setVisibility(View.VISIBLE);
				buttonBackground2 = R.drawable.base_buttons_menu_round_corner_button_bottom;
				if (!hasTitle) {
					buttonBackground1 = R.drawable.base_buttons_menu_round_corner_button_top;
				}
			}
		}
		else
		{
			yesRow2.setVisibility(View.VISIBLE);
			yesRow3.setVisibility(View.VISIBLE);
			yesText3.setText(yesTitle3);
			yesText3.setTextColor(activity.getColorCompat(red3 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
			if (!hasTitle) {
				buttonBackground1 = R.drawable.base_buttons_menu_round_corner_button_top;
			}
		}

		// Row 1 is shown with empty text when yesTitle1 is null; row 4 is hidden in every case.
		yesText1.setText(yesTitle1 == null ? "" : yesTitle1);
		yesRow1.setBackgroundResource(buttonBackground1);
		yesText1.setBackgroundResource(buttonBackground1);
		yesText1.setTextColor(activity.getColorCompat(red1 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
		yesRow4.setVisibility(View.GONE);
		if (yesTitle2 != null) {
			yesText2.setText(yesTitle2);
			yesRow2.setBackgroundResource(buttonBackground2);
			yesText2.setBackgroundResource(buttonBackground2);
			yesText2.setTextColor(activity.getColorCompat(red2 ? R.color.multimenu_txt_red : R.color.multimenu_txt_blue));
		}

		// A null cancelTitle falls back to the cancel string resource.
		String finalCancel = cancelTitle;
		if(finalCancel == null) {
			finalCancel = activity.getString2(R.string.cancel);
		}
		noButton.setText(finalCancel);
	}

	private void setTitle(String text) {
		// Without a title, both the title text and the divider row are hidden.
		if (text == null) {
			title.setVisibility(View.GONE);
			this.dividerRow1.setVisibility(View.GONE);
		} else {
			title.setText(text);
		}
	}

	private void setListener(OptionSelectListener listener)
	{
		this.listener = listener;
	}
}
