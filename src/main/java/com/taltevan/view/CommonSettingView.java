/*
 * Common settings screen. onCreateView finds the rows, initSettings copies the current values from
 * MainApp into the fields and row check marks, and bindListeners wires the clicks. Toggle clicks
 * flip a row and copy its state into the matching field. Nothing is stored until saveSettings,
 * which sends all fields in one SettingMessage (sub-command 0) and also writes most of them to
 * ChatSettingPrefs. onShow requests sub-command 10, and the message-type-25 reply sets the
 * recording-message mode. Deleting all messages sends ProcessMessage 74, and a type-7
 * sub-command-76 reply shows a toast.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.CommonSettingActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.VoiceEffectUtil;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.Arrays;

@ViewLayoutId(R.layout.activity_common_setting)
public class CommonSettingView extends BaseView {
	private CommonViewRL fontItem = null;
	private int fontSize = 0;
	private CommonViewRL earphoneModeItem = null;
	/**
	 * These booleans hold the pending toggle values. initSettings fills them, the click listeners
	 * change them, and saveSettings sends them.
	 */
	private boolean earphoneMode = false;
	private CommonViewRL savePhotoModeItem = null;
	private boolean savePhoto = false;
	private CommonViewRL saveVideoModeItem = null;
	private boolean saveVideo = false;
	private CommonViewRL voiceFeedbackItem = null;
	private boolean voiceFeedback = false;
	private CommonViewRL videoFeedbackItem = null;
	private boolean videoFeedback = false;
	private CommonViewRL checkLocalRecordItem = null;
	private CommonViewRL clearMemoryItem = null;
	private CommonViewRL deleteAllMsgItem = null;
	private CommonViewRL recordingItem = null;
	private CommonViewRL changeVoiceItem;
	/**
	 * Index 0 to 2 into the three texts of the recording dialog. It is set only from the
	 * sub-command-10 reply or a dialog choice.
	 */
	private int recordMsgMode = 0;
	/**
	 * Index into the five voice names of the change-voice dialog, read from MainApp in
	 * initSettings.
	 */
	private int voiceChangeType = 0;

	private CommonSettingActivity activity;

	public static CommonSettingView newInstance(CommonSettingActivity activity) {
		CommonSettingView result = new CommonSettingView();
		result.setActivity(activity);
		return result;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		super.setActivity(activity);
		// Typed copy of the activity. The cast throws ClassCastException if any other BaseActivity
		// is passed.
		this.activity = (CommonSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		fontItem = (CommonViewRL) rootView.findViewById(R.id.cvFont);
		earphoneModeItem = (CommonViewRL) rootView.findViewById(R.id.cvEarphoneMode);
		savePhotoModeItem = (CommonViewRL) rootView.findViewById(R.id.cvSavePhotoMode);
		saveVideoModeItem = (CommonViewRL) rootView.findViewById(R.id.cvSaveVideoMode);
		voiceFeedbackItem = (CommonViewRL) rootView.findViewById(R.id.cvVoiceFeedback);
		videoFeedbackItem = (CommonViewRL) rootView.findViewById(R.id.cvVideoFeedback);
		checkLocalRecordItem = (CommonViewRL) rootView.findViewById(R.id.cvCheckMyLocalRecord);
		clearMemoryItem = (CommonViewRL) rootView.findViewById(R.id.cvClearMemoryData);
		deleteAllMsgItem = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);
		recordingItem = (CommonViewRL) rootView.findViewById(R.id.recordingCVRL);
		changeVoiceItem = (CommonViewRL) rootView.findViewById(R.id.cv_change_voice);

		// Must run after the rows are found, because both methods call into them.
		initSettings();
		bindListeners();
		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		requestSettings();
	}

	private void requestSettings() {
		SettingMessage msg = SettingMessage.create(10);
		activity.registerProcessMessage(msg);
	}

	/**
	 * Called only from onCreateView, so values changed elsewhere, such as the font size, are not
	 * re-read on a later onShow.
	 */
	private void initSettings() {
		MainApp mainApp = activity.getMainApp();
		earphoneMode = mainApp.isEarphoneModeEnabled();
		savePhoto = mainApp.isImageBackupEnabled();
		saveVideo = mainApp.isVideoBackupEnabled();
		voiceFeedback = mainApp.isVoiceFeedbackEnabled();
		videoFeedback = mainApp.isVideoFeedbackEnabled();
		fontSize = activity.getMainApp().getMsgFontSize();
		voiceChangeType = activity.getMainApp().getVoiceChangeSetting();

		earphoneModeItem.setIsChecked(earphoneMode);
		savePhotoModeItem.setIsChecked(savePhoto);
		saveVideoModeItem.setIsChecked(saveVideo);
		voiceFeedbackItem.setIsChecked(voiceFeedback);
		videoFeedbackItem.setIsChecked(videoFeedback);
		updateFontText();
		updateVoiceChangeText(voiceChangeType);
	}

	private void bindListeners() {
		fontItem.setOnClickListener(fontClickListener);

		earphoneModeItem.setOnClickListener(earphoneClickListener);

		savePhotoModeItem.setOnClickListener(savePhotoClickListener);
		saveVideoModeItem.setOnClickListener(saveVideoClickListener);
		voiceFeedbackItem.setOnClickListener(voiceFeedbackClickListener);
		videoFeedbackItem.setOnClickListener(videoFeedbackClickListener);
		checkLocalRecordItem.setOnClickListener(checkRecordClickListener);
		clearMemoryItem.setOnClickListener(clearMemoryClickListener);

		deleteAllMsgItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of 0 is treated as offline. The click stops with a toast, and the
				// statistic is not reported.
				if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
					activity.showToastRes(R.string.net_error_please_check);
					return;
				}

				StatsReporter.report(10005, 0);
				showDeleteAllDialog();
			}
		});

		recordingItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of these texts must match the cases 0, 1 and 2 in updateRecordMsgMode,
				// since the chosen index is passed there.
				String texts[] = new String[] { activity.getString2(R.string.send_recording_and_text_in_same_time),activity.getString2(R.string.only_send_recording),activity.getString2(R.string.only_send_text)};
				new Dialog.DialogBuilder(activity).setStyle(2).setTitle(R.string.recording_msg_setting)
				.setItems(recordMsgMode, texts).setListCallback(new Dialog.ListCallback() {
							@Override
							public void onSelected(int[] indexArray) {
								AppLog.trace("debugTest", "CommonSettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
								// A single choice is expected. Any other array length is only
								// logged, and the mode is left unchanged.
								if (indexArray.length == 1) {
									updateRecordMsgMode(indexArray[0]);
								} else {
									AppLog.error("debugTest", "CommonSettingView:onListSelection:99:indexArray error");
								}
							}
						}).show();
			}
		});
		
		changeVoiceItem.setOnClickListener(changeVoiceClickListener);
	}

	private android.view.View.OnClickListener fontClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivitySwitcher.openFontSetting(activity);
		}
	};

	private android.view.View.OnClickListener savePhotoClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Photo backup and earphone mode refuse to toggle while the status is 0. Video backup
			// toggles only when checkNetwork(true) returns true.
			if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
				activity.showToast(activity.getString2(R.string.net_error_please_check));
			} else {
				savePhotoModeItem.setIsChecked(!savePhotoModeItem.isChecked());
				savePhoto = savePhotoModeItem.isChecked();
			}
		}
	};

	private android.view.View.OnClickListener saveVideoClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activity.checkNetwork(true)) {
				saveVideoModeItem.setIsChecked(!saveVideoModeItem.isChecked());
				saveVideo = saveVideoModeItem.isChecked();
			}
		}
	};

	private android.view.View.OnClickListener earphoneClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
				activity.showToast(activity.getString2(R.string.net_error_please_check));
			} else {
				earphoneModeItem.setIsChecked(!earphoneModeItem.isChecked());
				earphoneMode = earphoneModeItem.isChecked();
			}
		}
	};

	private android.view.View.OnClickListener voiceFeedbackClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The feedback toggles have no network check.
			voiceFeedbackItem.setIsChecked(!voiceFeedbackItem.isChecked());
			voiceFeedback = voiceFeedbackItem.isChecked();
		}
	};

	private android.view.View.OnClickListener videoFeedbackClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoFeedbackItem.setIsChecked(!videoFeedbackItem.isChecked());
			videoFeedback = videoFeedbackItem.isChecked();
		}
	};

	private android.view.View.OnClickListener clearMemoryClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatsReporter.report(10006, 0);
			ActivitySwitcher.openClearMemoryData(baseActivity);
		}
	};

	private android.view.View.OnClickListener checkRecordClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatsReporter.report(10004, 0);
			ActivitySwitcher.openCheckLocalRecord(baseActivity);
		}
	};
	
	private android.view.View.OnClickListener changeVoiceClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] texts = new String[] { activity.getString2(R.string.original_voice), activity.getString2(R.string.old_uncle_voice), activity.getString2(R.string.luo_li_voice), activity.getString2(R.string.ghost_voice), activity.getString2(R.string.robot_voice) };
			// voiceChangeType preselects the current entry. The chosen position is stored through
			// updateVoiceChangeText.
			new Dialog.DialogBuilder(activity).setStyle(2).setTitle(R.string.change_voice_setting).setItems(voiceChangeType, texts).setListCallback(new Dialog.ListCallback() {
				@Override
				public void onSelected(int[] indexArray) {
					if (indexArray.length == 1) {
						updateVoiceChangeText(indexArray[0]);
					} else {
						AppLog.error("debugTest", "CommonSettingView:onListSelection:99:indexArray error");
					}
				}
			}).show();
		}
	};

	private void updateFontText() {
		int resId;
		// Maps -1 to default, 0 to big, 1 to middle and 2 to small. Any other value leaves the row
		// text unchanged.
		switch (fontSize) {
		case 0:
			resId = R.string.big_font;
			break;
		case 1:
			resId = R.string.middle_font;
			break;
		case 2:
			resId = R.string.small_font;
			break;
		case -1:
			resId = R.string.default_font;
			break;
		default:
			return;
		}
		fontItem.setRightContentText(resId);
	}

	private void updateRecordMsgMode(int mode) {
		int resId;
		switch (mode) {
		case 0:
			resId = R.string.send_recording_and_text_in_same_time;
			break;
		case 1:
			resId = R.string.only_send_recording;
			break;
		case 2:
			resId = R.string.only_send_text;
			break;
		// An out-of-range mode shows the generic title as its hint but is still stored in
		// recordMsgMode.
		default:
			resId = R.string.recording_msg_setting;
			break;
		}
		recordMsgMode = mode;
		recordingItem.setRightContentHint(resId);
	}
	
	/**
	 * textRes is a voice-effect index, not a string id. VoiceEffectUtil maps it to the name
	 * resource, for example index 2 to the third name in the dialog list.
	 */
	private void updateVoiceChangeText(int textRes) {
		voiceChangeType = textRes;
		changeVoiceItem.setRightContentHint(VoiceEffectUtil.getVoiceNameRes(textRes));
	}

	private void showDeleteAllDialog() {
		new Dialog.DialogBuilder(activity)
				.setStyle(2)
				.setTitle(String.format(activity.getString2(R.string.confirm_delete_chat_object_all_msg), activity.getString2(R.string.all_chat_object))).setMessage(R.string.delete_hint)
				.setPositiveButton(R.string.delete_all, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						ProcessMessage deleteAllMsg = ProcessMessage.create(74);
						activity.registerProcessMessage(deleteAllMsg);
						return true;
					}
				}).setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
					@Override
					public boolean onClick(Dialog dialog) {
						return true;
					}
				}).show();
	}

	public void saveSettings() {
		UserViewData user = activity.getMainApp().getUserViewData();
		// Without a logged-in account, nothing is sent or written.
		if (user == null || user.getAccount() == null) {
			return;
		}

		final SettingMessage msg = SettingMessage.create(0);
		// Sub-command 0 carries this id list together with the flags and values set below, all in
		// one message.
		msg.setIntList(new int[] { 9, 10, 0, 14, 1, 17, 18 });
		
		msg.setFlag2((savePhoto));
		msg.setFlag12((saveVideo));
		msg.setFlag3(earphoneMode);
		msg.setFlag9((voiceFeedback));
		msg.setFlag10((videoFeedback));
		msg.setValue20(recordMsgMode);
		msg.setValue23(voiceChangeType);
		activity.registerProcessMessage(msg);
		// The screens read these back from the account's settings (MainApp.isEarphoneModeEnabled, ...).
		MainApp app = activity.getMainApp();
		// With no history user only the message is sent. recordMsgMode is sent in the message but
		// is never written to prefs here.
		ChatSettingPrefs prefs = app.getHistoryUser() == null ? null
				: ChatSettingPrefs.getInstance(app, app.getHistoryUser().getAccount(), false);
		if (prefs != null) {
			prefs.setImageBackup(savePhoto);
			prefs.setVideoBackup(saveVideo);
			prefs.setEarphoneMode(earphoneMode);
			prefs.setVoiceFeedback(voiceFeedback);
			prefs.setVideoFeedback(videoFeedback);
			prefs.setVoiceChangeSetting(voiceChangeType);
		}
	}

	@Override
	protected void registerHandlers() {
		// Only sub-command 76 is handled, and it shows the clear-finished toast.
		registerHandler(7, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());
				switch (processMessage.getSubCMD()) {
				case 76:
					baseActivity.showToastRes(R.string.clear_finished);
					break;
				}
			}

		});

		registerHandler(25, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				SettingMessage message = SettingMessage.wrap(msg.getData());

				switch (message.getSubCMD()) {
				case 10:
					 // Fills the recording mode from the sub-command-10 reply and updates its row
					 // hint.
					 recordMsgMode = message.getValue20();
					 updateRecordMsgMode(recordMsgMode);
					break;
				}
			}
		});
	}

}
