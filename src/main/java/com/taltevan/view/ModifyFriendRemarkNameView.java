/*
 * Edits a friend's remark: a name with a 15-length input filter, a free-text description and up to
 * nine pictures. Setting the user ID requests the current remark. The reply fills the fields,
 * loads the saved image URLs into localImages and records an MD5 fingerprint that hasChanges
 * compares against. New pictures come from the album or the camera through the shared photo-select
 * holder, with imageData tracking their upload state. A save that finds uploads unfinished shows a
 * progress dialog and is retried when an upload succeeds. The completed remark goes out as a
 * group-info process message, and then the activity closes.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ModifyFriendRemarkNameActivity;
import com.taltevan.adapter.RemarkPicAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.MediaUploadTask;
import com.taltevan.viewData.imageOpt.RemarkUploadImageOpt;
import com.taltevan.viewData.picker.ImageUiListener;
import com.taltevan.viewData.picker.PreviewUiCallback;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.nineGrid.NineGridItemClickListener;
import com.taltevan.widget.nineGrid.NineGridView;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.MD5;

/** 好友备注信息更新 */
@ViewLayoutId(value = R.layout.layout_friend_remark_info)
public class ModifyFriendRemarkNameView extends BaseView {

    /**
     * The friend whose remark is being edited. It also filters incoming group-info replies, so it
     * must be set before any reply arrives.
     */
    private String userId                   = null;
    private ModifyFriendRemarkNameActivity activity = null;

    private RemarkPicAdapter imageAdapter = null;
    private NineGridView imageGrid = null;
    private EditText remarkNameEdit = null;
    private EditText remarkInfoEdit = null;

    /**
     * Holds the newly picked pictures and their upload state. setActivity registers it as the
     * app-wide photo-select handler.
     */
    private RemarkUploadImageOpt imageData = null;
    /**
     * Set when a save found selected images without uploaded URLs. A later upload success then
     * calls submitRemarkName again.
     */
    private boolean hasPendingUpload = false;
    /**
     * Fingerprint of the loaded remark. Its start value equals computeHash with an empty name, an
     * empty description and no images, so an untouched empty form counts as unchanged.
     */
    private String originalHash = MD5.md5("");
    private LoadingDialog progressDialog = null;

    /**
     * Counts upload failures across all images for the life of the view.
     */
    private int uploadFailCount = 0;

    /**
     * Already-saved image URLs, keyed local/0, local/1 and so on in reply order. They fill the
     * first grid slots.
     */
    private IndexedMap<String, String> localImages = null; // 本地上传的图片
    /**
     * Grid capacity, shared by the saved images and the newly picked ones.
     */
    private static int maxImageCount = 9; // 本地可选择的图片上传数量

    public static ModifyFriendRemarkNameView create(ModifyFriendRemarkNameActivity activity) {
        ModifyFriendRemarkNameView view = new ModifyFriendRemarkNameView();
        view.setActivity(activity);
        return view;
    }

