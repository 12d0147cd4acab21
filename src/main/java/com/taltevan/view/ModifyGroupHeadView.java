/*
 * Lets the user crop an image into a group or channel head picture and submit it. On the first
 * onResume, a delayed task picks the image from PhotoSelectHolder using the static sourceMode set
 * in newInstance. It sizes the image to the screen and shows it in the ClipImageLayout. The
 * confirm button clips, scales and saves the crop under a fresh name in the U_HEAD directory, then
 * sends it as a NorGroupPacket when requestMode is 0 or as a ChannelMessage otherwise. Whether or
 * not saving worked, the matching manager screen then opens and this one closes; release cancels a
 * pending load and recycles the bitmap.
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
import com.taltevan.activity.ModifyGroupHeadActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.task.DownloadTask3;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.modifyselfhead.clipwindow.BitmapLoader;
import com.taltevan.widget.modifyselfhead.clipwindow.ClipImageLayout;

import im.taltevan.R;

import java.io.File;

@ViewLayoutId(R.layout.modify_my_head_layout)
public class ModifyGroupHeadView extends BaseView {

    private ModifyGroupHeadActivity activity = null;
    private PhotoSelectHolder dataManager = null;
    private ImageItem selectedImage = null;
    //用户选择的图片
    private Bitmap sourceBitmap = null;
    /**
     * Set on the first onResume so the image is loaded once per instance, not on every return to
     * the screen.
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
     * Static, so every instance shares it. The value passed to the latest newInstance call decides
     * how loadImage picks the image.
     */
    private static int sourceMode = 0;
    /**
     * 0 selects the normal-group path in sendHeadUpdate and finishEditing; any other value selects
     * the channel path.
     */
    private int requestMode;
    private int groupId;

    public static ModifyGroupHeadView newInstance(ModifyGroupHeadActivity ac, int type){
        ModifyGroupHeadView view = new ModifyGroupHeadView();
        view.setActivity(ac);
        sourceMode = type;
        return  view;
    }

    @Override
    public void setActivity(BaseActivity ac){
        if(this.activity != ac) {
            super.setActivity(ac);
            this.activity = (ModifyGroupHeadActivity)ac;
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
                // Reopens the album picker with the same group id and request mode, then closes
                // this screen.
                ActivitySwitcher.openModifyGroupHeadFromAlbum(this.activity,this.groupId,this.requestMode);
                this.activity.onHomeSelected();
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
            // The target edge is the screen width minus a 60 dp margin on each side. On a 1080 px
            // wide screen at density 3, 60 dp is 180 px, so the bitmap is loaded for a 720 by 720
            // box.
            int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, this.activity.getResources().getDisplayMetrics());
            imageSize = this.activity.getWindowManager().getDefaultDisplay().getWidth() - imageSize * 2;

            this.sourceBitmap = BitmapLoader.loadBitmap(this.imagePath, imageSize, imageSize);
            // The loaded bitmap passes through orientation correction. A null result counts as a
            // load failure and leaves the clip layout hidden.
            this.sourceBitmap = FileUtils.correctOrientation(this.imagePath, this.sourceBitmap);
            if (this.sourceBitmap == null) {
               this.activity.showToast(this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
                return;
            }else {
                this.clipLayout.setVisibility(View.VISIBLE);
                this.clipLayout.setBitmap(this.sourceBitmap);
            }
        } else {
            // Reached for an empty path or for a file that does not exist on disk.
            this.activity.showToast(this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
        }
    }

    private void bindConfirmButton(){
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of 0 stops here, before any dialog or file work starts.
                if(ModifyGroupHeadView.this.activity.getMainApp().getNetworkStatus().getStatus() == 0){
                    ModifyGroupHeadView.this.activity.showToast(ModifyGroupHeadView.this.activity.getString2(R.string.net_error_please_check));
                    return;
                }else {
                    if(ModifyGroupHeadView.this.progressDialog == null) {
                        ModifyGroupHeadView.this.progressDialog = new LoadingDialog(ModifyGroupHeadView.this.activity);
                    }
                    ModifyGroupHeadView.this.progressDialog.show(ModifyGroupHeadView.this.activity.getString2(R.string.please_wait));
                    // The clip-and-save work is posted to run 100 ms later, after the loading
                    // dialog has been asked to show.
                    activity.postDelayedView(new Runnable() {
                        @Override
                        public void run() {
                            // release sets activity to null, so a task that fires after the screen
                            // is released does nothing.
                            if(ModifyGroupHeadView.this.activity != null) {
                                boolean isOK = true;
                                Bitmap bitmap = ModifyGroupHeadView.this.clipLayout.clip();
                                // One flag tracks the whole chain. Each later step runs only while
                                // it is still true, and the last check is that the file exists
                                // after saving.
                                isOK = isOK & (bitmap != null);
                                // The path is built even when clipping failed; in that case it
                                // goes unused.
                                String pathName = buildCachePath();
                                if (isOK) {
                                    bitmap = FileUtils.scaleBitmap(bitmap);
                                    isOK = isOK & (bitmap != null);
                                }
                                if (isOK){
                                    // 524288 is 512 × 1024 and is passed as the saveBitmap size
                                    // argument. Success is judged only by the file existing
                                    // afterwards.
                                    FileUtils.saveBitmap(bitmap, 524288L, pathName);
                                    isOK = isOK & (new File(pathName).exists());
                                }
                                if(isOK) {
                                   sendHeadUpdate(pathName);
                                }else {
                                    ModifyGroupHeadView.this.activity.showToast(ModifyGroupHeadView.this.activity.getResources().getString(R.string.obtain_modify_head_path_fail));
                                }
                                if(progressDialog!=null) {
                                    progressDialog.dismiss();
                                }
                                // Runs on both success and failure, so confirming always leaves
                                // this screen.
                                finishEditing();
                            }
                        }
                    },100L);

                }
            }
        });
    }

    /**
     * Opens the group or channel manager that matches requestMode, then closes this screen.
     */
    private void finishEditing(){
        if(requestMode==0){
            ActivitySwitcher.openNormalGroupManagerDefault(activity);
        }else{
            ActivitySwitcher.openChannelManagerDefault(activity);
        }
        activity.onHomeSelected();
    }

    private void sendHeadUpdate(String filePath){
        if(requestMode==0) {
            // Both branches send the saved path for groupId with three sizes of 256 and an empty
            // extra value; only the message type and its setters differ.
            NorGroupPacket sendPakcet = NorGroupPacket.create(10);
            sendPakcet.setGroupId(groupId);
            sendPakcet.setHeadPath(filePath);
            sendPakcet.setHeadSizes(new int[] {256, 256, 256});
            sendPakcet.setHeadExtra("");
            activity.registerProcessMessage(sendPakcet);
        }else{
            ChannelMessage msg = ChannelMessage.create(18);
            msg.setGroupIdAt(0,groupId);
            msg.setChannelHeadUrl(0,filePath);
            msg.setHeadSizesAt(0, new int[] {256, 256, 256});
            msg.setHeadExtraAt(0,"");
            activity.registerProcessMessage(msg);
        }
    }

    private String buildCachePath(){
        String pathName = this.activity.getMainApp().getFileUtils().getDirectory("U_HEAD");
        // The name is h_ plus the hash of the elapsed milliseconds joined to the source file name.
        // Saving the same image twice therefore gives different files as long as the clock has
        // moved.
        pathName = pathName + "h_" + DownloadTask3.hash(TimeUtil.getElapsedMillis() + FileUtils.getFileName(this.imagePath));
        return pathName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If rootView is still null here, the task is created but not posted. Because the flag is
        // already set, later resumes do not try again.
        if(!this. loadScheduled) {
            this.loadScheduled = true;
            this.loadTask = new Runnable() {
                @Override
                public void run() {
                    // release sets dataManager to null, so a task that still fires afterwards
                    // skips loading.
                    if(ModifyGroupHeadView.this.dataManager != null) {
                        loadImage();
                    }
                    // Cleared after running, so release finds nothing left to cancel.
                    ModifyGroupHeadView.this.loadTask = null;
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

    /**
     * Set before confirming; both sendHeadUpdate and the album picker read this id.
     */
    public void setGroupId(int gId) {
        groupId = gId;
    }

    public void setRequestMode(int reqMode) {
        requestMode = reqMode;
    }
}
