/*
 * Shows a full-screen, swipeable image preview, either for the images of a chat message or for a
 * plain array of URLs. The factory methods set the preview type, ids and start page. For types 1
 * and 2, onShow sends a load request and hides the pager; the reply handlers build NameInfo
 * entries, call setupAdapter, attach the adapter to the pager and indicator, and show the pager.
 * For types 4 and 5, onShow builds the adapter straight from the URL array. A cancelled download
 * closes the screen after a short delay unless a download start or failure was reported first.
 * When a snap start time is set, a one-second timer fills a progress bar and closes the screen
 * once the duration has passed.
 */
package com.taltevan.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatPhotoPreviewViewActivity;
import com.taltevan.adapter.NewImagePagerAdapter;
import com.taltevan.adapter.DownloadCallback;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.task.DownloadTask3;
import com.taltevan.viewData.NameInfo;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.com.viewpagerindicator.CirclePageIndicator;
import com.taltevan.widget.com.viewpagerindicator.HackyViewPager;
import com.taltevan.widget.com.viewpagerindicator.PageIndicator;
import com.taltevan.widget.uk.co.senab.photoview.DragFrameLayout;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoPreviewViewFromChat extends BaseView {
	private HackyViewPager 		pager;
	private PageIndicator 		pageIndicator;
	private DragFrameLayout 	dragLayout;

	private BaseActivity 		activity 	= null;
	/**
	 * Selects the loading path in onShow: 1 and 2 request image names by message, 4 and 5 read
	 * urlArray, and any other value loads nothing.
	 */
	private int					previewType = 1;
	private NewImagePagerAdapter	imageAdapter = null;
	/**
	 * Page shown now; it is set by the factories and page changes, and read by the original-image
	 * button and the end-of-original callback.
	 */
	private int 				currentIndex = 0;
	private TextView 			indexText = null;
	private TextView 			originalImageText = null;

	private String                  sessionId    = "";
	private String                  messageId    = "";
	//for load image from message.
	private ArrayList<String> 		urls 		= new ArrayList<String>();
	/**
	 * Sizes in the same order as the pages; updatePageInfo reads the entry at the page position
	 * whenever that page has an original, and a size of zero or less falls back to the label
	 * without a size.
	 */
	private ArrayList<Integer> 		fileSizes 	= new ArrayList<Integer>();
	/**
	 * Compared with TimeUtil.getServerSeconds(), so the start time and the duration must use that
	 * clock's unit.
	 */
	private long          			mSnapStartTime = -1;
	private long          			mSnapDuration = -1;
	/**
	 * True only when setSnapChat got a start time above zero.
	 */
	private boolean mSnapEnabled = false;

	/**
	 * True while the pager is dragging or settling; a download cancel in that state does not close
	 * the screen.
	 */
	private boolean userScrolling = false;

	/**
	 * Set by a download start or failure; it stops the next delayed dismissal once, and the
	 * dismiss handler then clears it.
	 */
	private boolean 	dismissPending = false;
	/**
	 * Non-null only while a delayed dismissal is queued, so there is at most one queued at a time.
	 */
	private Runnable 	dismissRunnable = null;
	private Handler 	dismissHandler = null;

	/**
	 * The timer ticks on its own thread, and snapHandler carries each tick to the main thread
	 * before any view is touched.
	 */
	private Timer 		snapTimer = null;
	private Handler 	snapHandler = null;

	private PhotoProgressView snapProgressView = null;
	private RelativeLayout snapLayout = null;
	/**
	 * Image sources for preview types 4 and 5; null gives an adapter built from a null array.
	 */
	private String [] 	urlArray = null;

	public PhotoPreviewViewFromChat() {
		setLayoutId(R.layout.photo_preview_from_chat);
	}

	/**
	 * Builds a preview whose images are requested by session and message id once the view is
	 * shown.
	 */
	public static PhotoPreviewViewFromChat createForMessage(ChatPhotoPreviewViewActivity activity, String sessionId, String messageId, int index, int previewType) {
		PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
		view.previewType = previewType;
		view.sessionId = sessionId;
		view.messageId = messageId;
		view.currentIndex = index;
		view.setActivity(activity);
		return view;
	}

	/**
	 * Builds a preview over the given URLs; session and message ids stay empty.
	 */
	public static PhotoPreviewViewFromChat createForUrls(ChatPhotoPreviewViewActivity activity, int index, String[] urls, int previewType) {
		PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
		view.previewType = previewType;
		view.currentIndex = index;
		view.urlArray = urls;
		view.setActivity(activity);
		return view;
	}
	@Override
	public void setActivity(BaseActivity activity) {
		super.setActivity(activity);
		this.activity = activity;
	}

	/**
	 * Re-initialises the shared ImageLoader with MD5 disk-cache names and LIFO order, so the
	 * newest requests load first, and clears its memory cache on every call.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
	.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.pager = (HackyViewPager)rootView.findViewById(R.id.pager);
		this.pageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);

		this.indexText = (TextView)rootView.findViewById(R.id.textview_index);
		this.originalImageText = (TextView)rootView.findViewById(R.id.tvReadOriginalImage);

		this.snapProgressView = (PhotoProgressView) rootView.findViewById(R.id.snapProgress);
        this.snapLayout = (RelativeLayout)rootView.findViewById(R.id.snapchatRl);
        // Reads mSnapEnabled at creation, so setSnapChat must come before the view is created for
        // the snap bar to show.
        this.snapLayout.setVisibility(mSnapEnabled?View.VISIBLE:View.GONE);

		this.dragLayout = (DragFrameLayout)rootView.findViewById(R.id.drag);
		setListeners();
        // Runs only on API level 17.
        if (Build.VERSION.SDK_INT == 17) {
            activity.resetAccessibilityState();
        }
		return rootView;
	}

	private void setListeners() {
		this.dragLayout.setListener(new DragFrameLayout.DragListener() {
			@Override
			public void onDragStart() {
			}

			@Override
			public void onDismiss() {
				// Dragging the pager far enough closes the preview with the push animations.
				activity.backWithRelease();
                baseActivity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
			}

			@Override
			public boolean canDrag(View view) {
				// Only a drag that starts on the pager can move the layout.
				return view instanceof HackyViewPager;
			}
		});

		// Page changes arrive through the indicator, which is wired to the pager in the reply
		// handlers and in onShow.
		this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				TaltevanLog.verbose("test1, onPageSelected");
				currentIndex = position;
				updatePageInfo(position);
				dragLayout.setDragScale(currentIndex == position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is ViewPager.SCROLL_STATE_IDLE; any other state means a drag or settle
				// is under way.
				if (state != 0) {
					userScrolling = true;
				}
				else {
					userScrolling = false;
				}
			}
		});

		this.originalImageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(imageAdapter != null) {
					// Loads the original for the page shown now; it does nothing until an adapter
					// exists.
					imageAdapter.loadOriginal(currentIndex, true);
				}
			}
		});
	}
	
	/**
	 * Example: at position 2 of 5 pages the index text reads "3 of 5". If fileSizes holds 2048 at
	 * position 2 and that page has an original, the button shows the size formatted by
	 * SizeFormatter.
	 */
	private void updatePageInfo(int position) {
		if(imageAdapter.hasOriginal(position)) {
			this.originalImageText.setVisibility(View.VISIBLE);
			String size = null;
			if (fileSizes != null) {
				Integer sizeValue = fileSizes.get(position);
				if (sizeValue.intValue() > 0) {
					size = SizeFormatter.formatSize(sizeValue.intValue());
				}
			}
			if (TextUtils.isEmpty(size)) {
				this.originalImageText.setText(activity.getString2(R.string.view_original));
			}
			else {
				this.originalImageText.setText(String.format(activity.getString2(R.string.view_original_image_and_size), size));
			}
		}
		else {
			this.originalImageText.setVisibility(View.GONE);
		}
		this.indexText.setText(String.format(activity.getString2(R.string.n_of_all), position + 1, this.imageAdapter.getCount()));

	}

	@Override
	protected void registerHandlers() {
		// Reply to the load request from preview type 1. Only sub-command 12 builds the pages, and
		// a null pager means the view is gone, so the reply is dropped.
		registerHandler(7, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 12:
					if(pager == null) return ;
					String[] imageFileNames = pm.getImageUrls();
					String[] imageRealFileNames = pm.getLocalImageUrls();
					String[] originalNames = pm.getOriginalImageUrls();
					initImageLoader(activity);
					NameInfo[] info = null;
					if (imageFileNames != null) {
						info = new NameInfo[imageFileNames.length];
						for (int index = 0; index < imageFileNames.length; ++index) {
							info[index] = new NameInfo(imageFileNames[index]);
							// The local-name and original-name arrays must be at least as long as
							// imageFileNames, because they are read by the same index.
							info[index].setFullName(imageRealFileNames[index]);
							info[index].setAlias(originalNames[index]);
							// A display path is set only for the indexes that urls covers; any
							// later entries keep none.
							if (urls != null && index < urls.size()) {
								info[index].setDisplayName(DownloadTask3.getFilePath(urls.get(index)));
							}
						}
					}
					// Adapter action 5 is used in snap mode and 1 otherwise.
					setupAdapter(info, mSnapEnabled ? 5 : 1);
					pager.setAdapter(imageAdapter);
					pager.setCurrentItem(currentIndex);
					updatePageInfo(currentIndex);
					pageIndicator.setViewPager(pager);
					pager.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		// Same as the handler above, for the PmRequest reply of preview type 2, with adapter
		// actions 7 in snap mode and 6 otherwise.
		registerHandler(49, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				PmRequest request = PmRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {
				case 12:
					if(pager == null) return;
					String[] imageFileNames = request.getImageUrls();
					String[] imageRealFileNames = request.getLocalImageUrls();
					String[] originalNames = request.getOriginalImageUrls();
					initImageLoader(activity);
					NameInfo[] info = null;
					if (imageFileNames != null) {
						info = new NameInfo[imageFileNames.length];
						for (int index = 0; index < imageFileNames.length; ++index) {
							info[index] = new NameInfo(imageFileNames[index]);
							info[index].setFullName(imageRealFileNames[index]);
							info[index].setAlias(originalNames[index]);
							if (urls != null && index < urls.size()) {
								info[index].setDisplayName(DownloadTask3.getFilePath(urls.get(index)));
							}
						}
					}
					setupAdapter(info, mSnapEnabled ? 7 : 6);
					pager.setAdapter(imageAdapter);
					pager.setCurrentItem(currentIndex);
					updatePageInfo(currentIndex);
					pageIndicator.setViewPager(pager);
					pager.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		registerHandler(22, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				MemorandumPM pm = MemorandumPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					// Shows the memo toast only for a successful memo-add result, and only while
					// this activity is on top of the stack.
					if (pm.getResult() && pm.isCCAddMemo()) {
						if (activity.getMainApp().getActivityStack().isTop(activity)) {
							activity.showMemoAddedToast(pm.getMemoID(0));
						}
					}
					break;

				case 23:
					if (pm.isNeedToast() && activity.getMainApp().getActivityStack().isTop(activity)) {
						activity.showMemoAddedToast(pm.getMemoID(0));
					}
					break;
				}
			}
		});
		registerHandler(46, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				QrCodeResultPM pm = QrCodeResultPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					String result = pm.getFirst();
					String subtype = pm.getSecond();
					// A QR result with an empty subtype is dropped, as is any result that arrives
					// before the adapter exists.
					if (imageAdapter != null && !TextUtils.isEmpty(subtype)) {
						imageAdapter.setQrCodeResult(result, subtype);
					}
					break;
				}
			}
		});
	}

	/**
	 * Replaces the adapter on each call, along with a new main-thread dismiss handler and new
	 * download callbacks.
	 */
	private void setupAdapter(NameInfo[] urls, int action) {
		this.dismissHandler = new Handler(activity.getMainLooper()) {

			@Override
			public void handleMessage(android.os.Message message) {
				if (activity != null) {
					// Closes the screen only if no download started or failed since the last
					// check; either way the flag is cleared for the next cancel.
					if (dismissPending == false) {
						activity.backWithRelease();
					}
				}
				dismissPending = false;
			}
		};

		this.imageAdapter = new NewImagePagerAdapter(this.activity, urls, action);
		this.imageAdapter.setMessageId(messageId);
		this.imageAdapter.setSessionId(sessionId);
		this.imageAdapter.setDownloadCallback(new DownloadCallback() {
			@Override
			public void onCancel() {
				// A cancel caused by swiping away from a page does not close the preview.
				if (userScrolling == true) {
					return;
				}

				if  (dismissRunnable == null) {
					dismissRunnable = new Runnable() {
						@Override
						public void run() {
							// Cleared before sending, so a later cancel can queue a new dismissal.
							dismissRunnable = null;
							if (dismissHandler != null) {
								dismissHandler.sendEmptyMessage(0);
							}
						}
					};

					// Any onStart or onFailed that arrives within these 500 ms sets
					// dismissPending, which stops the dismissal.
					activity.postDelayedView(dismissRunnable, 500);
				}
			}

			@Override
			public void onStart() {
				dismissPending = true;
			}

			@Override
			public void onFailed() {
				dismissPending = true;
			}

			@Override
			public void onComplete(int result, String url, File path) {
			}
		});

		this.imageAdapter.setEndLoadingOriginalCallback(new NewImagePagerAdapter.EndLoadingOriginalCallback() {
			@Override
			public void endLoadingOriginalCallback(int position) {
				// The button is hidden only when the finished page is the one on screen.
				if (position == currentIndex) {
					originalImageText.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Nothing loads until the base view reports ready.
		if(isReady()) {
			switch(this.previewType) {
			case 1:
				ProcessMessage pm = ProcessMessage.createLoadMessage(this.messageId);
				pm.setImageFileNames(this.urls);
				activity.registerProcessMessage(pm);
				// The pager stays hidden until the reply handler fills it and shows it again.
				this.pager.setVisibility(View.GONE);
				break;
			case 2:
				PmRequest request = PmRequest.createTypeTwelve(this.messageId);
				request.setImageFileNames(this.urls);
				activity.registerProcessMessage(request);
				this.pager.setVisibility(View.GONE);
				break;
			case 4:
			case 5:
				initImageLoader(activity);
				NameInfo[] info = null;
				if (this.urlArray != null) {
					info = new NameInfo[this.urlArray.length];
					for (int index = 0; index < this.urlArray.length; ++index) {
						info[index] = new NameInfo(urlArray[index]);
					}
				}
				// URL-array previews always use adapter action 3.
				setupAdapter(info, 3);
				if(pager != null) {
					pager.setAdapter(imageAdapter);
					pager.setCurrentItem(currentIndex);
					updatePageInfo(currentIndex);
					pageIndicator.setViewPager(pager);
				}
				break;
			default:
				break;
			}

			if (mSnapEnabled) {
				this.snapHandler  = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if ( activity == null) {
							return ;
						}

						long currentTime = TimeUtil.getServerSeconds();
						// Example: start 100, duration 10 and now 105 give 0.5. Now 111 gives 1.1,
						// so the bar is clamped to 1, the screen closes, and the ticks stop.
						double progress = (currentTime - mSnapStartTime)/(double)mSnapDuration;
						snapProgressView.setProgress(progress > 1? 1:progress);
						if (progress > 1) {
							activity.backWithRelease();
							snapHandler.removeCallbacksAndMessages(null);
							snapTimer.cancel();
						}
					}
				};

				this.snapTimer = new Timer();
				// First tick at once, then one every 1000 ms.
				this.snapTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						snapHandler.sendEmptyMessage(0);
					}
				}, 0, 1000);
			}
		}
	}
	
	/**
	 * Detaches the adapter from the pager before releasing the adapter, and cancels the timer
	 * before clearing its handler. Clearing activity makes any late snap tick return early. The
	 * lists given to setFileInfo are the caller's own instances, so the caller sees them emptied.
	 */
	public void release() {
		if(this.pager != null) {
			this.pager.setAdapter(null);
			this.pager = null;
		}

		if (this.imageAdapter != null) {
			this.imageAdapter.release();
			this.imageAdapter = null;
		}
		if(this.snapTimer != null) {
			this.snapTimer.cancel();
			this.snapTimer = null;
		}

		if (this.snapHandler != null) {
			this.snapHandler.removeCallbacksAndMessages(null);
			this.snapHandler = null;
		}

		this.activity = null;

		if (this.urls != null) {
			this.urls.clear();
			this.urls = null;
		}

		if (this.fileSizes != null) {
			this.fileSizes.clear();
			this.fileSizes = null;
		}

	}

	/**
	 * Must be called before onShow, so the load request carries these names and updatePageInfo can
	 * find the sizes.
	 */
	public void setFileInfo(ArrayList<String> info, ArrayList<Integer> sizes) {
		this.urls = info;
		this.fileSizes = sizes;
	}

	/**
	 * A start time of zero or less turns snap mode off.
	 */
	public void setSnapChat(long snapStartTime, long snapDuration) {
		mSnapStartTime = snapStartTime;
		mSnapDuration = snapDuration;
		mSnapEnabled = mSnapStartTime > 0;
		TaltevanLog.info("snapChat", "PhotoPreviewViewFromChat setSnapChat  mSnapDuration=" + mSnapDuration + ", mSnapStartTime=" + mSnapStartTime);
	}

	/**
	 * Does nothing before an adapter exists or after release.
	 */
	public void updateScreenSize() {
		if (imageAdapter != null && activity != null) {
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			this.imageAdapter.setScreenSize(width, height);
		}
	}
}
