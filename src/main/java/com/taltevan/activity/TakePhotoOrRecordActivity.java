/*
 * Hosts a combined photo and short-video recorder built on RecordVideoView, working for the picker
 * handler kept in MainApp's PhotoSelectHolder. onCreateActivity accepts only a handler that
 * implements SendUiCallback, then fixes the output paths and wires a CameraListener. A captured
 * photo is either opened in the photo editor or added to the handler's media data and sent as a
 * take-photo request, whose reply arrives through the command listeners registered in
 * registerMessageHandlers. A recorded video is optionally copied for backup and passed to the
 * short-video manager. The holder is reset on close and in onDestroy, and the camera is paused and
 * resumed with the activity lifecycle.
 */
package com.taltevan.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zallarix.videomodule.common.CameraListener;
import com.zallarix.videomodule.common.VideoMode;
import com.zallarix.videomodule.recordViewGroup.RecordVideoView;
import com.taltevan.activity.base.BaseActivityProxy;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.ActivityEvents;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SubCmdMessage;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.SendUiCallback;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 拍照 录像
 */
public class TakePhotoOrRecordActivity extends BaseActivityProxy {

    private RecordVideoView videoView;
    /**
     * Output paths fixed once in initFilePaths and handed to the recorder in initCameraView.
     */
    private String photoPath = null;
    private String videoPath = null;
    private String thumbnailPath = null;
    /**
     * Created lazily by showSendingDialog; the reply handlers use whether it is showing to decide
     * if a send is still awaited.
     */
    private LoadingDialog sendingDialog = null;
    private PhotoSelectHolder photoSelectHolder = null;
    @Override
    protected boolean onCreateActivity(Bundle savedInstanceState) {
       photoSelectHolder = getMainApp().getPhotoSelectHolder() ;
        BaseImageOpt imageOpt = photoSelectHolder.getHandler();
        // Any other handler, or none, makes onCreateActivity return false without inflating the
        // layout.
        if (imageOpt != null && imageOpt instanceof SendUiCallback) {
            setExitFlag(false);
            //摄像头录像时屏幕常亮
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View view = getLayoutInflater().inflate(R.layout.custom_camera_view,null);
            setContentView(view);
            videoView = (RecordVideoView) view.findViewById(R.id.camera_view);
            // The paths must be set before initCameraView passes them to videoView.init.
            initFilePaths();
            initCameraView();
            return true;
        }
        return false;
    }

