/*
 * Runs a photo editor with three edit modes over one working bitmap, currentBitmap, which is
 * decoded from filePath. The modes are painting (0), cropping (1) and text stickers (2).
 * switchEditMode closes the active mode by capturing its output into currentBitmap and opens the
 * next mode from that bitmap, so edits chain from one mode to the next. Crop mode keeps an
 * untouched copy in originalBitmap and a stack of CropRect regions, so revoke can recut earlier
 * results from that copy. The send button saves the active mode's output and registers an upload
 * message with the activity; handlers for commands 7 and 49 then close the uploading dialog and
 * return to the matching chat. The transmit button saves the same output and opens member
 * selection instead.
 */
package com.taltevan.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.EditPhotoActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.BitmapUtil;
import com.taltevan.misc.BitmapUtils;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SubCmdMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.taltevan.task.DownloadTask3;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageUiActions;
import com.taltevan.widget.TintImageView;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.editPicture.PaintingPictureView;
import com.taltevan.widget.editPicture.StickerFactory;
import com.taltevan.widget.editPicture.StickerLayerView;
import com.taltevan.widget.editPicture.TextSticker;
import com.taltevan.widget.edmodo.cropper.CropImageView;
import com.taltevan.widget.edmodo.cropper.cropwindow.CropOverlayView;
import com.taltevan.widget.modifyselfhead.clipwindow.ClipWindowUtils;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so that size changes of the painting surface decide how
 * currentBitmap is scaled and loaded into the painting view.
 */
public class EditPhotoView extends BaseView implements SurfaceHolder.Callback {

    /**
     * A crop region in pixel coordinates of originalBitmap: an offset (left, top) plus a size
     * (width, height), with the height read through getHeight2.
     */
    class CropRect {

        private int left;
        private int top;
        private int width;
        private int height;

        CropRect(int left, int top, int width, int height) {
            super();
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        int getLeft() {
            return left;
        }

        int getTop() {
            return top;
        }

        int getWidth() {
            return width;
        }

        int getHeight2() {
            return height;
        }
    }

    /**
     * Typed copy of the base activity, kept in step with it by setActivity and used for colors,
     * strings, toasts and navigation.
     */
    private EditPhotoActivity activity = null;
    private PhotoSelectHolder chatSession = null;
    private PaintingPictureView paintingView = null;
    private CropImageView cropView = null;
    private RelativeLayout cropMarginLayout = null;
    private StickerLayerView stickerLayer = null;
    private StickerFactory stickerFactory = null;

    private HorizontalScrollView brushScrollView = null;
    private RadioGroup brushRadioGroup = null;
    private RelativeLayout brushFootLayout = null;
    private TintImageView brushIcon = null;
    private TintImageView brushRevokeIcon = null;
    private LinearLayout cropLayout = null;
    private RelativeLayout cropFootLayout = null;
    private TintImageView cropIcon = null;
    private TintImageView cropRevokeIcon = null;
    private ImageView rotateLeftIcon = null;
    private ImageView rotateRightIcon = null;
    private RelativeLayout addTextRootLayout = null;
    private RadioGroup textRadioGroup = null;
    private LinearLayout addTextLayout = null;
    private RelativeLayout textFootLayout = null;
    private TintImageView textIcon = null;
    private Button cropButton = null;
    private Button sendButton = null;
    private Button addTextButton = null;
    private Button transmitButton = null;
    private LinearLayout cropPhotoRootLayout = null;
    private RelativeLayout editPhotoRootLayout = null;
    /**
     * Stack of crop regions, newest first through addFirst and removeFirst. The bottom entry is
     * always a (0,0,0,0) marker meaning "restore the whole original". It is emptied whenever crop
     * mode is left, and nulled in onDestroy.
     */
    private LinkedList<CropRect> editHistory = null;
    /**
     * Region of originalBitmap that the crop view shows after the latest crop; null means the
     * whole original is shown.
     */
    private CropRect currentCropRect = null;
    /**
     * Working image passed between modes; each mode switch, transmit or surface change reads it or
     * replaces it.
     */
    private Bitmap currentBitmap = null;
    /**
     * Mutable ARGB_8888 copy of currentBitmap, taken when crop mode opens and recycled when crop
     * mode closes; revoke recuts from it.
     */
    private Bitmap originalBitmap = null;
    private LoadingDialog uploadingDialog = null;
    private String filePath = null;
    /**
     * Chooses the footer action: 0 shows the send button and 1 shows the transmit button; any
     * other value leaves both as the layout defines them.
     */
    private int mode = 0;
    /**
     * Active edit mode: 0 painting, 1 cropping, 2 text. It starts at 0, so painting is active when
     * the screen opens.
     */
    private int editMode = 0;
    /**
     * Remember edits from painting and crop sessions that were already closed, because closing a
     * mode clears its own state; confirmExit reads both flags.
     */
    private boolean paintModified = false;
    private boolean cropModified = false;
    private ImageUiActions imageUiActions;
    /**
     * Color given to text stickers created later; it defaults to brush_red in initViewData and
     * changes through applyTextColor.
     */
    private int textColor;
    /**
     * Chooses the upload and return path: 0 uses ProcessMessage and the ordinary chat. Any other
     * value uses PmRequest, and only 1 returns to the safe chat after a failed save.
     */
    private int chatType = 0;

