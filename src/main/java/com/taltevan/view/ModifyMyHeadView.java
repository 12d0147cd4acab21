/*
 * Lets the user crop an image and submit it as their own head picture. On the first onResume, a
 * delayed task picks the image from PhotoSelectHolder according to the static sourceMode set by
 * newInstance. It sizes the image to the screen and shows it in the ClipImageLayout. The confirm
 * button clips, scales and saves the crop under a fresh name in the U_HEAD directory, sends the
 * path in a UserInfoRequest with sub-command 7, and then opens the user information screen whether
 * or not saving worked. release cancels a pending load and recycles the bitmap.
 */
package com.taltevan.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyMyHeadActivity;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.task.DownloadTask3;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.modifyselfhead.clipwindow.BitmapLoader;
import com.taltevan.widget.modifyselfhead.clipwindow.ClipImageLayout;

import im.taltevan.R;

import java.io.File;

/**
 * 修改用户头像
 *
 */
public class ModifyMyHeadView extends BaseView {

    private ModifyMyHeadActivity activity = null;
    private PhotoSelectHolder dataManager = null;
    private ImageItem selectedImage = null;
    private Bitmap sourceBitmap = null;
    /**
     * Set on the first onResume so the image is loaded once per instance, not on every resume.
     */
    private boolean loadScheduled = false;
    /**
     * Pending load runnable, kept so release can remove it from the view's queue before the fields
     * it reads are cleared.
     */
    private Runnable loadTask = null;
    private ClipImageLayout clipLayout = null;
    private Button confirmButton = null;
    private LoadingDialog progressDialog = null;
    private String imagePath;

    /**
     * Static and shared by every instance; the latest newInstance call decides how loadImage picks
     * the image.
     */
    private static int sourceMode = 0;

    public ModifyMyHeadView() {
        // The layout id must be set before the base onCreateView inflates the view.
        this.setLayoutId(R.layout.modify_my_head_layout);
    }

    public static ModifyMyHeadView newInstance(ModifyMyHeadActivity ac, int type){
        ModifyMyHeadView view = new ModifyMyHeadView();
        view.setActivity(ac);
        sourceMode = type;
        return  view;
    }

    @Override
    public void setActivity(BaseActivity ac){
        if(this.activity != ac) {
            super.setActivity(ac);
            this.activity = (ModifyMyHeadActivity)ac;
            // The photo source is fetched here, only when the activity is first set or changes.
            this.dataManager = this.activity.getMainApp().getPhotoSelectHolder();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.clipLayout = (ClipImageLayout)this.rootView.findViewById(R.id.id_clipImageLayout);
        this.confirmButton = (Button)this.rootView.findViewById(R.id.confim_btn);
        bindConfirmButton();
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.onHomeSelected();
                break;
            case R.id.item_first:
                // Opens the user information screen; unlike the home item, it does not call
                // onHomeSelected.
                ActivitySwitcher.openMyInformation(this.activity);
                break;
        }
        return true;
    }

