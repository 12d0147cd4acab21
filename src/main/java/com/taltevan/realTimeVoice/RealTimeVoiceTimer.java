/*
 * Measures how long a call in progress has lasted and spreads the formatted time. onStart stamps
 * the start time, and doWork, on the 1000 ms interval set in the constructor, formats the time
 * since that stamp and hands it to timeNotifier. Its callback sends the text to the service as a
 * SpeakingPM, saves it with the call record and passes it to the floating voice service as its
 * tag. elapsedText keeps the latest text until clearElapsedText drops it.
 */
package com.taltevan.realTimeVoice;

import android.os.RemoteException;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.MessageCallback;
import com.taltevan.misc.MessageHandler;
import com.taltevan.misc.MessageWorker;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.processPM.SpeakingPM;

public class RealTimeVoiceTimer extends MessageWorker {

	private CoService coService = null;
	
	private MessageHandler timeNotifier = null;
	
	private long startTime = 0;
	
	private String elapsedText = null;

	public RealTimeVoiceTimer(CoService coService)
	{
		super(false);
		this.coService = coService;
		
		timeNotifier = new MessageHandler();
		// Runs for every text sent to timeNotifier, including the 00:00:00 posted by onStart.
		timeNotifier.addCallback(new MessageCallback() {
			@Override
			public void handleMessage(int what, int arg1, Object data) {
				SpeakingPM speakingPM = SpeakingPM.createWithSubCmd(1);
				String elapsedtimeString = (String) data;
				speakingPM.setLabel(elapsedtimeString);
				coService.sendPM(speakingPM);

				elapsedText = (String) data;
				RealTimeVoiceMgr rtvmgr = coService.getRealTimeVoiceManager();
				// Call type 1 is saved under the fixed key HashKeys.makeKey(0, 23); other types
				// use the peer's display name. Nothing is saved for an empty text or when no call
				// is active (-1).
				if (!TextUtils.isEmpty(elapsedText) && rtvmgr.getCallType() != -1) {
					String phoneNumber = rtvmgr.getCallType() == 1 ? HashKeys.makeKey(0, 23) : rtvmgr.getDisplayName(rtvmgr.getPeerUid());
					DataHelper.updateCallInfo(coService, phoneNumber, elapsedText, rtvmgr.getCallType());
					if (rtvmgr.getVoiceFloatService() != null) {
						try {
							rtvmgr.getVoiceFloatService().setTag(elapsedtimeString);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		this.setInterval(1000);
	}

	@Override
	protected boolean doWork() {//定时器执行的方法
		long cur_time = System.currentTimeMillis();
		// Elapsed time is taken from the start stamp rather than by counting ticks, so a late tick
		// does not drift; formatDuration takes the milliseconds, e.g. 3,725,400 ms shows 01:02:05.
		long elapsedTime = cur_time - startTime;
		String timeText = TimeUtil.formatDuration(elapsedTime);
		timeNotifier.sendMessage(0, 0, 0, timeText);
		elapsedText = timeText;
		return true;
	}

	@Override
	protected void onStart() {
		// The call is recorded before startTime is reset, with whatever elapsedText holds then:
		// null after clearElapsedText, or otherwise the last text of an earlier call.
		String phoneNumber = coService.getRealTimeVoiceManager().getDisplayName(coService.getRealTimeVoiceManager().getPeerUid());
		DataHelper.updateCallInfo(coService, phoneNumber, elapsedText, coService.getRealTimeVoiceManager().getCallType());
		startTime = System.currentTimeMillis();
		timeNotifier.sendMessage(0, 0, 0, "00:00:00");
	}

	@Override
	protected void onStop() {
		
	}

	public String getElapsedText()
	{
		return elapsedText;
	}
	
	public void clearElapsedText()
	{
		elapsedText = null;
	}
}