    private void showSendingDialog(boolean show) {
        if (show) {
            if (sendingDialog == null) {
                sendingDialog = new LoadingDialog(this);
            }
            // A dialog that is already showing is dismissed first, so show starts it again with
            // the new message.
            if (sendingDialog.isShowing()) {
                sendingDialog.dismiss();
            }
            String msg =  getString2(R.string.sending);
            sendingDialog.show(msg, 5000, null);   //时间较长
        } else if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * The photo and the video share one base name in the U_VIDEO directory, while the thumbnail
     * gets its own base name in U_IMAGE or U_IMG depending on image backup; paths are joined by
     * plain concatenation.
     */
    private void initFilePaths() {

        String imgDirString = getMainApp().isImageBackupEnabled() ? getMainApp().getFileUtils().getDirectory("U_IMAGE") : getMainApp().getFileUtils().getDirectory("U_IMG") ;
        String videoDirString = getMainApp().getFileUtils().getDirectory("U_VIDEO");
        // generateFileBaseName is called twice, so the video and thumbnail names carry different
        // random suffixes.
        String videoName = "SV_" + generateFileBaseName();
        String photoName = "t_photo_"+ generateFileBaseName();
        photoPath = videoDirString + videoName + ".jpg";
        videoPath = videoDirString + videoName + ".mp4";
        thumbnailPath = imgDirString + photoName + ".jpg";
    }

    /**
     * A timestamp formatted with the given pattern, then an underscore and eight characters from
     * ActivityEvents.randomString.
     */
    private String generateFileBaseName() {
        return TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd_hhmmss") +
                "_" + ActivityEvents.randomString(8);
    }
    private void initCameraView(){

        videoView.init(videoPath,photoPath,thumbnailPath,getMainApp().getFileUtils().getDirectory("LOG_SHORT_VIDEO"));

        videoView.setCameraListener(new CameraListener() {
            @Override
            public void onCaptureFinished(String imgPath, boolean isUsedCameraPic, boolean isFix) {
                //录制完成时的回调函数
                if(isUsedCameraPic){
                    // Goes to the editor only when the thumbnail file exists; otherwise nothing
                    // happens.
                    if(processCapturedImage(isFix)){
                        setExitFlag(false);
                        ActivitySwitcher.openEditPhotoDefault(TakePhotoOrRecordActivity.this, imgPath, 0);
                    }
                }else {
                    showSendingDialog(true);
                    //处理图片
                    if (MainApp.getInstance().isImageBackupEnabled()) {
                        FileIntentUtil.notifyMediaScanner(TakePhotoOrRecordActivity.this, new File(imgPath));
                    }
                    if (processCapturedImage(isFix)) {
                        // The first item of the handler's media data is sent; processCapturedImage
                        // has just added the thumbnail path there.
                        ImageItem imgItem = (ImageItem) photoSelectHolder.getHandler().getMediaData().getItem(0);
                        String selectKey = photoSelectHolder.getTitle();
                        // Without a title in the holder no message is registered.
                        if (!TextUtils.isEmpty(selectKey)) {
                            SubCmdMessage message;
                            // Selected index 0 builds a ProcessMessage and any other index a
                            // PmRequest; their replies are handled by the command 7 and command 49
                            // listeners respectively.
                            if(photoSelectHolder.getSelectedIndex() == 0){
                                message = ProcessMessage.createTakePhoto(selectKey, imgItem);
                            }else{
                                message = PmRequest.createTakePhoto(selectKey, imgItem);
                            }
                           registerProcessMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onRecordFinished(String videoPath, int width, int height, int mode) {
                //从录制完成到，本地保存完成时的回调函数
                //从Activity跳到 发送视频界面
                if(MainApp.getInstance().isVideoBackupEnabled()){
                    String destDir = getMainApp().getFileUtils().getDirectory("U_IMAGE");
                    File recordFile  = new File(videoPath);
                    File destFile = new File(destDir + recordFile.getName());
                    // The copy is skipped if that name already exists in the gallery folder. The
                    // scanner is told about the copy.
                    if(!destFile.exists()) {
                        FileUtils.copyFile(recordFile.getPath(),destFile.getPath());
                        FileIntentUtil.notifyMediaScanner(TakePhotoOrRecordActivity.this,destFile);
                    }
                }
                // In snap-chat mode the video is not sent; a toast is shown and the activity stays
                // open.
                if(getMainApp().getChatMsgManager().isSnapChatMode()){
                    showToastRes(R.string.snap_chat_cannot_send_short_video);
                }else {
                    showSendingDialog(true);
                    String selectKey = photoSelectHolder.getTitle();
                    // photoPath, which shares the video's base name, goes along with the video,
                    // and the holder's title selects the target.
                    getMainApp().getShortVideoManager().send(TakePhotoOrRecordActivity.this, videoPath, photoPath,
                            VideoMode.fromInt(mode), width, height, selectKey);
                    // The activity closes right after the send is handed off, without waiting for
                    // a reply.
                    onHomeSelected();
                }
            }

            @Override
            public void onRecordClosed(int state) {
                //关闭音视频录制回调函数
                //参数值：0表示音频录制，其他表示视频录制
                //考虑阅后即焚的情况：
                if(state == 0 && getMainApp().getChatMsgManager().isSnapChatMode()){
                    showToastRes(R.string.snap_chat_cannot_send_short_video);
                }
            }

            @Override
            public void onQuit() {
                //关闭当前录制界面，返回到消息界面
                onHomeSelected();
            }
        });
    }

    /**
     * Checks thumbnailPath, not the capture path from the callback. If the file exists, its
     * absolute path is added to the handler's media data, the fix flag is stored, and true is
     * returned.
     */
    private boolean processCapturedImage(boolean isFix) {
        boolean isSucess = false;
        if (TextUtils.isEmpty(thumbnailPath)) {
            AppLog.error("errorPoint","takePhoto, processImage, null path.");
        } else {
            File photo = new File(thumbnailPath);
            if (!photo.exists()) {
                AppLog.error("errorPoint","takePhoto, processImage, file is not exists. path=" + photoPath);
            } else {
                photoSelectHolder.getHandler().getMediaData().addPath(photo.getAbsolutePath());
                photoSelectHolder.getHandler().setFix(isFix);
                isSucess = true;
            }
        }
       return isSucess;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // API 19 and above get sticky immersive full screen with hidden navigation; API 16 to 18
        // only hide the status bar; older versions keep the default UI.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= 16) {
            //防止点击任意位置虚拟键消失
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
    }

    @Override
    public void onResume() {
        //为获取录制的每帧视频做准备
        videoView.resumeCamera();
        super.onResume();
    }


    @Override
    protected void onPause() {
        // The camera is paused before super.onPause, just as onResume resumes it before
        // super.onResume.
        videoView.pauseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // videoView stays null if onCreateActivity rejected the handler, hence the check.
        if (videoView != null) {
            videoView.release();
        }
       photoSelectHolder.reset();
        super.onDestroy();
    }

    /*
    按下返回键，启动系统的Activity Back 堆栈把当前的Activity Finish掉
     */
    @Override
    public void onHomeSelected() {
        // Used by the back action and after a video send or quit. It notifies the handler's
        // onClose, drops this activity from the app's activity stack, goes back, and resets the
        // holder last.
        setExitFlag(true);
        ((SendUiCallback)photoSelectHolder.getHandler()).onClose(new WeakReference<>(TakePhotoOrRecordActivity.this));
        getMainApp().getActivityStack().remove(getActivityClassName());
        onBackPressed();
        photoSelectHolder.reset();    //清空
    }

    @Override
    protected void registerMessageHandlers() {
        // Command 7 carries ProcessMessage replies; sub-command 35 with result code 0 counts as
        // success.
        this.registerCmdListener(7, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                ProcessMessage m = ProcessMessage.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 35: {
                        if (m.getResultCode() == 0) {
                            // Navigation happens only while the sending dialog is still showing.
                            // The title is read before reset, then this activity is switched away
                            // and the chat for that title is opened.
                            if (sendingDialog != null && sendingDialog.isShowing()) {
                                showSendingDialog(false);
                                String selectKey = photoSelectHolder.getTitle();
                                photoSelectHolder.reset();
                                switchToLastActivity();
                                ActivitySwitcher.switchToChatActivity(TakePhotoOrRecordActivity.this, selectKey, "");
                            }
                        }

                    }
                }
            }
        });

        // Command 49 carries PmRequest replies and repeats the same success path, testing
        // getResult() instead of a result code.
        this.registerCmdListener(49, new MessageHandler() {
            @Override
            public void handle(Message msg) {
                PmRequest m = PmRequest.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 35: {
                        if (m.getResult()) {
                            if (sendingDialog != null && sendingDialog.isShowing()) {
                                showSendingDialog(false);
                                String selectKey = photoSelectHolder.getTitle();
                                photoSelectHolder.reset();
                                switchToLastActivity();
                                ActivitySwitcher.switchToChatActivity(TakePhotoOrRecordActivity.this, selectKey, "");
                            }
                        }
                    }
                }
            }
        });
    }
}
