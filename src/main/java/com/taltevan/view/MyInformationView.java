/*
 * Shows the profile held by the app's UserViewData and opens an editor when a row is tapped.
 * setActivity caches that data object and the image options, and onCreateView finds the rows and
 * binds their clicks. Each onShow reloads the avatar; when the view is active it also refreshes
 * the data, registers a UserInfoRequest with sub-command 0 and may post a one-time guide bubble.
 * Rows are filled only when handler 8 receives a reply with sub-command 0, which also sets loaded,
 * and until then the name, gender and signature clicks do nothing.
 */
package com.taltevan.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.bubble.BubbleTip;
import com.taltevan.widget.divider.DividerLinearLayout;

import im.taltevan.R;

@ViewLayoutId(R.layout.my_information)
public class MyInformationView extends BaseView
{
	/**
	 * Typed copy of the base activity, assigned only in setActivity; every listener and handler
	 * below reads it.
	 */
	private MyInformationActivity activity = null;
	private UserViewData viewData = null;

	private RelativeLayout headLayout = null;
	private ImageView headImage = null;
	private CommonViewRL nameRow = null;
	private CommonViewRL idRow = null;
	private CommonViewRL phoneRow = null;
	private CommonViewRL genderRow = null;
	private CommonViewRL signatureRow = null;
	private CommonViewRL workingInfoRow = null;
	private CommonViewRL qrCodeRow = null;
	private DividerLinearLayout contentLayout = null;
	private DisplayImageOptions imageLoader;
	/**
	 * Set by handler 8 just before fillInfo runs; it gates the edit clicks, so those editors are
	 * only given text filled from a reply.
	 */
	private boolean loaded = false;

	public static MyInformationView create(MyInformationActivity activity)
	{
		MyInformationView view = new MyInformationView();
		view.setActivity(activity);

		return view;
	}