    private void loadImage() {
        // Mode 0 takes the first item of the media list and mode 1 the image picked in the holder;
        // any other mode leaves selectedImage as it was.
        switch (sourceMode) {
            case 0:
                this.selectedImage = (ImageItem)this.dataManager.getHandler().getMediaData().getItem(0);
                break;
            case 1:
                this.selectedImage = this.dataManager.getSelectedImage();
                break;
        }

        this.imagePath = this.selectedImage.getMediaPath();
        if (!TextUtils.isEmpty(this.imagePath) && new File(this.imagePath).exists()) {
            // The target edge is the screen width minus 60 dp on each side. At density 3 on a 1080
            // px wide screen, that is 1080 − 2 × 180 = 720 px.
            int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, this.activity.getResources().getDisplayMetrics());
            imageSize = this.activity.getWindowManager().getDefaultDisplay().getWidth() - imageSize * 2;

            this.sourceBitmap = BitmapLoader.loadBitmap(this.imagePath, imageSize, imageSize);
            // A null result from orientation correction counts as a load failure and leaves the
            // clip layout hidden.
            this.sourceBitmap = FileUtils.correctOrientation(this.imagePath, this.sourceBitmap);
            if (this.sourceBitmap == null) {
               this.activity.showToast(this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
                return;
            }else {
                this.clipLayout.setVisibility(View.VISIBLE);
                this.clipLayout.setBitmap(this.sourceBitmap);
            }
        } else {
            this.activity.showToast(this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
        }
    }

    private void bindConfirmButton(){
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModifyMyHeadView.this.activity.getMainApp().getNetworkStatus().getStatus() == 0){
                    ModifyMyHeadView.this.activity.showToast(ModifyMyHeadView.this.activity.getString2(R.string.net_error_please_check));
                    return;
                }else {
                    if(ModifyMyHeadView.this.progressDialog == null) {
                        ModifyMyHeadView.this.progressDialog = new LoadingDialog(ModifyMyHeadView.this.activity);
                    }
                    ModifyMyHeadView.this.progressDialog.show(ModifyMyHeadView.this.activity.getString2(R.string.please_wait));
                    // The clip-and-save work runs 100 ms later, after the loading dialog has been
                    // asked to show.
                    activity.postDelayedView(new Runnable() {
                        @Override
                        public void run() {
                            // release sets activity to null, so a task that fires after release
                            // does nothing.
                            if(ModifyMyHeadView.this.activity != null) {
                                boolean isOK = true;
                                Bitmap bitmap = ModifyMyHeadView.this.clipLayout.clip();
                                // One flag tracks the chain. Each later step runs only while it is
                                // still true, and the last test is that the saved file exists.
                                isOK = isOK & (bitmap != null);
                                String pathName = buildCachePath();
                                if (isOK) {
                                    bitmap = FileUtils.scaleBitmap(bitmap);
                                    isOK = isOK & (bitmap != null);
                                }
                                if (isOK){
                                    // 524288 is 512 × 1024 and is passed as the saveBitmap size
                                    // argument; the outcome is judged only by the file existing
                                    // afterwards.
                                    FileUtils.saveBitmap(bitmap, 524288L, pathName);
                                    isOK = isOK & (new File(pathName).exists());
                                }
                                if(isOK) {
                                    // Sub-command 7 carries the saved file path as the new head
                                    // picture.
                                    UserInfoRequest request = UserInfoRequest.createForSubCmd(7);
                                    request.setSelfHead(pathName);
                                    ModifyMyHeadView.this.activity.registerProcessMessage(request);
                                }else {
                                    ModifyMyHeadView.this.activity.showToast(ModifyMyHeadView.this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
                                }
                                if(progressDialog!=null) {
                                    progressDialog.dismiss();
                                }
                                // Runs on both success and failure, as long as the activity was
                                // still set when the task fired.
                                ActivitySwitcher.openMyInformation(ModifyMyHeadView.this.activity);
                            }
                        }
                    },100L);

                }
            }
        });
    }

    private String buildCachePath(){
        String pathName = this.activity.getMainApp().getFileUtils().getDirectory("U_HEAD");
        // The name is h_ plus the hash of the elapsed milliseconds joined to the source file name,
        // so repeated saves of one image get different files while the clock advances.
        pathName = pathName + "h_" + DownloadTask3.hash(TimeUtil.getElapsedMillis() + FileUtils.getFileName(this.imagePath));
        return pathName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If rootView is null here, the task is not posted. Because the flag is already set, later
        // resumes do not retry.
        if(!this. loadScheduled) {
            this.loadScheduled = true;
            this.loadTask = new Runnable() {
                @Override
                public void run() {
                    // release sets dataManager to null, so a task that still fires afterwards
                    // skips loading.
                    if(ModifyMyHeadView.this.dataManager != null) {
                        loadImage();
                    }
                    ModifyMyHeadView.this.loadTask = null;
                }
            };
            if(this.rootView != null) {
                this.rootView.postDelayed(this.loadTask, 100);
            }
        }
    }

    @Override
    public void release() {
        // The pending load is removed before super.release and the field resets, so it cannot run
        // against cleared state.
        if(this.loadTask != null) {
            if(this.rootView != null) {
                this.rootView.removeCallbacks(this.loadTask);
            }
            this.loadTask = null;
        }

        super.release();
        if(this.progressDialog != null) {
            this.progressDialog.release();
        }

        this.progressDialog = null;
        this.activity = null;
        this.dataManager = null;
        this.selectedImage = null;
        // Only a bitmap that is not yet recycled gets recycled; the field keeps its reference.
        if(this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }

        this.confirmButton = null;
    }
}
