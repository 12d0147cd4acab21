package com.taltevan.widget.menu;

public interface OptionSelectListener
{
	/**
	 * @param id the index of the option, from 0 to the number of option items - 1.
	 *        Returns 7 if the user clicks the Cancel button.
	 */
	public void onOptionSelected(int id);
}