    /**
     * filePath must be set here, before onCreateView, because initViewData decodes it there.
     */
    public static EditPhotoView create(EditPhotoActivity activity, String fileFullPath, int mode, int chatType) {
        EditPhotoView view = new EditPhotoView();
        view.filePath = fileFullPath;
        view.setActivity(activity);
        view.mode = mode;
        view.chatType = chatType;
        return view;
    }

    /**
     * Rebinds only when a different activity is passed, so repeated calls with the same activity
     * skip the lookups. The cast to ImageUiActions throws ClassCastException if the holder's
     * handler is of another type.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (EditPhotoActivity) activity;
            chatSession = this.activity.getMainApp().getPhotoSelectHolder();
            imageUiActions = (ImageUiActions) chatSession.getHandler();
        }
    }

    /**
     * The layout id is set here so that the base class can build rootView from it in onCreateView.
     */
    public EditPhotoView() {
        setLayoutId(R.layout.edit_photo_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call has to come first, because every lookup below reads rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        cropMarginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cropview_margin);
        cropView = (CropImageView) rootView.findViewById(R.id.CropImageView);
        paintingView = (PaintingPictureView) rootView.findViewById(R.id.surfaceview);
        // Registers this view as the surface callback, which lets surfaceChanged size the painting
        // view and give it the bitmap.
        paintingView.getHolder().addCallback(this);
        brushFootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_brush_in_foot);
        brushIcon = (TintImageView) rootView.findViewById(R.id.iv_brush);
        brushScrollView = (HorizontalScrollView) rootView.findViewById(R.id.sl_brush_root);
        brushRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_brush_board);
        brushRevokeIcon = (TintImageView) rootView.findViewById(R.id.iv_brush_revoke);
        cropFootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_crop_in_foot);
        cropIcon = (TintImageView) rootView.findViewById(R.id.iv_crop);
        cropLayout = (LinearLayout) rootView.findViewById(R.id.ll_crop);
        cropRevokeIcon = (TintImageView) rootView.findViewById(R.id.iv_crop_revoke);
        rotateLeftIcon = (ImageView) rootView.findViewById(R.id.iv_rotate_left);
        rotateRightIcon = (ImageView) rootView.findViewById(R.id.iv_rotate_right);
        cropButton = (Button) rootView.findViewById(R.id.btn_crop);
        textFootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_text_in_foot);
        addTextRootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_text_root);
        textRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_text_board);
        addTextLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_text);
        textIcon = (TintImageView) rootView.findViewById(R.id.iv_text);
        addTextButton = (Button) rootView.findViewById(R.id.btn_add_text);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        transmitButton = (Button) rootView.findViewById(R.id.btn_transmit);
        cropPhotoRootLayout = (LinearLayout) rootView.findViewById(R.id.layout_crop_photo_root);
        editPhotoRootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_editphoto_root);

        // Makes the mosaic brush option visible, which applyBrushOption maps to useMosaic.
        View v = rootView.findViewById(R.id.rb_mosaic);
        v.setVisibility(View.VISIBLE);
        // Listeners are bound before initViewData runs; when decoding fails, initViewData leaves
        // the screen, but the root view is still returned.
        updateFootButtons();
        bindListeners();
        initViewData();
        return rootView;
    }

    private void updateFootButtons() {
        // Values other than 0 and 1 change neither button.
        if (mode == 0) {
            sendButton.setVisibility(View.VISIBLE);
            transmitButton.setVisibility(View.GONE);
        } else if (mode == 1) {
            sendButton.setVisibility(View.GONE);
            transmitButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViewData() {
        stickerFactory = new StickerFactory(activity);
        editHistory = new LinkedList<CropRect>();
        textColor = activity.getColorCompat(R.color.brush_red);
        // If the file cannot be decoded, a toast is shown and the activity backs out, so no mode
        // ever works on a null bitmap from this step.
        currentBitmap = BitmapUtils.decodeFile(filePath);
        if (currentBitmap == null) {
            TaltevanLog.error("debugTest", "EditPhotoView,initViewData, bitmap is null");
            activity.showToastRes(R.string.this_image_can_not_edit);
            activity.backWithRelease();
        }
    }

    private void bindListeners() {
        // Maps each footer tab to its edit mode; tapping the tab of the active mode does nothing,
        // because switchEditMode ignores an unchanged mode.
        View.OnClickListener clickListenerFoot = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == brushFootLayout) {
                    switchEditMode(0);
                } else if (v == cropFootLayout) {
                    switchEditMode(1);
                } else if (v == textFootLayout) {
                    switchEditMode(2);
                }
            }

        };
        brushFootLayout.setOnClickListener(clickListenerFoot);
        cropFootLayout.setOnClickListener(clickListenerFoot);
        textFootLayout.setOnClickListener(clickListenerFoot);
        // One listener serves both radio groups and dispatches on which group fired, so text
        // colors and brush options stay apart.
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.equals(textRadioGroup)) {
                    applyTextColor(checkedId);
                } else if (group.equals(brushRadioGroup)) {
                    applyBrushOption(checkedId);
                }
            }

        };
        textRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        brushRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        paintingView.setEditViewChangedListener(new PaintingPictureView.OnEditChangedListener() {

            @Override
            public void onEditChanged() {
                // Any new stroke makes the brush revoke icon active again, undoing the grey it
                // gets when nothing can be revoked.
                brushRevokeIcon.setImageColorStates(R.color.white, R.color.blue_btn_selected);
            }

        });
        brushRevokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // revoke returns false once no stroke is left to remove; the icon is then greyed
                // to show this.
                boolean revoked = paintingView.revoke();
                if (!revoked) {
                    //无可撤销内容时置为灰色
                    brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == rotateLeftIcon) {
                    //向左旋转
                    cropView.a(270);
                } else if (v == rotateRightIcon) {
                    //向右旋转
                    cropView.a(90);
                } else if (v == cropButton) {
                    // The button is disabled until the crop overlay reports a change through the
                    // view-changed listener set below, so the same region cannot be cropped twice
                    // in a row.
                    cropButton.setEnabled(false);
                    Bitmap cropedBitmap;
                    // The first crop of a session pushes the zero marker; when revoke later meets
                    // it as the only entry, it restores the whole originalBitmap instead of
                    // cutting a region.
                    if (editHistory.size() == 0) {
                        editHistory.addFirst(new CropRect(0, 0, 0, 0));
                    } else {
                        // Later crops push the region of originalBitmap shown before cutting.
                        // Revoke passes these values straight to Bitmap.createBitmap on
                        // originalBitmap, so they are kept in originalBitmap pixel coordinates.
                        editHistory.addFirst(currentCropRect);
                    }
                    // The crop view's position is added to the previous region's offset to keep
                    // coordinates in originalBitmap space. Example: a first crop at (100,50) of
                    // size 600x400 gives (100,50,600,400); a second crop at (20,30) of size
                    // 200x100 inside that result pushes (100,50,600,400) and gives
                    // (120,80,200,100).
                    int offsetX = currentCropRect == null ? 0 : currentCropRect.getLeft();
                    int offsetY = currentCropRect == null ? 0 : currentCropRect.getTop();
                    currentCropRect = new CropRect(offsetX + cropView.getCurX(), offsetY + cropView.getCurY(), cropView.getCurWidth(), cropView.getCurHeight());
                    cropedBitmap = cropView.getCroppedImage();
                    // The cropped image becomes the working bitmap and is shown in the crop view,
                    // so the next crop cuts from it.
                    currentBitmap = cropedBitmap;
                    cropView.a();
                    cropView.setImageBitmap(cropedBitmap);
                    // Images under 40 pixels on either side cannot be cropped again; see
                    // updateCropEnabled.
                    updateCropEnabled(cropedBitmap);
                    cropRevokeIcon.setImageColorStates(R.color.white, R.color.blue_btn_selected);
                } else if (v == cropRevokeIcon) {
                    // Revoke walks the stack back. Example after two crops, with stack
                    // [(100,50,600,400), marker]: the first revoke recuts (100,50,600,400) from
                    // the original and makes it current; the second meets only the marker, copies
                    // the whole original and sets currentCropRect to null.
                    if (editHistory != null && editHistory.size() > 0) {
                        Bitmap cropedBitmap;
                        if (editHistory.size() == 1) {
                            cropedBitmap = Bitmap.createBitmap(originalBitmap);
                            currentCropRect = null;
                        } else {
                            CropRect rect = editHistory.getFirst();
                            cropedBitmap = Bitmap.createBitmap(originalBitmap, rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight2());
                            currentCropRect = rect;
                        }
                        cropView.setImageBitmap(cropedBitmap);
                        updateCropEnabled(cropedBitmap);
                        // The entry is removed only after it has been read, so the stack size
                        // checked above matches the entry just applied.
                        editHistory.removeFirst();
                        // Once the stack is empty nothing is left to revoke, so both crop controls
                        // return to their idle state.
                        if (editHistory.size() == 0) {
                            cropButton.setEnabled(false);
                            cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                        }
                    }
                }
            }

        };
        rotateLeftIcon.setOnClickListener(onClickListener);
        rotateRightIcon.setOnClickListener(onClickListener);
        cropButton.setOnClickListener(onClickListener);
        cropRevokeIcon.setOnClickListener(onClickListener);
        cropView.setOnViewChangedListener(new CropOverlayView.a() {
            @Override
            public void a() {
                cropButton.setEnabled(true);
            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddTextDialog();
            }

        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once, so that a second tap cannot save and register a second upload.
                v.setEnabled(false);
                // On success the uploading dialog waits for the reply handled in registerHandlers.
                // On failure a toast has already been shown, and the screen leaves for the chat
                // chosen by chatType.
                if (processCropedPhoto()) {
                    showUploadingDialog(true);
                } else {
                    switch (chatType) {
                        case 0: {
                            backToChatActivity();
                            break;
                        }
                        case 1: {
                            backToSafeChatActivity();
                            break;
                        }
                        default: {
                            backToChatActivity();
                            break;
                        }
                    }
                }
            }

        });
        transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the active mode's output in the same way as processCropedPhoto. It also
                // greys the revoke icons and clears the crop stack, because the result is handed
                // off.
                Bitmap bitmap = null;
                switch (editMode) {
                    case 0: {
                        //绘画
                        brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                        if (paintingView != null) {
                            bitmap = paintingView.getBitmap();
                        }
                        break;
                    }
                    case 1: {
                        //裁剪
                        cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                        editHistory.clear();
                        if (cropView != null) {
                            bitmap = cropView.getmBitmap();
                        }
                        break;
                    }
                    case 2: {
                        //文字
                        if (stickerLayer != null) {
                            stickerLayer.finishEditing();
                            // The sticker layer is flattened with its stickers into a single
                            // bitmap.
                            bitmap = drawViewToBitmap(stickerLayer);
                        }
                        break;
                    }
                }
                // The transmitted image becomes the working bitmap, so further edits start from
                // it.
                currentBitmap = bitmap;
                String cropedPath = buildSavePath();
                boolean result = BitmapUtil.saveToFile(bitmap, cropedPath);
                if (result) {
                    // The saved file is wrapped as one selected ImageItem and passed to member
                    // selection.
                    ImageItem item = new ImageItem();
                    item.setMediaPath(cropedPath);
                    item.setSelected(true);
                    List<ImageItem> list = new LinkedList<ImageItem>();
                    list.add(item);
                    TransponderLocalImageItem transponderTimeLineMedia = new TransponderLocalImageItem(list, true);
                    ActivitySwitcher.openSelectMember(activity, transponderTimeLineMedia);
                } else {
                    activity.showToast(activity.getString2(R.string.save_photo_fail));
                }
            }

        });
    }

    /**
     * Turns cropping off when either side is under 40 pixels, for example 39x200. It only ever
     * disables the crop button; enabling it again is left to the overlay's view-changed listener.
     */
    private void updateCropEnabled(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean enabled = true;
        if (width < 40 || height < 40) {
            enabled = false;
        }
        if (enabled == false) {
            cropButton.setEnabled(false);
        }
        cropView.setIsEnabledCrop(enabled);
    }

    /**
     * Saves the active mode's output to a new path and registers an upload message for it. It
     * returns true only when the save succeeded, and only then is a message registered.
     */
    private boolean processCropedPhoto() {
        Bitmap bitmap = null;
        switch (editMode) {
            case 0: {
                //绘画
                if (paintingView != null) {
                    bitmap = paintingView.getBitmap();
                }
                break;
            }
            case 1: {
                //裁剪
                if (cropView != null) {
                    bitmap = cropView.getmBitmap();
                }
                break;
            }
            case 2: {
                //文字
                if (stickerLayer != null) {
                    stickerLayer.finishEditing();
                    bitmap = drawViewToBitmap(stickerLayer);
                }
                break;
            }
        }
        // The same saved file serves as both the image path and the thumbnail path of the upload
        // message.
        String cropedPath = buildSavePath();
        boolean result = BitmapUtil.saveToFile(bitmap, cropedPath);
        TaltevanLog.debug("EditPhotoView, process, filepath=" + filePath + " cropedPath=" + cropedPath + " result=" + result);
        if (result) {
            final String title = chatSession.getTitle();
            // An empty title is only logged; the upload still goes ahead with it.
            if (TextUtils.isEmpty(title)) {
                TaltevanLog.error("photo_dev", "EditPhotoView:processCropedPhoto:464:");
            }
            SubCmdMessage subMessage;
            // chatType 0 uses ProcessMessage and any other value uses PmRequest; the reply is
            // handled under command 7 or 49 respectively in registerHandlers.
            if (chatType == 0) {
                subMessage = ProcessMessage.createPhotoWithThumb(cropedPath, cropedPath, title);
            } else {
                subMessage = PmRequest.createPhotoWithThumb(cropedPath, cropedPath, title);
            }
            activity.registerProcessMessage(subMessage);
        } else {
            activity.showToast(activity.getString2(R.string.save_photo_fail));
        }
        return result;
    }

    private void backToChatActivity() {
        TaltevanLog.info("photo_dev", "EditPhotoView:backToChatActivity:474:");
        // Index 0 is the title and index 1 is the subtitle; the holder is reset only after the
        // switch has been requested.
        String[] titleAndSubtitle = activity.getMainApp().getPhotoSelectHolder().getTitleAndSubtitle();
        ActivitySwitcher.switchToChatActivity(activity, titleAndSubtitle[0], titleAndSubtitle[1]);
        chatSession.reset();
    }

    private void backToSafeChatActivity() {
        TaltevanLog.info("photo_dev", "EditPhotoView:backToSafeChatActivity:475:");
        String[] titleAndSubtitle = activity.getMainApp().getPhotoSelectHolder().getTitleAndSubtitle();
        ActivitySwitcher.openSafeChatWithHash(activity, titleAndSubtitle[0], titleAndSubtitle[1]);
        chatSession.reset();
    }

    /**
     * The path is the U_IMG directory plus a hash of the server time in seconds joined with the
     * source file name. Two saves of the same source file within one server second therefore map
     * to the same path.
     */
    private String buildSavePath() {
        return activity.getMainApp().getFileUtils().getDirectory("U_IMG") + DownloadTask3.hash(TimeUtil.getServerSeconds() + FileUtils.getFileName(filePath));
    }

    /**
     * The dialog is created on first use and reused after that; showing it again while visible
     * does nothing. When the timeout passed to show is reached, the callback shows an error toast.
     */
    private void showUploadingDialog(boolean show) {
        if (show) {
            if (uploadingDialog == null) {
                uploadingDialog = new LoadingDialog(activity);
            }
            if (uploadingDialog.isShowing() == false) {
                uploadingDialog.show(activity.getString2(R.string.image_is_uploading_please_wait), 15000, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        activity.showToast(activity.getString2(R.string.something_error_during_image_send));
                        return true;
                    }
                });
            }
        } else {
            // Hiding only acts on a dialog that exists and is visible, so it is harmless before
            // any upload.
            if (uploadingDialog != null && uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it first closes the current mode, which
     * writes that mode's output into currentBitmap, then opens the new mode from currentBitmap,
     * and only then records the new editMode. Example: painting then crop makes the crop view show
     * the painted image.
     */
    private void switchEditMode(int mode) {
        TaltevanLog.info("debugTest", "EditPhotoView,resetEditView, " + mode + " , " + editMode);
        if (editMode != mode) {
            //关闭原有编辑模式
            switch (editMode) {
                case 0: {
                    //绘画
                    paintModified = paintingView.hasEdits();
                    currentBitmap = paintingView.getBitmap();
                    brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                    brushIcon.setImageColor(R.color.white);
                    brushScrollView.setVisibility(View.GONE);
                    paintingView.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    //裁剪
                    cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                    // A non-empty stack means at least one crop was applied in this session; the
                    // stack and originalBitmap are dropped right after, so the flag keeps that
                    // fact.
                    if (editHistory != null && editHistory.size() > 0) {
                        cropModified = true;
                    }
                    currentBitmap = cropView.getmBitmap();
                    editHistory.clear();
                    currentCropRect = null;
                    // The copy exists only while crop mode is open; it is recycled here and taken
                    // again the next time crop mode opens.
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                        originalBitmap = null;
                    }
                    cropIcon.setImageColor(R.color.white);
                    cropLayout.setVisibility(View.GONE);
                    cropMarginLayout.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    // Finishes editing and flattens the stickers into currentBitmap; the layer
                    // itself is replaced the next time text mode opens.
                    stickerLayer.finishEditing();
                    Bitmap bitmap = drawViewToBitmap(stickerLayer);
                    currentBitmap = bitmap;
                    textIcon.setImageColor(R.color.white);
                    addTextRootLayout.setVisibility(View.GONE);
                    addTextLayout.setVisibility(View.GONE);
                    break;
                }
            }
            //开启新的编辑模式
            switch (mode) {
                case 0: {
                    //绘画
                    brushIcon.setImageColor(R.color.blue_btn_selected);
                    brushScrollView.setVisibility(View.VISIBLE);
                    // Making the SurfaceView visible again creates its surface again, and
                    // surfaceChanged then loads the scaled currentBitmap into it.
                    paintingView.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    //裁剪
                    Bitmap bitmap = currentBitmap;
                    cropView.setImageBitmap(bitmap);
                    updateCropEnabled(bitmap);
                    // A separate mutable copy is kept because the crop view's image is replaced on
                    // every crop, while revoke needs the state from when the mode opened.
                    originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    cropIcon.setImageColor(R.color.blue_btn_selected);
                    cropLayout.setVisibility(View.VISIBLE);
                    cropMarginLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    textIcon.setImageColor(R.color.blue_btn_selected);
                    addTextRootLayout.setVisibility(View.VISIBLE);
                    addTextLayout.setVisibility(View.VISIBLE);
                    createStickerLayer();
                    break;
                }
            }
            //更改编辑模式
            editMode = mode;
        }
    }

    /**
     * Builds a new sticker layer over currentBitmap at the bitmap's pixel size and replaces any
     * earlier layer in the container. Stickers from an earlier text session are therefore only
     * present as pixels already drawn into currentBitmap.
     */
    private void createStickerLayer() {
        stickerLayer = new StickerLayerView(activity, currentBitmap);
        //取原图宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
        stickerLayer.setLayoutParams(params);
        addTextLayout.removeAllViews();
        addTextLayout.addView(stickerLayer);
        stickerLayer.setMultiAdd(true);
    }

    /**
     * Maps a brush radio id to a paint color, or to the eraser or mosaic tool; ids not listed
     * leave the brush unchanged.
     */
    private void applyBrushOption(int checkedId) {
        switch (checkedId) {
            case R.id.rb_red:
                paintingView.setColor(activity.getColorCompat(R.color.brush_red));
                break;
            case R.id.rb_orange:
                paintingView.setColor(activity.getColorCompat(R.color.brush_orange));
                break;
            case R.id.rb_yellow:
                paintingView.setColor(activity.getColorCompat(R.color.brush_yellow));
                break;
            case R.id.rb_green:
                paintingView.setColor(activity.getColorCompat(R.color.brush_green));
                break;
            case R.id.rb_blue:
                paintingView.setColor(activity.getColorCompat(R.color.brush_blue));
                break;
            case R.id.rb_purple:
                paintingView.setColor(activity.getColorCompat(R.color.brush_purple));
                break;
            case R.id.rb_black:
                paintingView.setColor(activity.getColorCompat(R.color.black));
                break;
            case R.id.rb_white:
                paintingView.setColor(activity.getColorCompat(R.color.white));
                break;
            case R.id.rb_eraser:
                paintingView.useEraser();
                break;
            case R.id.rb_mosaic:
                paintingView.useMosaic();
                break;
        }
    }

    /**
     * Only changes the stored color, so stickers that already exist keep their color and only
     * later ones use the new one.
     */
    private void applyTextColor(int checkedId) {
        switch (checkedId) {
            case R.id.rb_text_red:
                textColor = activity.getColorCompat(R.color.brush_red);
                break;
            case R.id.rb_text_orange:
                textColor = activity.getColorCompat(R.color.brush_orange);
                break;
            case R.id.rb_text_yellow:
                textColor = activity.getColorCompat(R.color.brush_yellow);
                break;
            case R.id.rb_text_green:
                textColor = activity.getColorCompat(R.color.brush_green);
                break;
            case R.id.rb_text_blue:
                textColor = activity.getColorCompat(R.color.brush_blue);
                break;
            case R.id.rb_text_purple:
                textColor = activity.getColorCompat(R.color.brush_purple);
                break;
            case R.id.rb_text_black:
                textColor = activity.getColorCompat(R.color.black);
                break;
            case R.id.rb_text_white:
                textColor = activity.getColorCompat(R.color.white);
                break;
        }
    }

    /**
     * Asks for text through an input dialog with a length filter built from 20 and adds it to the
     * current sticker layer as a sticker in textColor.
     */
    private void showAddTextDialog() {
        new Dialog.DialogBuilder(activity).setStyle(2)
                .setInput(R.string.please_input, DensityUtils.createLengthFilters(20), null)
                .setPositiveListener(new Dialog.ButtonClickListener() {

                    @Override
                    public boolean onClick(Dialog dialog) {
                        String text = dialog.getInputText();
                        // Input that is null, empty or only whitespace is refused with a toast,
                        // and false is returned instead of adding a sticker.
                        if (text != null) {
                            text = text.trim();
                        }
                        if (text == null || text.length() == 0) {
                            activity.showToast(activity.getString2(R.string.please_input));
                            return false;
                        }
                        // A null sticker from the factory is skipped; the dialog still returns
                        // true.
                        TextSticker textSticker = stickerFactory.createTextSticker(text, stickerLayer, 5, 150, 100);
                        if (textSticker != null) {
                            textSticker.setColor(textColor);
                            textSticker.refresh();
                            stickerLayer.addSticker(textSticker);
                        }
                        return true;
                    }
                })
                .setNegativeListener(new Dialog.ButtonClickListener() {

                    @Override
                    public boolean onClick(Dialog dialog) {
                        return true;
                    }
                }).show();
    }

    /**
     * Asks before leaving when any edit would be lost: strokes in the open painting view, a closed
     * painting session, crops in the open crop session, a closed crop session, or stickers on the
     * layer. Otherwise it leaves at once.
     */
    public void confirmExit() {
        if ((paintingView != null && paintingView.hasEdits())
                || paintModified
                || (editHistory != null && editHistory.size() > 0)
                || cropModified
                || (stickerLayer != null && stickerLayer.hasStickers())) {
            new Dialog.DialogBuilder(activity).setStyle(2)
                    .setMessage(R.string.sure_to_exit_without_save)
                    .setPositiveListener(new Dialog.ButtonClickListener() {

                        @Override
                        public boolean onClick(Dialog dialog) {
                            activity.backWithRelease();
                            return true;
                        }

                    })
                    .setNegativeListener(new Dialog.ButtonClickListener() {

                        @Override
                        public boolean onClick(Dialog dialog) {
                            return true;
                        }
                    }).show();
        } else {
            activity.backWithRelease();
        }
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view must have
     * a width and height above zero, because Bitmap.createBitmap throws IllegalArgumentException
     * for a zero size.
     */
    private Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void registerHandlers() {
        // Handles replies to ProcessMessage uploads, which are the chatType 0 path.
        registerHandler(7, new MessageHandlers.MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage subMsg = ProcessMessage.fromBundle(msg.getData());
                int subCMD = subMsg.getSubCMD();
                switch (subCMD) {
                    case 35: {
                        // A successful reply counts only while the uploading dialog is visible, so
                        // replies that come after the dialog has closed do not navigate. Result
                        // codes other than 0 are ignored, and the dialog's timeout shows the error
                        // toast.
                        if (subMsg.getResultCode() == 0) {
                            //上传成功
                            if (uploadingDialog != null && uploadingDialog.isShowing()) {
                                showUploadingDialog(false);
                                backToChatActivity();
                            }
                        }
                        break;
                    }
                }
            }
        });
        // Handles replies to PmRequest uploads and returns to the safe chat; the same rules as for
        // command 7 apply.
        registerHandler(49, new MessageHandlers.MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                PmRequest subMsg = PmRequest.fromBundle(msg.getData());
                int subCMD = subMsg.getSubCMD();
                switch (subCMD) {
                    case 35: {
                        if (subMsg.getResultCode() == 0) {
                            //上传成功
                            if (uploadingDialog != null && uploadingDialog.isShowing()) {
                                showUploadingDialog(false);
                                backToSafeChatActivity();
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Runs whenever the surface size changes. It scales currentBitmap to fit the free screen area
     * and resizes the painting view to the scaled size before handing it the bitmap, so the
     * surface and the image match. A null bitmap leaves the view as it was.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ViewGroup.LayoutParams layoutParams = paintingView.getLayoutParams();
        Bitmap bitmap = scaleBitmapForScreen(currentBitmap);
        if (bitmap != null) {
            layoutParams.height = bitmap.getHeight();
            layoutParams.width = bitmap.getWidth();
            //為了同加圖片時，同步圖片大小
            paintingView.setLayoutParams(layoutParams);
            paintingView.setBitmap(bitmap);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 根据最新的屏幕大小，进行图片压缩
     *
     * @param bitmap image
     * @return imageBitmap
     */
    private Bitmap scaleBitmapForScreen(Bitmap bitmap) {
        if (null == bitmap) {
            TaltevanLog.info("EditPhotoView scaleBitmapForScreen m_fileFullPath = " + filePath);
            return null;
        }
        // The free height is the screen height minus the toolbar, the two editor root layouts and
        // the status bar.
        int newwidth = ScreenInfo.getScreenWidth();
        int newheight = ScreenInfo.getScreenHeight();
        // 从屏幕大小计算出新的位图大小
        float ratioWidth = ((float) newwidth) / bitmap.getWidth();
        float ratioHeight = ((float) (newheight - activity.getToolbar().getHeight() - cropPhotoRootLayout.getHeight() - editPhotoRootLayout.getHeight() - ClipWindowUtils.getStatusBarHeight(activity))) / bitmap.getHeight();
        // Example: a screen 1080 wide with 1500 free, and a 2000x3000 bitmap, give ratioWidth 0.54
        // and ratioHeight 0.5. The smaller value, 0.5, keeps both sides inside the free area. An
        // image smaller than the area gives a ratio above 1.
        float ratio = Math.min(ratioWidth, ratioHeight);// 选择最小的压缩比例，防止高度压缩超过范围
        return BitmapUtils.scaleBitmap(bitmap, ratio);
    }

    /**
     * Releases the helper views, recycles both bitmaps only if they are not already recycled,
     * releases the dialog and drops all references held by this view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        chatSession = null;
        if (stickerFactory != null) {
            stickerFactory.release();
        }
        stickerFactory = null;
        if (paintingView != null) {
            paintingView.destroyDrawingCache();
            paintingView.release();
        }
        paintingView = null;
        if (cropView != null) {
            cropView.b();
        }
        cropView = null;
        if (stickerLayer != null) {
            stickerLayer.release();
        }
        stickerLayer = null;
        cropMarginLayout = null;
        brushScrollView = null;
        brushRadioGroup = null;
        brushFootLayout = null;
        brushIcon = null;
        brushRevokeIcon = null;
        cropLayout = null;
        cropFootLayout = null;
        cropIcon = null;
        cropRevokeIcon = null;
        rotateLeftIcon = null;
        rotateRightIcon = null;
        addTextRootLayout = null;
        textRadioGroup = null;
        addTextLayout = null;
        textFootLayout = null;
        textIcon = null;
        cropButton = null;
        sendButton = null;
        addTextButton = null;
        transmitButton = null;
        cropPhotoRootLayout = null;
        editPhotoRootLayout = null;
        editHistory = null;
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        if (uploadingDialog != null) {
            uploadingDialog.release();
        }
        uploadingDialog = null;
        filePath = null;
    }

}
