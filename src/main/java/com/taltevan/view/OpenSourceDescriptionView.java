/*
 * Static page whose only content is its fixed layout, bound at construction and set up through
 * create.
 */
package com.taltevan.view;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class OpenSourceDescriptionView extends BaseView
{
	public OpenSourceDescriptionView()
	{
		this.setLayoutId(R.layout.open_source_description);
	}

	public static OpenSourceDescriptionView create(BaseActivity activity)
	{
		OpenSourceDescriptionView view = new OpenSourceDescriptionView();
		view.setActivity(activity);

		return view;
	}
}
