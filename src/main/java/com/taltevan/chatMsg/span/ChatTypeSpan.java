package com.taltevan.chatMsg.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.core.MainApp;

public class ChatTypeSpan extends ListenableSpan {
	
	private int type;
	
	public ChatTypeSpan(MainApp app, final int t) {
		super(app);
		this.type = t;
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View view) {
				BaseActivity activity = app.getActivityStack().getCurrentActivity();
				if ( activity != null ){
					if ( activity.getClass() == ChatActivity.class ){
						String targetId = app.getChatMsgManager().getHashKey();
						// This acts only when the current activity is exactly ChatActivity, not a
						// subclass. Types -1..7, 16, 17 and 18 call back by voice (0), types 19..29
						// by video (2), and other types do nothing.
						if ( type >= -1 && type <= 7 || type == 16 || type == 17 || type == 18 ){
							app.getRtvStateMgr().createOrEnterChannel(activity, targetId, 0);
						}
						if ( type >= 19 && type <= 29 ){
							app.getRtvStateMgr().createOrEnterChannel(activity, targetId, 2);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Type -1 never reaches the listener, even though the range above includes it.
		if ( type > -1 ){
    	super.onClick(view);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
    // Always white with no underline; the base link colour is not applied.
    ds.setColor(Color.WHITE);
		ds.setUnderlineText(false);
	}
	
}
