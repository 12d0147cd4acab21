/*
 * Shows one file in a detail screen: either a web disk file from the app's file data source
 * (fileType 1) or a chat attachment (fileType 2). Taps on its action buttons become data source
 * calls or attachment messages registered with the activity. A WebFileDetailHolder, created in
 * setActivity, supplies the file data and calls back into refreshView when it changes. The content
 * area holds one child view at a time, a default view or a preview. That child is chosen on the
 * first onShow and switched to a preview later once the file becomes previewable.
 */
package com.taltevan.view.webdisk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.webdisk.FileActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.FileUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.objmgr.channel.FileDataSource.FileInfo;
import com.taltevan.objmgr.channel.WebFileDetailHolder;
import com.taltevan.processPM.AttachmentMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderWebFileItem;
import com.taltevan.widget.WebAttachButtons;
import com.taltevan.widget.menu.optionmenu.ShareLinkMenu;

import im.taltevan.R;

import java.io.File;

@ViewLayoutId(R.layout.webfile_view)
public class FileView extends FileViewBase
{
    private FileActivity activity = null;

    /**
     * Makes loadInitialState run only on the first onShow; later shows keep the chosen child view.
     */
    private boolean firstShowDone = false;
    /**
     * The child currently inside contentContainer; canShowPreview and canPreviewAttachment check
     * it so they don't rebuild a preview that is already shown.
     */
    private FileViewBase currentView = null;

    private WebAttachButtons actionPanel = null;

    private RelativeLayout contentContainer = null;

    /**
     * fileType must be set before setActivity, because initDataCallbacks and later
     * bindWebFileClicks branch on it.
     */
    public static FileView create(BaseActivity activity, int fileType)
    {
        FileView view = new FileView();
        view.setFileType(fileType);
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity)
    {
        super.setActivity(activity);
        this.activity = (FileActivity) activity;
        // A new holder is made on every setActivity call; its callbacks are set before its message
        // handlers are registered with the activity.
        this.fileHolder = new WebFileDetailHolder();
        initDataCallbacks();
        this.fileHolder.registerMessageHandlers(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        // The action buttons are built over rootView; bindWebFileClicks then attaches the listener
        // that matches fileType, and other fileType values get none.
        actionPanel = new WebAttachButtons(rootView, activity);
        bindWebFileClicks();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                activity.backWithRelease();
                break;

            default:
        }

        return true;
    }

    public WebFileDetailHolder getDataSource()
    {
        return this.fileHolder;
    }

    private void bindWebFileClicks()
    {
        switch (fileType)
        {
            case 1:
                bindWebFileListener();
                break;

            case 2:
                bindAttachmentListener();
                break;
        }
    }

