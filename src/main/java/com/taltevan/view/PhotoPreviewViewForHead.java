/*
 * Shows a large head image in a zoomable PhotoView with download progress, and offers a menu to
 * replace the image or save it to the phone. onShow calls loadImage, which asks bitmapUtils to
 * display the big-head URL. On completion the disk-cached file path goes into savedPath and is
 * decoded off the main thread by decodeAndShow. onCancel posts a delayed message that closes the
 * screen unless suppressPrompt is set first by onStart, onFailed or a long click. buildMenu picks
 * the items from viewData and savedPath, and showMenu maps the chosen key to camera, album, save
 * or text-photo actions. setActivity and setViewData must run before onCreateView and onShow.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.adapter.DownloadCallback;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.ActivityEvents;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.LogUtil;
import com.taltevan.task.CCImageAsyncTask;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.imageOpt.AlbumPhotoOpt;
import com.taltevan.viewData.imageOpt.AlbumVideoOpt;
import com.taltevan.viewData.imageOpt.PlainImageOpt;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.uk.co.senab.photoview.PhotoView;

import im.taltevan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@ViewLayoutId(R.layout.act_photo_view_for_head)
public class PhotoPreviewViewForHead extends BaseView implements View.OnLongClickListener, DownloadCallback {
    /**
     * Typed copy of the base activity, kept so screen-specific calls such as backWithRelease and
     * postDelayedView need no cast; set to null in release, which the load callbacks check before
     * touching views.
     */
    private HeadPhotoPreviewActivity activity = null;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig displayConfig;
    private PhotoView photoView = null;
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    /**
     * Non-null only while a delayed close is pending, so repeated onCancel calls post at most one
     * runnable at a time.
     */
    private Runnable hideRunnable = null;
    private Handler handler = null;
    /**
     * When true, the next handled message skips closing the screen; handleMessage resets it to
     * false whether or not it closed, so each set suppresses exactly one pending close.
     */
    private boolean suppressPrompt = false;
    private BaseViewData viewData = null;
    /**
     * Absolute path of the disk-cached image, filled only in onLoadCompleted; it gates the save
     * menu item and is the source file for saveToPhone.
     */
    private String savedPath = null;
    /**
     * Reused for every menu build and cleared each time rather than reallocated.
     */
    private IndexedMap<Integer, String> menuItems = null;
    private Dialog dialog = null;

    /**
     * Factory that wires the activity before any view creation, since setActivity also fetches the
     * shared bitmap loader and config.
     */
    public static PhotoPreviewViewForHead create(BaseActivity context) {
        PhotoPreviewViewForHead view = new PhotoPreviewViewForHead();
        view.setActivity(context);
        return view;
    }

    @Override
    public void setActivity(BaseActivity context) {
        super.setActivity(context);
        // The cast throws ClassCastException for any activity other than HeadPhotoPreviewActivity.
        activity = (HeadPhotoPreviewActivity) context;
        initBitmapUtils();
    }

    public void setViewData(BaseViewData data) {
        this.viewData = data;
    }

    private void initBitmapUtils() {
        // Loader and display config come from the application object, so this view shares their
        // caches with the rest of the app.
        bitmapUtils = activity.getMainApp().getXutilsBitmapUtils();
        displayConfig = activity.getMainApp().getXutilsBitmapConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is produced by the superclass call above, so these lookups must come after it.
        photoView = (PhotoView) rootView.findViewById(R.id.image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        loadingText = (TextView) rootView.findViewById(R.id.textView_loading);

        // The handler needs activity, so onCreateView must run after setActivity.
        createHandler();

        return rootView;
    }

    @Override
    public void release() {
        super.release();

        // Uses activity before it is nulled on the next line; the order matters.
        activity.getMainApp().getViewDataMgr().setSelectedViewData((BaseViewData) null);
        activity = null;
        if (bitmapUtils != null) {
            bitmapUtils.clearMemoryCache();
            bitmapUtils = null;
        }
        displayConfig = null;
        photoView = null;
        progressBar = null;
        loadingText = null;
        hideRunnable = null;
        if (handler != null) {
            // Drops any queued close message so handleMessage cannot run after the fields are
            // cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        suppressPrompt = false;
        viewData = null;
        savedPath = null;
        menuItems = null;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        // Marks the next scheduled close as suppressed, the same way onFailed and onLongClick do.
        suppressPrompt = true;
    }

    @Override
    public void onCancel() {
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {

                @Override
                public void run() {
                    // Cleared before sending, so a later onCancel can schedule a new close.
                    PhotoPreviewViewForHead.this.hideRunnable = null;
                    if (PhotoPreviewViewForHead.this.handler != null) {
                        PhotoPreviewViewForHead.this.handler.sendEmptyMessage(0);
                    }
                }
            };
            // The 500 ms delay leaves time for onStart, onFailed or a long click to set
            // suppressPrompt before the close message is handled.
            activity.postDelayedView(hideRunnable, 500);
        }
    }

    @Override
    public void onFailed() {
        suppressPrompt = true;
    }

    @Override
    public void onComplete(int kind, String file, File path) {
    }

    private void createHandler() {
        // Bound to the activity's main looper, so handleMessage and backWithRelease run on the UI
        // thread.
        handler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (!suppressPrompt) {
                    if (PhotoPreviewViewForHead.this.activity != null) {
                        activity.backWithRelease();
                    }
                }
                suppressPrompt = false;
            }
        };
    }

    @Override
    public boolean onLongClick(View v) {
        // Set before the menu opens so a close already scheduled by onCancel is skipped.
        suppressPrompt = true;
        // With showMore false only the save item can appear, so a long click shows nothing until a
        // cached file path exists.
        showMenu(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                // The overflow item asks for the full menu, including the change-image entries
                // when buildMenu allows them.
                showMenu(true);
                break;
        }
        return true;
    }

    private void showMenu(boolean showMore) {
        IndexedMap<Integer, String> args = buildMenu(showMore);
        // An empty menu, for example no viewData and no savedPath, shows no dialog at all.
        if (args.size() < 1) {
            return;
        }

        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(args)
                .setOnItemClickListener(new Dialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int intPos) {
                        // The cases use the same numbers as the keys put into menuItems by
                        // buildMenu: 0 camera, 1 album, 2 save, 3 text photo.
                        switch (intPos) {
                            case 0:
                                // getWidth() selects the option object: 1 gives AlbumVideoOpt, 8
                                // gives AlbumPhotoOpt, and 99 gives PlainImageOpt, each but the
                                // last built from getHeight(); any other value does nothing.
                                switch (viewData.getWidth()) {
                                    case 1:
                                        ActivitySwitcher.takePhotoWithPermission(activity, new AlbumVideoOpt(viewData.getHeight()));
                                        break;
                                    case 8:
                                        ActivitySwitcher.takePhotoWithPermission(activity, new AlbumPhotoOpt(viewData.getHeight()));
                                        break;
                                    case 99:
                                        ActivitySwitcher.takePhotoWithPermission(activity, new PlainImageOpt());
                                        break;
                                }
                                break;
                            case 1:
                                switch (viewData.getWidth()) {
                                    case 1:
                                        ActivitySwitcher.openPhotoAlbum(activity, new AlbumVideoOpt(viewData.getHeight()));
                                        break;
                                    case 8:
                                        ActivitySwitcher.openPhotoAlbum(activity, new AlbumPhotoOpt(viewData.getHeight()));
                                        break;
                                    case 99:
                                        ActivitySwitcher.openPhotoAlbum(activity, new PlainImageOpt());
                                        break;
                                }
                                break;
                            case 2:
                                saveToPhone();
                                break;
                            case 3:
                                int[] defaultColor=new int[]{255,255,255};
                                // Group data passes mode 0 with member ids as colors and the image
                                // URL; channel data passes mode 1 with its colors and description;
                                // other view data types do nothing.
                                if (viewData instanceof GroupViewData) {
                                    GroupViewData data = (GroupViewData) viewData;
                                    int[] colors = data.getMemberIds();
                                    String url = data.getImageUrl();
                                    ActivitySwitcher.openTextPhoto(baseActivity, 0,viewData.getHeight(),colors, url);
                                } else if (viewData instanceof ChannelViewData) {
                                    ChannelViewData data = (ChannelViewData) viewData;
                                    int[] colors = data.getColors();
                                    String url = data.getDescription();
                                    ActivitySwitcher.openTextPhoto(baseActivity, 1, viewData.getHeight(),colors, url);
                                }
                                break;
                        }
                    }
                })
                .show();
    }

    private IndexedMap<Integer, String> buildMenu(boolean showMore) {
        // The previous dialog is dismissed first because its item map is about to be cleared and
        // refilled.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (menuItems == null) {
            menuItems = new IndexedMap<>();
        } else {
            menuItems.clear();
        }
        if (viewData == null) {
            return menuItems;
        }
        if (showMore) {
            //修改头像
            if(ArrayUtil.contains(viewData.getWidth(),new int[]{8,1})){
                menuItems.put(3, activity.getString2( R.string.customize_text_photo));
                menuItems.put(0, activity.getString2( R.string.take_photo));
                menuItems.put(1, activity.getString2( R.string.modify_head_icon_from_album));
            }else{
                UserViewData currentUser = activity.getMainApp().getUserViewData();
                if(currentUser!=null&&currentUser.getUserId()==viewData.getHeight()){
                    menuItems.put(0, activity.getString2( R.string.take_photo));
                    menuItems.put(1, activity.getString2( R.string.modify_head_icon_from_album));
                }
            }
        }
        // The save entry appears only after a completed load stored a cached file path, whether or
        // not showMore is set.
        if (!TextUtils.isEmpty(savedPath)) {
            menuItems.put(2, activity.getString2( R.string.save_to_phone));
        }
        return menuItems;
    }

    @Override
    public void onShow() {
        loadImage();
    }

    private void loadImage() {
        // viewData must be non-null here, or this throws before any loading starts.
        String url = viewData.getBigHeadUrl();
        // getCachedFile(url) gives the file passed with url to bitmapUtils.display; viewData must be
        // set before onShown.
        File file = activity.getMainApp().getViewDataMgr().getCachedFile(url);
        bitmapUtils.display(photoView,
                url, file, displayConfig, new BitmapLoadCallBack<PhotoView>() {

            @Override
            @SuppressLint("SetTextI18n")
            public void onLoading(PhotoView container, String uri, BitmapDisplayConfig config, long total, long current) {
                super.onLoading(container, uri, config, total, current);
                if (activity != null) {
                    // With a total of 0 no percentage can be computed, so the indicators are
                    // hidden instead.
                    if (total == 0L) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                    } else {
                        // Computed in double before truncating: current 512 of total 2048 gives
                        // 0.25 * 100 = 25, shown as "25%".
                        int progress = (int) ((double) current / total * 100);
                        progressBar.setProgress(progress);
                        loadingText.setText(progress + "%");
                    }
                }
            }

            @Override
            public void onLoadStarted(PhotoView container, String uri, BitmapDisplayConfig config) {
                super.onLoadStarted(container, uri, config);
                if (activity != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);
                }
            }

            @Override
            public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
                if (activity != null) {
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    // Falls back to the view data's own image loading; savedPath stays unset, so
                    // no save item is offered, but the long-click and event listeners are still
                    // attached.
                    viewData.loadImage(activity, photoView);
                    photoView.setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                    photoView.setOnLongClickListener(PhotoPreviewViewForHead.this);
                }
            }

            @Override
            public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if (activity != null) {
                    // The delivered bitmap is not shown directly; the cached file is re-decoded
                    // with size limits, and its path is kept for saving.
                    File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    if (file == null) {
                        // Without a cached file, a placeholder is shown and no listeners are
                        // attached, so long clicks do nothing.
                        container.setScaleType(ImageView.ScaleType.CENTER);
                        container.setImageResource(R.drawable.image_default_load_fail);
                    } else {
                        savedPath = file.getAbsolutePath();
                        decodeAndShow(savedPath);
                        photoView.setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                        photoView.setOnLongClickListener(PhotoPreviewViewForHead.this);
                    }
                }
            }
        });
    }

    private void decodeAndShow(final String path) {
        final CCImageAsyncTask<Void, Bitmap, Bitmap> task = new CCImageAsyncTask<Void, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap fileBitmap = null;
                try {
                    // Decoding is bounded to 2000 x 3000. After an OutOfMemoryError it calls
                    // bitmapUtils.clearMemoryCache() and retries once. A second failure is logged and
                    // returns null.
                    fileBitmap = ActivityEvents.decodeSampledBitmap(path, 2000, 3000);
                } catch (OutOfMemoryError e) {
                    bitmapUtils.clearMemoryCache();

                    try {
                        fileBitmap = ActivityEvents.decodeSampledBitmap(path, 2000, 3000);
                    } catch (OutOfMemoryError error) {
                        LogUtil.error("NewImagePreviewView", "Read picture out of memory error");
                    }
                }
                return fileBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap fileBitmap) {
                super.onPostExecute(fileBitmap);
                // photoView is null when release ran while decoding, so the result is dropped.
                if (photoView != null) {
                    if (fileBitmap != null) {
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(fileBitmap);
                    } else {
                        photoView.setScaleType(ImageView.ScaleType.CENTER);
                        photoView.setImageResource(R.drawable.image_default_load_fail);
                    }
                }
            }
        };
        task.executeOn(CCImageAsyncTask.EXECUTOR, new Void[0]);
        // The indicators are hidden as soon as the task is submitted, not when decoding finishes.
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    private void saveToPhone() {
        // Null until a load completed with a disk-cached file.
        if (savedPath == null) {
            activity.showToast(activity.getString2(R.string.save_head_error));
            return;
        }
        String destDir = activity.getMainApp().getFileUtils().getDirectory("U_IMAGE");
        File f = new File(savedPath);
        if (!f.exists()) {
            activity.showToast(activity.getResources().getString(R.string.file_is_inexist));
            LogUtil.error("WEX " + activity.getString2(R.string.file_is_inexist));
            return;
        }
        // The destination name is "p" plus the cached file's last path segment plus ".jpg"; for
        // savedPath "/c/abc" and destDir "D/" the result is "D/pabc.jpg".
        String dest = destDir + "p" + savedPath.substring(savedPath.lastIndexOf("/") + 1) + ".jpg";

        if (!FileUtils.copyFile(savedPath, dest)) {
            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(f);
                    // available() on a file stream reports roughly its remaining size; if that
                    // exceeds the free space, the toast reports lack of space, otherwise an
                    // unknown failure.
                    if (fis.available() > activity.getMainApp().getFileUtils().getAvailableSpace()) {
                        activity.showToast(activity.getResources().getString(R.string.save_fail_lack));
                    } else {
                        activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                    }
                } catch (IOException e) {
                    activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        f = new File(dest);
        // Asks the media scanner to index the new file so it can show up in the gallery.
        FileIntentUtil.notifyMediaScanner(activity, f);
        activity.showToast(activity.getResources().getString(R.string.copy_success));
    }
}
