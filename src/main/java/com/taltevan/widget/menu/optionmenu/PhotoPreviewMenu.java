/*
 * Shows the option menu for a previewed image and carries out the picked action. initMenu chooses
 * items from disType, fileKey, chatKey and menuType. The constructor then builds the dialog from
 * them, and each click reaches onButtonClick with the item's key. The actions forward the image,
 * save a copy to the public image folder, open the chat's image gallery, select all images, or
 * pass a QR result back. showQrCodeItem can add one more item after the dialog is up, storing the
 * result and callback that this item uses.
 */
package com.taltevan.widget.menu.optionmenu;

import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.view.ChatImageView;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPreviewMenu extends BaseOptionMenu
{
    /**
     * disType 6 limits the menu to saving. Values 1 and 2 allow forwarding even without a file
     * key.
     */
    private int disType = -1;
    /**
     * Only menuType 2 adds the multiple-choice item.
     */
    private int menuType = 0;
    private String url = "";
    private String filePath = "";
    private String chatKey = "";
    private String fileKey = "";
    /**
     * Stays "" until showQrCodeItem stores a result. The QR item passes it unchanged to the
     * callback.
     */
    private String qrResult = "";
    private QrCodeCallback callback;
    private PhotoPreviewMenu(BaseActivity activity, int menuType, String chatKey, String fileKey, String url, String filePath, int disType)
    {
        super(activity);
        this.menuType = menuType;
        this.chatKey = chatKey;
        this.fileKey = fileKey;
        this.url = url; // pic url
        this.filePath = filePath;
        this.disType = disType;
        TaltevanLog.wtf("debugTest", "YGD PhotoPreviewMenu(PhotoPreviewMenu) : disType="+disType);
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener()
                {
                    @Override
                    public void onItemClick(int buttonId)
                    {
                        onButtonClick(buttonId);
                    }
                })
                .show();
    }
    public static PhotoPreviewMenu create(BaseActivity activity, int menuType,String chatKey,
                                          String fileKey,String url,String filePath,int disType)
    {
        PhotoPreviewMenu menu = new PhotoPreviewMenu(activity, menuType,
                chatKey,fileKey,url,filePath, disType);
        TaltevanLog.debug("PhotoPreviewMenu, showPhysicalMenu, hk= " +chatKey + ", fp=" + fileKey);
        return menu;
    }
    @Override
    protected void onButtonClick(int buttonId){
        switch (buttonId){
            case 0:
            {
                // 转发
                ArrayList<String> thumbList = new ArrayList<>();
                // An empty url, or one that hasScheme(url, 3) accepts, is treated as not yet
                // uploaded, so forwarding stops with a toast.
                if (TextUtils.isEmpty(url) || FileIntentUtil.hasScheme(url, 3))
                {
                    activity.showToast(activity.getString2(
                            R.string.operate_fail_please_try_after_uploading_image_successfully));
                    break;
                }
                // Without a file key the image is forwarded by its url alone. With one, it is
                // forwarded as a message id, with the url as its thumbnail.
                if(TextUtils.isEmpty(fileKey)){
                    thumbList.add(url);
                    CCTransmit image = TransponderMsgItem.getImageTransmit(chatKey, thumbList);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, image));

                }else{
                    ArrayList<String> items = null;
                    items = new ArrayList<String>();
                    items.add(fileKey);
                    thumbList.add(url);
                    CCTransmit cc = TransponderMsgItem.getMsgTransmit(chatKey, items, thumbList, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, cc));
                    TaltevanLog.debug("PhotoPreviewMenu, 转发测试 , url= " + url );
                }
            }
            break;
            case 1:
                if(new File(filePath).exists()) {
                    ActivitySwitcher.openEditPhotoDefault(activity, filePath, 1);
                }else{
                    activity.showToast(activity.getString2(R.string.photo_path_not_exist));
                    TaltevanLog.info("WEX ImagePreviewMenu Edit Image Error,image path = "+ filePath);
                }

                break;
            case 2:
                if (TextUtils.isEmpty(url) || FileIntentUtil.hasScheme(url, 3))
                {
                    activity.showToast(activity.getString2(
                            R.string.operate_fail_please_try_after_uploading_image_successfully));
                    break;
                }
                if(activity.getMainApp().isGuestMode())
                {
                        break;
                }

                MemorandumPM memorandumPM = MemorandumPM.create(8);
                memorandumPM.setAddPhotoUrl(url);
                activity.registerProcessMessage(memorandumPM);
                break;
            case 3:
            {
                // A null path does nothing and shows no toast.
                if (filePath != null)
                {
                    String savePath = activity.getMainApp().getFileUtils().getDirectory("U_IMAGE");
                    File uImageFile = new File(filePath);
                    if (uImageFile.exists())
                    {

                        // The new name is "p" plus the text after the last "/", with .gif or .jpg
                        // chosen from the file's content. Example: "/x/y/abc" becomes "pabc.jpg",
                        // appended to the directory with no separator added here. A path without
                        // "/" keeps the whole path, because lastIndexOf returns -1.
                        String substring = "p" + filePath.substring(filePath.lastIndexOf("/") + 1);
                        savePath += FileUtils.isGif(uImageFile) ? substring + ".gif" : substring + ".jpg";
                        boolean success = FileUtils.copyFile(filePath, savePath);
                        if (success)
                        {
                            StatsReporter.report(10207, 0);
                            File newFile = new File(savePath);
                            // Telling the media scanner lets the gallery list the copy. The break
                            // then skips the failure checks below.
                            FileIntentUtil.notifyMediaScanner(activity,newFile);
                            activity.showToast(activity.getResources().getString(R.string.copy_success));
                            break;
                        }
                        // 复制失败时区分空间不足与其他原因
                        try (FileInputStream inputStream = new FileInputStream(uImageFile))
                        {
                            // available() on a file stream gives the bytes left to read, used here
                            // as the file size. A file larger than the free space gets the
                            // lack-of-space message; any other failure gets the unknown-failure
                            // message.
                            int fileSize = inputStream.available();
                            if (fileSize > activity.getMainApp().getFileUtils().getAvailableSpace())
                            {
                                activity.showToast(activity.getResources().getString(R.string.save_fail_lack));
                                break;
                            }
                            activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                        } catch (IOException e)
                        {
                            activity.showToast(activity.getResources().getString(R.string.save_fail_unknown));
                        }

                    } else {
                        activity.showToast(activity.getResources().getString(R.string.file_is_inexist));
                        TaltevanLog.error("WEX " +activity.getString2(R.string.file_is_inexist));
                    }
                }
                break;
            }
            case 4:
            {
                ActivitySwitcher.openChatImageWithStat(activity, chatKey);

                break;
            }
            // Item 5 is added only when menuType is 2, and this case then takes the base view to
            // be a ChatImageView.
            case 5:
            {
                ((ChatImageView)activity.getBaseView()).toggleSelectAll();
                break;
            }
            case 6: {
                // A click before showQrCodeItem has stored a callback does nothing.
                if(callback != null){
                    callback.onResult(qrResult);
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    protected void initMenu(){
        // For disType 6 the menu holds only the save item.
        if(disType == 6){
            menuItems.put(3, activity.getString2(R.string.save_to_phone));
        }else{
            // Forwarding is offered when there is a file key or when disType is 1 or 2.
            if(!TextUtils.isEmpty(fileKey)||disType == 1||disType == 2)
                menuItems.put(0, activity.getString2(R.string.transmit));
            menuItems.put(3, activity.getString2(R.string.save_to_phone));
            if(!TextUtils.isEmpty(chatKey))
                menuItems.put(4, activity.getString2(R.string.preview_chat_images));
            if(menuType == 2)
                menuItems.put(5, activity.getString2(R.string.multiple_choose));
        }
    }

    public void showQrCodeItem(String filePath, String qrResult, QrCodeCallback callback){
        // All three conditions must hold: the dialog is still showing, the file is the one the
        // menu was opened for, and there is no QR item yet. So a late or repeated result neither
        // revives a closed menu nor adds a second item. refresh redraws the items.
        if(dialog.isShowing() &&  this.filePath.equals(filePath) && !menuItems.containsKey(6)){
            this.qrResult = qrResult;
            this.callback = callback;
            menuItems.put(6, activity.getString2(R.string.check_image_qr_code));
            dialog.refresh();
        }
    }

    public interface QrCodeCallback{
        public void onResult(String result);
    }
}
