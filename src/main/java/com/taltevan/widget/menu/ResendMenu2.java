/*
 * Offers a single resend button for one message. The action either hands a lone short video back
 * to the video manager, or marks the message in the open chat and registers a PmRequest for it.
 */
package com.taltevan.widget.menu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.processPM.PmRequest;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

public class ResendMenu2 extends BaseButtonsMenu
{
	private static final int[] actionIds = new int[]{0};
	private static final int[] titleIds = new int[]{R.string.resend};

	private MsgViewData message = null;

	private ResendMenu2(BaseActivity activity, MsgViewData message)
	{
		super(activity);

		this.message = message;

		setItems(actionIds, titleIds);
	}

	public static ResendMenu2 create(BaseActivity activity, MsgViewData message)
	{
		ResendMenu2 menu = new ResendMenu2(activity, message);
		menu.show();
		return menu;
	}

	@Override
	protected void performAction(int actionId)
	{
		switch (actionId)
		{
			case 0:
				String h_fp = activity.getMainApp().getSafeChatFragment().getHashKey();
				// Nothing is resent without both a message and a current chat hash key.
				if (message == null || h_fp == null)
				{
					return;
				}

				int videoId = -1;
				// videoId stays -1 unless the message holds exactly one video id. The video path
				// needs that single id and extra flag 5.
				if (message.getVideoIds().size() == 1)
				{
					videoId = message.getVideoIds().get(0);
				}

				// a message with extra flag 5 and a single video is resent as a video
				if (message.getExtraFlag() == 5 &&
					videoId > 0)
				{
					activity.getMainApp().getShortVideoManager().resend(activity, videoId);
				}
				else
				{
					ChatMsgListener listener = activity.getMainApp().getSafeChatFragment().getCurrentChat();
					if (listener != null)
					{
						// State -1 is set for this message id in the current chat and the adapter
						// is refreshed before the request is registered. With no current chat,
						// only the request is registered.
						listener.updateMsgState(-1,
								message.getMsgId());
						activity.getMainApp().getSafeChatFragment().notifyAdapterChanged();
					}
					PmRequest request =
							PmRequest.createWithAudioPath(h_fp, message.getMsgId());
					activity.registerProcessMessage(request);
				}
				break;
		}
	}

}