	@Override
	public void setActivity(BaseActivity activity)
	{
		// Passing the current activity again is a no-op, so the data and options are not fetched
		// twice; any BaseActivity that is not a MyInformationActivity fails the cast below.
		if (this.activity != activity) {
			super.setActivity(activity);
			this.activity = (MyInformationActivity) activity;
			this.viewData = this.activity.getMainApp().getUserViewData();
			this.imageLoader = this.activity.getMainApp().getImageOptions();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Called first because the lookups below read the inherited rootView.
		super.onCreateView(inflater, container, savedInstanceState);
		headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		nameRow = (CommonViewRL) rootView.findViewById(R.id.cvName);
		idRow = (CommonViewRL) rootView.findViewById(R.id.cvZallaRixYunId);
		phoneRow = (CommonViewRL) rootView.findViewById(R.id.cvPhone);
		genderRow = (CommonViewRL) rootView.findViewById(R.id.cvGender);
		signatureRow = (CommonViewRL) rootView.findViewById(R.id.cvSignature);
		contentLayout = (DividerLinearLayout) rootView.findViewById(R.id.dll_content_second);
		workingInfoRow = (CommonViewRL) rootView.findViewById(R.id.cvWorkingInfo);
		qrCodeRow = (CommonViewRL) rootView.findViewById(R.id.cvMyQrCode);

		// Must follow the lookups, since every listener is attached to a row found above.
		bindClickListeners();
		return rootView;
	}

	private void bindClickListeners()
	{
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Unlike the edit rows, the avatar preview opens even before loaded is set.
				ActivitySwitcher.openHeadPhotoPreview(activity,
					viewData,
					true);
			}
		});

		nameRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (loaded) {
					StatsReporter.report(10035, 0);
					// The settings callback is cleared before the nickname editor opens, and that
					// editor is handed the row's current text.
					activity.getMainApp().getUserSettings().setCallback(null);
					ActivitySwitcher.openModifyNickName(activity,
						0,
						nameRow.getRightContent());
				}
			}
		});

		genderRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (loaded) {
					StatsReporter.report(10032, 0);
					// Maps the displayed text back to a code, 1 or 2, matching the two literal
					// strings below; any other text, including empty, leaves 0.
					int gender = 0;
					String genderStr = genderRow.getRightContent();

					if (!TextUtils.isEmpty(genderStr) && genderStr.equals("\u7537")) {
						gender = 1;
					}
					else if (!TextUtils.isEmpty(genderStr) && genderStr.equals("\u5973")) {
						gender = 2;
					}

					ActivitySwitcher.openModifyGender(activity, gender);
				}
			}
		});

		signatureRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (loaded) {
					StatsReporter.report(10030, 0);
					String signature = signatureRow.getRightContent();
					ActivitySwitcher.openModifySignature(activity, signature);
				}
			}
		});

		qrCodeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The QR code row is not gated by loaded and works at any time.
				StatsReporter.report(10034, 0);
				ActivitySwitcher.openQRCodeMyInfo(activity);
			}
		});
	}

	@Override
	public void onShow()
	{
		super.onShow();

		// The avatar refresh runs on every show; the steps inside the isActive check run only
		// while active.
		refreshHead();
		if (isActive()) {
			if (this.viewData != null) {
				this.viewData.refreshInfo(this.baseActivity);
			}

			// The reply to this request is expected through handler 8, which fills the rows only
			// for sub-command 0.
			this.activity.registerProcessMessage(UserInfoRequest.createForSubCmd(0));

			// The guide under key "2/" is marked as shown inside the delayed task, so it appears
			// at most once if that marking persists.
			if (this.activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(this.activity, "2/")) {
				rootView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						// Rechecked because the task runs 50 ms later, after the view may have
						// lost its activity.
						if (activity != null) {
							activity.getMainApp().getGuideBubbleMgr().setGuideShown(activity, "2/");
							BubbleTip.create(activity,
								R.string.scan_code_add_friend,
								qrCodeRow,
								new BubbleTip.OnBubblePositionListener() {
									@Override
									public void onPosition(Rect anchorRect, Point position)
									{
										// Places the bubble a third of the way across the anchor's
										// bottom edge: with left 0, width 300 and bottom 500 the
										// point is (100, 500), before the 15 dp offset is applied.
										position.x = anchorRect.left + anchorRect.width() / 3;
										position.y = anchorRect.bottom;
									}
								})
								.setOffset(ScreenInfo.dpToPxInt(15.0F, activity))
								.show();
						}
					}
				}, 50L);
			}
		}

		// Runs on every show, even when inactive: the row is shown only for a non-personal account
		// and hidden when no data is present.
		workingInfoRow.setVisibility((viewData != null && !viewData.isPersonalAccount()) ? View.VISIBLE : View.GONE);
	}

	private void fillInfo(UserInfoRequest userInfo)
	{
		nameRow.setRightContentText(userInfo.getNickName());
		idRow.setRightContentText(userInfo.getDigitId());
		// A space separates an optional prefix from the number; only the first two parts are used.
		String[] parts = userInfo.getCellphone().split(" ");
		String phone;
		// Mask the middle digits, keeping the first three and the last two
		if (parts.length > 1) {
			if (TextUtils.isEmpty(parts[0]) && TextUtils.isEmpty(parts[1])) {
				phone = "--";
			}
			else {
				// Each digit with three digits before it and two after it becomes '*', so "+86
				// 13812345678" shows as "+86 138******78".
				phone = parts[0] + " " + parts[1].replaceAll("(?<=\\d{3})\\d(?=\\d{2})", "*");
			}
		}
		else
		{
			if (TextUtils.isEmpty(parts[0])) {
				phone = "--";
			}
			else {
				// The same mask without a prefix: "13812345678" becomes "138******78", and a
				// number of five digits or fewer is left unchanged.
				phone = parts[0].replaceAll("(?<=\\d{3})\\d(?=\\d{2})", "*");
			}
		}

		phoneRow.setRightContentText(phone);
		switch (userInfo.getGender())
		{
			case 1:
				genderRow.setRightContentText(R.string.gender_man);
				break;
			case 2:
				genderRow.setRightContentText(R.string.gender_woman);
				break;
			default:
				// Any code other than 1 or 2 shows as "-".
				genderRow.setRightContentText("-");
		}

		signatureRow.setRightContentText(userInfo.getSignature());
		// The second content block is emptied on every fill.
		contentLayout.removeAllViews();
	}

	private void refreshHead()
	{
		if (this.viewData != null) {
			// Each call sets a new stamp one millisecond past now before loading the avatar into
			// headImage.
			this.viewData.setHeadStamp(System.currentTimeMillis() + 1L);
			this.viewData.loadImage(activity, headImage);
		}
	}

	@Override
	protected void registerHandlers()
	{
		registerHandler(2, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg)
			{
				GroupInfoProcess processInfo = GroupInfoProcess.fromBundle(msg.getData());
				switch (processInfo.getSubCMD())
				{
					case 3:
						// Applies only to sub-command 3 replies whose entry 0 text equals this
						// user's key; it copies that entry's fields into the data and then reloads
						// the avatar.
						if (MyInformationView.this.viewData != null &&
							MyInformationView.this.viewData.getKey().equals(processInfo.getEntryText(0))) {
							MyInformationView.this.viewData.setDigitId(processInfo.getDigitId(0));
							MyInformationView.this.viewData.setSignature(processInfo.getTextA9(0));
							MyInformationView.this.viewData.setTitle(processInfo.getIconUrl(0));
							MyInformationView.this.refreshHead();
						}
						break;
				}
			}
		});

		registerHandler(0, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg)
			{
				// Any message on channel 0 just reloads the avatar.
				MyInformationView.this.refreshHead();
			}
		});

		registerHandler(8, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg)
			{
				UserInfoRequest userInfo = UserInfoRequest.fromBundle(msg.getData());
				switch (userInfo.getSubCMD())
				{
					case 0:
						// Set before filling, so the edit rows become active from this reply
						// onwards.
						loaded = true;
						fillInfo(userInfo);
						break;
				}
			}
		});
	}
}
