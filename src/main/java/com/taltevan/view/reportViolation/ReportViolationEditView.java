/*
 * Builds the violation report form: a text field of up to 200 characters and a nine-cell grid for
 * up to 6 images. Images come from the album or the camera through picModel. Upload progress and
 * results arrive as message 29 and update both the model and the grid. Submitting needs
 * setUploadData to have been called and every image uploaded; the report then goes out as a
 * SettingMessage with subcommand 11. The reply arrives as message 25, shows any error text, and
 * returns to the report page.
 */
package com.taltevan.view.reportViolation;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.adapter.image.ImageGridAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.MediaUploadTask;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.serialization.ReportViolationData;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.imageOpt.ReportViolationImageOpt;
import com.taltevan.viewData.mediadata.MediaItem;
import com.taltevan.widget.listener.PageFilter;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.nineGrid.NineGridItemClickListener;
import com.taltevan.widget.nineGrid.NineGridView;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_report_violation_edit)
public class ReportViolationEditView extends BaseView {
    /**
     * Grid adapter limited to 6 cells. Its refreshView override also rewrites the count label.
     */
    private ImageGridAdapter picAdapter = null;

    private NineGridView picGridView = null;

    private EditText contentEdit = null;

    private TextView picCountView = null;

    /**
     * Selected media and upload state. It is created in setUploadData and released and cleared in
     * onDestroyView.
     */
    private ReportViolationImageOpt picModel = null;

    /**
     * Stays null until setUploadData is called, and submitReport refuses to send while it is null.
     */
    private ReportViolationData reportData;

    public static ReportViolationEditView newInstance(BaseActivity activity) {
        ReportViolationEditView that = new ReportViolationEditView();
        that.setActivity(activity);
        return that;
    }