    /**
     * Uses baseActivity, so call it only after setActivity. An empty ID sends no request.
     */
    public void setUserId(String userId) {
        this.userId = userId;

        if(!TextUtils.isEmpty(this.userId)) {
            baseActivity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(5, this.userId, true));
        }
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Binding a new activity creates fresh image containers and points the shared photo-select
        // holder at imageData. Rebinding the same activity keeps the existing ones.
        if (this.activity != activity) {
            super.setActivity(activity);

            this.activity = (ModifyFriendRemarkNameActivity) activity;

            localImages = new IndexedMap<>();
            imageData = new RemarkUploadImageOpt();
            MainApp.getInstance().getPhotoSelectHolder().setHandler(imageData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        imageGrid = (NineGridView) rootView.findViewById(R.id.listGV);
        remarkNameEdit = (EditText) rootView.findViewById(R.id.modifyRemarkNameEt);
        remarkInfoEdit = (EditText) rootView.findViewById(R.id.modifyRemarkInfoEt);
        // The adapter gets both the saved-image map and the picker's selection map, so the grid
        // shows saved images first, then new picks, within maxImageCount.
        imageAdapter = new RemarkPicAdapter(baseActivity, localImages, imageData.getMediaData().getSelectedMap(), maxImageCount);
        imageGrid.setAdapter(imageAdapter);

        remarkNameEdit.setFilters(DensityUtils.createLengthFilters(15));

        imageGrid.setOnItemClickListener(new NineGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                activity.closeSoftInput(remarkInfoEdit);
                activity.closeSoftInput(remarkNameEdit);

                // A tap below totalCount previews all images, saved ones first. For example, 2
                // saved plus 3 picked gives 5 paths, and index 3 maps to picked item 3 - 2 = 1.
                int localCount = localImages.size();
                int totalCount = localCount + imageData.getSelectedCount();
                if (index < totalCount) {
                    String[] imagePathArray = new String[totalCount];

                    for (int i = 0; i < imagePathArray.length; ++i) {
                        if (i < localImages.size()) {
                            imagePathArray[i] = localImages.valueAt(i);
                        } else {
                            imagePathArray[i] = imageData.getMediaData().getItem(i - localImages.size()).getMediaPath();
                        }
                    }

                    ActivitySwitcher.openChatPhotoPreviewByArray(activity, index, imagePathArray, 5);
                } else {
                    // Once the grid is full, any tap past the images shows the limit toast.
                    // Otherwise only the slot right after the last image opens the chooser.
                    if (totalCount >= maxImageCount) {
                        activity.showFormattedToast(R.string.max_upload_n_pic, maxImageCount);
                    } else if (index == totalCount) {
                        showPhotoChooser();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid when the screen resumes, for example after returning from the picker
        // or the preview.
        if(imageAdapter != null) {
            imageAdapter.refresh();
        }
    }

    @Override
    public void release() {
        // Clears the grid listener and resets the shared photo-select holder that setActivity
        // pointed at imageData. The reset goes through activity, so it must happen before activity
        // is nulled.
        if(imageAdapter != null) {
            imageAdapter.release();
        }
        imageGrid.setOnItemClickListener(null);
        imageGrid = null;
        if(imageData != null) {
            imageData.release();
        }

        activity.getMainApp().getPhotoSelectHolder().reset();
        activity = null;
        imageAdapter = null;
        remarkNameEdit = null;
        remarkInfoEdit = null;
        super.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TaltevanLog.wtf("realTimeVoice ", "测试 ModifyFriendRemarkNameView(onOptionsItemSelected) : id=" + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;

            case R.id.item_first: {
                // The save item sends only when hasChanges is true; otherwise it closes the screen
                // like the home button.
                if(hasChanges()) {
                    submitRemarkName();
                } else {
                    activity.backWithRelease();
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    // 相册选择
    private void showPhotoChooser() {
        // Choice 0 opens the album; any other choice opens the camera.
        IndexedMap<Integer, String> choiceTitleMap = new IndexedMap<>();
        choiceTitleMap.put(0, activity.getString2(R.string.modify_head_icon_from_album));
        choiceTitleMap.put(1, activity.getString2(R.string.take_photo));
        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(choiceTitleMap)
                .setOnItemClickListener(new Dialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // The picker limit is the space the saved images leave free. For example,
                        // 4 saved images allow 9 - 4 = 5 picks.
                        imageData.getUiParams().setMaxCount(maxImageCount - localImages.size());
                        if (position == 0) {
                            if(imageData.getMediaData() != null) {
                                imageData.getMediaData().release();
                            }
                            ActivitySwitcher.openPhotoAlbum((BaseActivity) activity, (ImageUiListener) imageData);
                        } else {
                            ActivitySwitcher.takePhotoWithPermission((BaseActivity) activity, (PreviewUiCallback) imageData);
                        }
                    }

                }).show();
    }

    /**
     * Builds the MD5 of the name, the description and every image URL, concatenated in list order,
     * with null or empty parts counted as empty. For example, name "Ann", an empty description and
     * the images [u1, u2] hash the string "Annu1u2".
     */
    private String computeHash(String userName, String introduction, List<String> images) {
        if(TextUtils.isEmpty(userName)) {
            userName = "";
        }
        if(TextUtils.isEmpty(introduction)) {
            introduction = "";
        }
        String hashResult;

        if(images == null || images.size() == 0){
            hashResult = MD5.md5(userName + introduction);
        } else {
            StringBuilder imageString = new StringBuilder();
            for(String image: images) {
                imageString.append(image);
            }
            hashResult = MD5.md5(userName + introduction + imageString);
        }
        return hashResult;
    }

    /**
     * Any newly picked image counts as a change. Otherwise the untrimmed field text and the saved
     * image list are fingerprinted and compared with originalHash, so added trailing spaces also
     * count as a change.
     */
    public boolean hasChanges() {
        return imageData.getSelectedCount() > 0 || !computeHash(remarkNameEdit.getText().toString(), remarkInfoEdit.getText().toString(), localImages.values()).equals(originalHash);
    }

    /**
     * Everything is gated on checkNetwork(true). With new picks, getUploadedUrls returning null
     * marks the save pending and shows progress. Otherwise the saved URLs come first, followed by
     * the uploaded ones.
     */
    public void submitRemarkName() {
        if(activity.checkNetwork(true)) {
            ArrayList<String> imageList = null;

                if(imageData.getSelectedCount() > 0) {
                    imageList = new ArrayList<>();
                    // 还有图片未上传
                    String[] uploads = imageData.getUploadedUrls();
                    if (uploads == null) {
                        hasPendingUpload = true;
                    } else {
                        imageList.addAll(localImages.values());
                        Collections.addAll(imageList, uploads);
                        hasPendingUpload = false;
                    }
                } else {
                    imageList = new ArrayList<>(localImages.values());
                }

            if(!hasPendingUpload) {
                StatsReporter.report(10196, 0);
                // Sub-command 8 carries the user ID, the trimmed name, the trimmed description and
                // the merged image list.
                GroupInfoProcess gipm = GroupInfoProcess.create(8);
                gipm.setEntryText(0, userId);

                gipm.setTextA16(0, remarkNameEdit.getText().toString().trim());

                    gipm.setTextA82(0, remarkInfoEdit.getText().toString().trim());

                    gipm.setTextListA83(0, imageList);
                activity.registerProcessMessage(gipm);
                activity.backWithRelease();
                // Dismisses any progress dialog left from an earlier pending attempt.
                showProgress(false);
            } else {
                showProgress(true);
            }
        }
    }

    /**
     * Creates the loading dialog on first use and shows it with a 10000 timeout. On timeout, a
     * network status of 0 gives the network-error toast; otherwise, if a save is pending, it shows
     * the image-send error and clears the flag, so a later upload no longer submits.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(baseActivity);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show(baseActivity.getString2(R.string.remind_opt_saving),
                        10000, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        if (baseActivity.getMainApp().getNetworkStatus().getStatus()
                                == 0) {
                            baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_check));
                        } else if(hasPendingUpload){
                            baseActivity.showToast(baseActivity.getString2(R.string.something_error_during_image_send));
                            hasPendingUpload = false;
                        }
                        return true;
                    }
                });
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Queues an upload task with sub-command 6 for the given paths. A null or empty array sends
     * nothing.
     */
    private void uploadImages(String[] paths) {
        if (paths != null && paths.length > 0) {
            MediaUploadTask message = MediaUploadTask.create(6);
            message.setPaths(paths);
            activity.registerProcessMessage(message);
        }
    }

    @Override
    protected void registerHandlers() {
        // Only sub-command 8 upload results are handled. On success, imageData records the
        // returned URL, the grid thumbnail is swapped to it, and a waiting save is retried.
        registerHandler(29, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                MediaUploadTask task = MediaUploadTask.fromBundle(msg.getData());

                switch (task.getSubCMD()) {
                    case 8: {
                        String localUrl = task.getLocalPath();
                        int resultCode = task.getResultCode();
                        String resultUrl = task.getResultUrl();
                        TaltevanLog.wtf("remark", "ModifyFriendRemarkNameView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + resultCode + " , " + localUrl);
                        if (resultCode == MediaUploadTask.STATUS_OK) {
                            imageData.onUploadSuccess(localUrl, resultUrl);
                            imageAdapter.updateUploadingImageView(localUrl, resultUrl);
                            if (hasPendingUpload) {
                                submitRemarkName();
                            }
                        } else {
                            // On the first failure the same path is uploaded again and marked
                            // pending again. From the second failure on, the thumbnail keeps its
                            // local path and an error toast is shown.
                            ++uploadFailCount;
                            imageData.onUploadFailed(localUrl);

                            if (uploadFailCount < 2) {
                                // 上传失败，重新上传一次
                                uploadImages(new String[]{localUrl});
                                imageData.addPendingPath(localUrl);
                            } else {
                                activity.showToastRes(R.string.something_error_during_image_send);
                                imageAdapter.updateUploadingImageView(localUrl, localUrl);
                            }
                        }
                    }
                        break;

                    default:
                        break;
                }
            }
        });

        // A group-info reply for this user with sub-command 3 fills the form, and the scan stops
        // at the first entry for this user. Only non-empty name and description values overwrite
        // the edit texts.
        registerHandler(2, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess pm = GroupInfoProcess.fromBundle(msg.getData());

                int count = pm.getOption();
                for (int i = 0; i < count; i++) {
                    if (userId.equals(pm.getEntryText(i)) && baseActivity != null) {
                        switch (pm.getSubCMD()) {
                            case 3:
                                String userName = pm.getTextA16(0);
                                String introduction = pm.getTextA82(0);
                                List<String> imageList = pm.getTextListA83(0);

                                if (!TextUtils.isEmpty(userName)) {
                                    remarkNameEdit.setText(userName);
                                }

                                if (!TextUtils.isEmpty(introduction)) {
                                    remarkInfoEdit.setText(introduction);
                                }

                                if (imageList != null && imageList.size() > 0) {
                                    for (int index = 0; index < imageList.size(); ++index) {
                                        localImages.put("local/" + index, imageList.get(index));
                                    }
                                }

                                // The fingerprint uses the raw reply values. computeHash maps null
                                // to empty, which matches the empty edit texts that hasChanges
                                // reads when a field was absent.
                                originalHash = computeHash(userName, introduction, imageList);
                                imageAdapter.refresh();
                                break;
                        }
                        break;
                    }
                }
            }
        });
    }
}
