/*
 * Previews a set of image URLs in a swipeable pager with a circle indicator and an "n of all"
 * index text. On first show it configures the global image loader, builds the pager adapter from
 * the URLs and binds pager and indicator at the starting position. Download callbacks and the
 * pager's scroll state decide whether a cancel closes the screen after 500 ms through a handler on
 * the main looper. Message handlers show memo-added toasts and swap in a new image path when one
 * arrives.
 */
package com.taltevan.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.WebImagePreviewActivity;
import com.taltevan.adapter.DownloadCallback;
import com.taltevan.adapter.NewImagePagerAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.viewData.NameInfo;
import com.taltevan.widget.com.viewpagerindicator.CirclePageIndicator;
import com.taltevan.widget.com.viewpagerindicator.HackyViewPager;
import com.taltevan.widget.com.viewpagerindicator.PageIndicator;

import im.taltevan.R;

import java.io.File;

public class WebImagePreviewView extends BaseView {
  private HackyViewPager pager;
  private PageIndicator pageIndicator;
  private NewImagePagerAdapter imageAdapter = null;
  private TextView indexText = null;
  /**
   * True for any scroll state other than idle. While it is true, onCancel does not schedule a
   * close.
   */
  private boolean pageScrolling = false;
  /**
   * Set by the download start and failure callbacks. The hide handler skips closing while it is
   * set, then always clears it, so it blocks one close only.
   */
  private boolean suppressHide = false;
  /**
   * Non-null while a delayed close is pending, which stops onCancel from scheduling a second one.
   */
  private Runnable hideTask = null;
  private Handler hideHandler = null;
  private int currentPosition = 0;
  private String[] imageUrls = null;

  public WebImagePreviewView() {
    setLayoutId(R.layout.web_photo_preview_from_chat);
  }

  /**
   * Position and URLs are stored before setActivity. They are only read in onShow, on the first
   * show.
   */
  public static WebImagePreviewView newInstance(WebImagePreviewActivity activity, int position, String[] urls) {
    WebImagePreviewView view = new WebImagePreviewView();
    view.currentPosition = position;
    view.imageUrls = urls;
    view.setActivity(activity);
    return view;
  }

  @Override
  public void setActivity(BaseActivity activity) {
    super.setActivity(activity);
  }

  private void initImageLoader(Context context) {
    // Reconfigures the shared ImageLoader singleton with LIFO ordering, so the latest requests
    // load first, and MD5-named disk cache files. It then empties its memory cache.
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    pager = rootView.findViewById(R.id.pager);
    pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
    indexText = rootView.findViewById(R.id.textview_index);
    setPageListener();
    // The accessibility reset runs only on API level 17.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
      baseActivity.resetAccessibilityState();
    return rootView;
  }

  private void setPageListener() {
    // Page changes are observed through the indicator, which keeps currentPosition and the index
    // text in step with the visible page.
    pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        TaltevanLog.verbose("test1, onPageSelected");
        currentPosition = position;
        updateIndexText(position);
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        pageScrolling = !(state == ViewPager.SCROLL_STATE_IDLE);
      }
    });
  }

  private void updateIndexText(int position) {
    // Positions are zero-based, so page 0 of 5 shows as 1 and 5. The adapter must already exist,
    // and it is created only on the first onShow.
    indexText.setText(String.format(baseActivity.getString2(R.string.n_of_all), position + 1, imageAdapter.getCount()));
  }

  @Override
  protected void registerHandlers() {
    registerHandler(22, new MessageHandlers.MessageHandler() {
      @Override
      public void handleMessage(Message msg) {
        MemorandumPM pm = MemorandumPM.fromBundle(msg.getData());
        switch (pm.getSubCMD()) {
          // Subcommand 1 shows the toast only for a successful CC memo add. Subcommand 23 shows it
          // when the message asks for a toast. Both also require this activity to be at the top of
          // the stack.
          case 1:
            if (pm.getResult() && pm.isCCAddMemo() && baseActivity.getMainApp().getActivityStack().isTop(baseActivity))
              baseActivity.showMemoAddedToast(pm.getMemoID(0));
            break;
          case 23:
            if (pm.isNeedToast() && baseActivity.getMainApp().getActivityStack().isTop(baseActivity))
              baseActivity.showMemoAddedToast(pm.getMemoID(0));
            break;
        }
      }
    });
    registerHandler(46, new MessageHandlers.MessageHandler() {
      @Override
      public void handleMessage(Message msg) {
        QrCodeResultPM imagePathPM = QrCodeResultPM.fromBundle(msg.getData());
        switch (imagePathPM.getSubCMD()) {
          case 1:
            String first = imagePathPM.getFirst();
            String second = imagePathPM.getSecond();
            // An empty or null second value is ignored. The first value is passed to the adapter
            // as it is.
            if (imageAdapter != null && !TextUtils.isEmpty(second)) {
              imageAdapter.updateImage(first, second);
            }
            break;
        }
      }
    });
  }

  private void setupPager(String[] urls) {
    // Each message closes the screen unless a download start or failure has set suppressHide. The
    // flag is then reset either way.
    hideHandler = new Handler(baseActivity.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (baseActivity != null && !suppressHide)
          baseActivity.backWithRelease();
        suppressHide = false;
      }
    };
    // Null URLs leave nameInfos null, and that null is passed to the adapter.
    NameInfo[] nameInfos = null;
    if (urls != null) {
      nameInfos = new NameInfo[urls.length];
      for (int i = 0; i < urls.length; i++)
        nameInfos[i] = new NameInfo(urls[i]);
    }

    imageAdapter = new NewImagePagerAdapter(baseActivity, nameInfos, 3);
    imageAdapter.setDownloadCallback(new DownloadCallback() {
      @Override
      public void onStart() {
        suppressHide = true;
      }

      @Override
      public void onFailed() {
        suppressHide = true;
      }

      @Override
      public void onCancel() {
        // close the preview after a short delay unless a page is being scrolled
        if (!pageScrolling && hideTask == null) {
          hideTask = new Runnable() {
            @Override
            public void run() {
              hideTask = null;
              if (hideHandler != null)
                hideHandler.sendEmptyMessage(0);
            }
          };
          // Example: a cancel while idle posts the task. 500 ms later it clears hideTask and sends
          // message 0, which closes the screen unless onStart or onFailed fired in between.
          baseActivity.postDelayedView(hideTask, 500L);
        }
      }

      @Override
      public void onComplete(int code, String info, File file) {
      }
    });
  }

  @Override
  public void onShow() {
    super.onShow();
    // Setup runs once per view. The pager check covers a show before onCreateView, in which case
    // the adapter is built but not bound. The adapter is set before the index text and indicator,
    // because both read from it.
    if (isFirstShow()) {
      initImageLoader(baseActivity);
      setupPager(imageUrls);
      if (pager != null) {
        pager.setAdapter(imageAdapter);
        pager.setCurrentItem(currentPosition);
        updateIndexText(currentPosition);
        pageIndicator.setViewPager(pager);
      }
    }
  }

}