    /**
     * Must run before onCreateView, because the grid adapter is built around picModel. Calling it
     * again replaces both objects and drops earlier selections.
     */
    public void setUploadData(String connName, int type) {
        this.reportData = new ReportViolationData(connName, type);
        this.picModel = new ReportViolationImageOpt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        picGridView = (NineGridView) rootView.findViewById(R.id.listGV);
        contentEdit = (EditText) rootView.findViewById(R.id.contentEt);
        picCountView = (TextView) rootView.findViewById(R.id.tvPicCount);
        // 图片
        picAdapter = new ImageGridAdapter(baseActivity, picModel, 6) {
            @Override
            public void refreshView() {
                super.refreshView();
                if (picModel != null) {
                    // The label is filled from the n_of_all format with the selected count and the
                    // fixed limit, for example 2 and 6.
                    picCountView.setText(String.format(baseActivity.getString2(R.string.n_of_all),
                            picModel.getSelectedCount(), 6));
                }
            }
        };

        picGridView.setAdapter(picAdapter);

        // Caps the report text at 200 characters with input filters, so longer pastes are cut at
        // entry time.
        contentEdit.setFilters(DensityUtils.createLengthFilters(200));

        picGridView.setOnItemClickListener(new NineGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                baseActivity.closeSoftInput(contentEdit);
                // Cells 0 to count-1 are chosen images and cell count is the add cell. With 2
                // images, cells 0 and 1 open the preview and cell 2 opens the picker. Because the
                // limit is tested before the add-cell case, a tap on cell 6 when 6 images are
                // chosen shows the limit toast instead.
                int count = picModel.getSelectedCount();
                if (position < count) {
                    IndexedMap<String, MediaItem> picList = picModel.getMediaData().getSelectedMap();
                    if (count != 0) {
                        // Paths are collected in selection order, so array[position] matches the
                        // tapped cell. Preview only opens when the model accepts that path.
                        String[] array = new String[count];
                        for (int n = 0; n < picList.size(); n++) {
                            array[n] = picList.values().get(n).getMediaPath();
                        }
                        if (picModel.canPreview(array[position])) {
                            ActivitySwitcher.openChatPhotoPreviewByArray(baseActivity, position, array, 5);
                        }
                    }
                }
                else if (count >= 6) {
                    baseActivity.showFormattedToast(R.string.max_upload_n_pic, 6);
                }
                else if (position == count) {
                    showPicPicker();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (picAdapter != null) {
            picAdapter.refreshView();
        }
    }

    /**
     * Releases the adapter and the model, clears the pending tasks on the main app's file data
     * source, and drops the view references before the base class tears down.
     */
    @Override
    public void onDestroyView() {
        if (picAdapter != null) {
            picAdapter.release();
        }
        picGridView.setOnItemClickListener(null);
        picGridView = null;
        if (picModel != null) {
            picModel.release();
        }
        picModel = null;
        baseActivity.getMainApp().getFileDataSource().clearTasks();
        picAdapter = null;
        contentEdit = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                submitReport();
                break;
        }
        return true;
    }

    /**
     * 底部弹出选择图片对话框
     */
    private void showPicPicker() {
        // Index 0 is the album and index 1 is the camera; onItemClick below branches on these
        // keys.
        IndexedMap<Integer, String> menuItems = new IndexedMap<>();
        menuItems.put(0, baseActivity.getString2(R.string.modify_head_icon_from_album));
        menuItems.put(1, baseActivity.getString2(R.string.take_photo));
        new Dialog.DialogBuilder(baseActivity).setStyle(2)
                .setItems(menuItems).setOnItemClickListener(new Dialog.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Remaining slots are computed when a picker option is chosen. With 4 images
                // already chosen, the picker may add 2 more.
                picModel.getUiParams().setMaxCount(6 - picModel.getSelectedCount());

                if (index == 0) {
                    // Only the album branch releases the model's media data before opening; the
                    // camera branch keeps it.
                    if (picModel.getMediaData() != null) {
                        picModel.getMediaData().release();
                    }
                    ActivitySwitcher.openPhotoAlbum(baseActivity, picModel);
                }
                else {
                    ActivitySwitcher.takePhotoWithPermission(baseActivity, picModel);
                }
            }
        }).show();
    }

    /**
     * Checks run in order: no report data, uploads still running (null list), then no uploaded
     * image (empty list). Each failure shows a toast and returns. The text itself is not checked,
     * so an empty description can be sent as long as at least one image is uploaded.
     */
    private void submitReport() {
        baseActivity.closeSoftInput(contentEdit);
        if(reportData == null) {
            baseActivity.showToastRes(R.string.data_error_please_retry);
            return;
        }
        String content = contentEdit.getText().toString();
        String[] list = picModel.getUploadedUrls();
        // 图片正在上传时返回
        if (list == null) {
            baseActivity.showToastRes(R.string.is_uploading_sign_images);
            TaltevanLog.wtf("sign~", "ReportViolationEditView(submit) : is uploading images");
            return;
        }
        else if (list.length == 0) {
            baseActivity.showToastRes(R.string.upload_report_info_please);
            return;
        }
        reportData.setReportContent(content);
        reportData.setUrlList(list);
        // 提交举报
        SettingMessage message = SettingMessage.create(11);
        // The report is stored under the simple name of its own class.
        message.setSerializable(ReportViolationData.class.getSimpleName(), reportData);
        baseActivity.registerProcessMessage(message);
    }

    @Override
    protected void registerHandlers() {
        // 接收图片上传结果回调
        registerHandler(29, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                MediaUploadTask pm = MediaUploadTask.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // Subcommand 7 carries progress for one image key, and subcommand 8 carries
                    // that key's final result.
                    case 7:
                        final String id = pm.getKey();
                        final int progress = pm.getProgress();
                        TaltevanLog.wtf("sign~", "ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_PROGRESS) : " + progress);
                        picAdapter.setProgress(id, progress);
                        break;

                    case 8:
                        final String key = pm.getKey();
                        final int result = pm.getResult();
                        final String url = pm.getUrl();
                        TaltevanLog.wtf("sign~", "ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + result + " , " + key);
                        // On success the URL is recorded in the model, so getUploadedUrls can
                        // include it, and the cell shows 100. On failure the key is marked failed
                        // and the cell gets progress -1.
                        if (result == MediaUploadTask.STATUS_OK) {
                            picModel.onUploadSuccess(key, url);
                            picAdapter.setProgress(key, 100);
                        }
                        else {
                            picModel.onUploadFailed(key);
                            picAdapter.setProgress(key, -1);
                        }
                        break;
                }
            }
        });
        // 监听提交回调
        registerHandler(25, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SettingMessage pm = SettingMessage.wrap(msg.getData());
                switch (pm.getSubCMD()) {
                    case 11:
                        // Error text is read from the "/22" field. Missing or empty text gives no
                        // toast.
                        String err = pm.getString("/22");
                        if (!TextUtils.isEmpty(err)) {
                            baseActivity.showToast(err);
                        }
                        // 返回举报页面
                        baseActivity.getMainApp().getActivityStack().addFilter(new PageFilter() {
                            @Override
                            public boolean matches(String s) {
                                return ReportViolationActivity.class.getName()
                                        .equals(s);
                            }
                        });
                        // Error and success replies both reach this step, so an error toast does
                        // not keep the user on the form.
                        baseActivity.switchToLastActivity();
                        break;
                }
            }
        });
    }
}