    private void initDataCallbacks()
    {
        switch (fileType)
        {
            case 1:
                // Web disk files read from the app's shared FileDataSource; a change in file info
                // redraws the view, and a deletion closes the screen.
                fileHolder.setDataSource(activity.getMainApp().getFileDataSource());

                fileHolder.setListener(new WebFileDetailHolder.OnFileActionListener()
                {
                    @Override
                    public void onFileInfoChanged()
                    {
                        FileView.this.refreshView();
                    }

                    @Override
                    public void onFileDeleted()
                    {
                        activity.backWithRelease();
                    }
                });
                break;

            case 2:
                // Attachments only get a refresh callback, which redraws the view once their data
                // has loaded.
                fileHolder.setRefreshListener(new WebFileDetailHolder.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        //数据源加载后，刷新状态
                        FileView.this.refreshView();
                    }
                });
                break;
        }
    }

    private void bindWebFileListener()
    {
        // 处理网盘文件的操作按钮
        actionPanel.setOnButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();

                FileInfo fileInfo = fileHolder.getCurrentItem();
                int keyID = fileHolder.getFileId();

                // Buttons carry their action code as an Integer tag. A missing or non-Integer tag,
                // no current item, or file id -1 is logged and ignored.
                if (tag == null || !(tag instanceof Integer) || fileInfo == null || keyID == -1)
                {
                    TaltevanLog.debug("FileView, Webfile Item Click Error  WebFileFGData= " + fileInfo + " keyID=" + keyID);
                    return;
                }

                int action = (int) tag;
                FileDataSource dataSource = activity.getMainApp().getFileDataSource();

                TaltevanLog.debug("FileView, item Click = " + action + " fileType=" + fileType);

                switch (action)
                {
                    case 0:
                    case 3: // 下载
                        // The toast is shown only while the preview view is up; the download
                        // starts either way.
                        if (currentView instanceof FilePreviewWebView)
                        {
                            activity.showToast("正在下载文件\"" + fileInfo.getName() + "\"");
                        }
                        dataSource.download(activity, keyID);
                        break;

                    case 2: // 上传
                        dataSource.resumeSending(activity, keyID);
                        break;

                    case 4:
                        // File state 0 calls deleteFile; any other state calls deleteLocalCopy
                        // instead.
                        if (fileInfo.getFileState() == 0)
                        {
                            dataSource.deleteFile(activity, keyID);
                            break;
                        }
                        dataSource.deleteLocalCopy(activity, keyID);
                        break;

                    case 7: // 重新传
                        dataSource.renewVersion(activity, keyID);
                        break;

                    case 9:
                        dataSource.addNewVersion(activity, keyID);
                        break;

                    case 10: // 停止上传
                        dataSource.stopSending(activity, keyID);
                        break;

                    // Codes 9 and 12 both call addNewVersion.
                    case 12:
                        dataSource.addNewVersion(activity, keyID);
                        break;

                    case 16: // 文件转发
                        ActivitySwitcher.openSelectMember(activity, new TransponderWebFileItem(keyID));
                        break;

                    case 17:
                        dataSource.cancelCollect(activity, keyID);
                        break;

                    case 18:
                        dataSource.collect(activity, keyID);
                        break;

                    case 25://生成外链
                        ShareLinkMenu.show(activity, keyID);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void bindAttachmentListener() {
        // 处理附件的操作按钮
        actionPanel.setOnButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();
                WebAttachment webAttachment = fileHolder.getAttachment();
                WebDataHolder dataHolder = fileHolder.getDataHolder();

                if (tag == null || !(tag instanceof Integer) || webAttachment == null)
                {
                    return;
                }

                // Unlike the web file handler, no file id is checked here; codes 2 and 20 take the
                // id from the attachment itself.
                int action = (int) tag;

                TaltevanLog.debug("FileView, item Click = " + action + " fileType=" + fileType);

                switch (action)
                {
                    case 0:
                        // 转发附件
                        AttachmentMessage attachMsg = AttachmentMessage.createForward(dataHolder);
                        // Forwarding builds its message from the whole data holder rather than
                        // from the file id.
                        activity.registerProcessMessage(attachMsg);
                        break;
                    case 2:
                        // A kind 3 message carries only the attachment's file id.
                        AttachmentMessage attachmentMessage = AttachmentMessage.create(3);
                        attachmentMessage.setFileId(webAttachment.getFileID());

                        activity.registerProcessMessage(attachmentMessage);
                        break;
                    case 20:
                        String filePath = webAttachment.getFilePath();
                        // Opens the file only when a non-empty path exists on disk. Otherwise a
                        // toast is shown and a kind 5 message with the file id is registered, the
                        // same kind loadInitialState sends to refresh one attachment's state.
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
                        {
                            FileIntentUtil.openFile(activity, filePath);
                        }
                        else
                        {
                            activity.showToast(activity.getString2(R.string.file_is_inexist));
                            AttachmentMessage stateMsg = AttachmentMessage.create(5);
                            stateMsg.setFileId(webAttachment.getFileID());
                            activity.registerProcessMessage(stateMsg);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadInitialState() {
        switch (fileType)
        {
            case 1:
                // With a current item, picks a preview or the default view, then refreshView
                // redraws the buttons and content. refreshWebFileState does not rebuild a preview
                // just made, because canShowPreview rejects a preview that is already shown.
                // refreshSaveState runs even when there is no current item, using the holder's
                // file id.
                FileInfo fileInfo = fileHolder.getCurrentItem();
                FileDataSource dataSource = activity.getMainApp().getFileDataSource();
                int fileID = fileHolder.getFileId();

                if (fileInfo != null)
                {
                    TaltevanLog.info("abc FileView(onShow) Webfile : webFileState=" + fileInfo.getStatus() + "  keyID=" + fileID + "  saveState=" + fileInfo.getSaveState() + " nsID=" + fileInfo.getNsId());

                    // 1.如果支持预览的 直接预览
                    if (canShowPreview(fileInfo))
                    {
                        showPreview();
                    }
                    else
                    {
                        showDefaultView();
                    }
                    // 2. 刷新预览内容和菜单
                    refreshView();
                }
                else
                {
                    showDefaultView();
                }
                // 3.刷新网盘文件状态
                dataSource.refreshSaveState(activity, fileID, true);
                break;

            case 2:
                // The state message is sent only for a non-empty attachment id, and the choice of
                // view below does not wait for any reply.
                String attachID = fileHolder.getAttachId();
                TaltevanLog.debug("abc FileView(onShow) Attach fileID=" + attachID + ", " + fileHolder.getDataHolder());

                // 仅更新当前这一个附件的状态
                if (!TextUtils.isEmpty(attachID))
                {
                    AttachmentMessage stateMsg = AttachmentMessage.create(5);
                    stateMsg.setFileId(attachID);
                    stateMsg.setDataHolder(fileHolder.getDataHolder());
                    activity.registerProcessMessage(stateMsg);
                }

                if (canPreviewAttachment(fileHolder.getDataHolder()))
                {
                    showPreview();
                } else
                {
                    showDefaultView();
                }
                break;
        }
    }

    private void refreshWebFileState()
    {
        FileInfo fileInfo = fileHolder.getCurrentItem();
        // Switches to a preview as soon as a refresh finds the file previewable; the action panel
        // is updated even when the item is null.
        if (fileInfo != null && canShowPreview(fileInfo)) { // 可预览的
            showPreview();
        }
        actionPanel.updateWebFile(fileInfo);
    }

    private void refreshAttachmentState() {
        WebAttachment attachment = fileHolder.getAttachment();
        actionPanel.updateAttachment(attachment);
    }

    private void showDefaultView()
    {
        // Replaces any child with a new default view that keeps a back-reference to this view;
        // unlike showPreview, onShow is not called on it.
        FileDefaultView defaultView = FileDefaultView.create(activity, fileHolder);
        currentView = defaultView;
        defaultView.setFileView(this);
        contentContainer.removeAllViews();
        contentContainer.addView(defaultView.getView());
    }

    public void showPreview()
    {
        // Builds a new preview each time, removes the old child, then shows the new one.
        currentView = FilePreviewWebView.create(activity, fileHolder);
        contentContainer.removeAllViews();
        contentContainer.addView(currentView.getView());
        currentView.onShow();
    }

    @Override
    public void onShow()
    {
        super.onShow();

        if (!firstShowDone)
        {
            TaltevanLog.info("abc FileView(onFirstShow) :  fileType=" + fileType);
            loadInitialState();
            firstShowDone = true;
        }
    }

    // 判断网盘文件是否可以直接预览
    private boolean canShowPreview(FileInfo fileInfo)
    {
        // All of these must hold: file state 2, status not 5, save state not 3, no preview up yet,
        // and either the history user's type is 3 or the file is an image.
        return fileInfo.getFileState() == 2
                && fileInfo.getStatus() != 5
                && fileInfo.getSaveState() != 3
                && !(currentView instanceof FilePreviewWebView) // 还没有显示预览页面
                && (activity.getMainApp().getHistoryUser().getType() == 3 || fileInfo.isImage());
    }

    /**
     * 判断附件是否可以预览
     */
    private boolean canPreviewAttachment(WebDataHolder fileDataHolder)
    {
        // Attachments need user type 3 and a file name that FileDefaultView.isPreviewable accepts;
        // images get no exception here.
        return !(currentView instanceof FilePreviewWebView) && activity.getMainApp().getHistoryUser().getType() == 3 && FileDefaultView.isPreviewable(fileDataHolder.m_fileName);
    }

    @Override
    public void refreshView()
    {
        // The type-specific step runs first because, for web files, it may swap currentView to a
        // preview; the delegated refresh then reaches the new child.
        switch (fileType) {
            case 1:
                refreshWebFileState();
                break;

            case 2:
                refreshAttachmentState();
                break;
        }

        if (currentView != null) {
            currentView.refreshView();
        }
    }

    @Override
    public void release()
    {
        // Releases the holder before dropping the reference to it, then releases the child view
        // and clears the remaining references.
        super.release();
        this.fileHolder.release();
        this.activity = null;
        this.fileHolder = null;
        if (currentView != null)
        {
            currentView.release();
        }

        currentView = null;
        contentContainer = null;
    }
}
