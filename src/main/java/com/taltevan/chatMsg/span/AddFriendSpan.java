/*
 * Clickable span that opens the own-information page when userId equals the app's user view data
 * id. Otherwise it wraps a key such as "0&42" for user 42 in a MediaAttachment and opens the
 * friend detail page from the top activity. Both paths take the nickname and remark from the chat
 * message manager.
 */
package com.taltevan.chatMsg.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.core.MainApp;
import com.taltevan.serialization.MediaAttachment;

public class AddFriendSpan extends ListenableSpan {

	public AddFriendSpan(MainApp app, final int userId) {
		super(app);
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View view) {
				String key = "0&" + userId;
				String nickName = app.getChatMsgManager().getHashKey();
				String remarkName = app.getChatMsgManager().getChatName();
				if ( app.getUserViewData().getUserId() == userId ){
					ActivitySwitcher.openMyInformationFromApp(
							app, nickName, remarkName);
				}
				else {
					MediaAttachment att = new MediaAttachment(key);
					att.setSelected(!TextUtils.isEmpty(nickName));
					att.setLocalPath(nickName);
					SendFriendApplyActivity.updateFromInfo(
							5, "" );
					ActivitySwitcher.openFriendDetail(
							app.getActivityStack().getTopActivity(), att );
				}
			}
		});
	}


	/**
	 * The empty override leaves the paint as it is, so no link colour or underline is applied.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
	}


	@Override
	public void onClick(View widget) {
    super.onClick(widget);
	}
	
}
