/*
 * Shows an editable name field whose meaning depends on the intent's modify_type. The original
 * value and the type go into a ModifyNickNameView, and the same type picks the toolbar title. The
 * head menu offers one save item, exposed through getHeadMenu, and the title is centered.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyNickNameView;
import com.taltevan.widget.HeadMenu;

import im.taltevan.R;

/**
 * 修改昵称 Activity
 */
public class ModifyNickNameActivity extends BaseActivityWithToolBar {

	private ModifyNickNameView nickNameView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Release on switch-out is on from the start, before the base setup runs.
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);

		nickNameView = ModifyNickNameView.newInstance(this);

		Bundle args = getIntent().getExtras();
		String nickName = "";
		int modifyType = 0; // 默认修改昵称类型
		// Without extras the view starts from an empty name and type 0.
		if (null != args) {
			nickName = args.getString("nick_name");
			modifyType = args.getInt("modify_type");
		}

		// getString returns null when "nick_name" is missing, so null is mapped to an empty string
		// for the view.
		nickNameView.setOriginalName(null == nickName ? "" : nickName);
		nickNameView.setNameType(modifyType);

		setToolbarContent(nickNameView);

		// Type 0 and any unlisted type keep the nickname title. For example, type 3 shares the
		// department title with type 2, and type 5 shows the work email title.
		int titleRes = R.string.nick_name;
		switch (modifyType) {
			case 1: {
				titleRes = R.string.staff_name;
			}
			break;
			case 2:
			case 3: {
				titleRes = R.string.depart_name;
			}
			break;
			case 4: {
				titleRes = R.string.modify_work_tell;
			}
			break;
			case 5: {
				titleRes = R.string.modify_work_email;
			}
			break;
			default:
				break;
		}
		setTitle(titleRes);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onLayoutReady() {

	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false, R.string.save);
	}

	@Override
	public void onHomeSelected() {
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	protected boolean isTitleCentered() {
		return true;
	}

	@Override
	public HeadMenu getHeadMenu() {
		// Returns the toolbar head menu publicly so code outside the activity can reach its save
		// item.
		return headMenu;
	}

    @Override
    protected void onExtraSetup() {

    }

    @Override
    protected void onExtraCleanup() {

    }

}
