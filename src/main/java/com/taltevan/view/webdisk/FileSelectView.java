/*
 * Lets the user browse a local directory tree below a root path and pick files, then send them to
 * the current chat, forward them to chosen members, or hand them to the app's file data source,
 * depending on an integer mode. Click listeners on the list, buttons and path bar call navigateTo,
 * navigateUp or navigateToStackLevel. These change currentPath, reload the FileSelectHolder
 * through loadFiles and then call refreshUi. refreshUi redraws the title, buttons, info bar and
 * path bar from the mode and the selection, and records currentPath in pathStack. The view should
 * come from create, and setRootPath must run before setCurrentPath, because an empty current path
 * falls back to the root.
 */
package com.taltevan.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.webdisk.FileSelectActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.FileSelectHolder;
import com.taltevan.objmgr.channel.FileSelectHolder.FileItem;
import com.taltevan.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.taltevan.task.SelectedFileSizeTask;
import com.taltevan.view.BaseView;
import com.taltevan.widget.NavigationBar;
import com.taltevan.widget.menu.BaseButtonsMenu;
import com.taltevan.widget.menu.WangpanMenu;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class FileSelectView extends BaseView
{
    /**
     * Same activity the base class holds, cast once in setActivity; passing an activity of another
     * type there fails the cast.
     */
    private FileSelectActivity activity = null;
    /**
     * Holds the current directory's listing and the selection; the adapter and every click handler
     * read items from its display list by position.
     */
    private FileSelectHolder fileData = null;
    private com.taltevan.adapter.webdisk.FileSelectAdapter fileAdapter = null;
    private ListView fileListView = null;
    private TextView fileCountView = null;
    private TextView fileSizeView = null;
    private RelativeLayout infoBar = null;
    private TextView uploadDirView = null;
    private RelativeLayout selectedCountHint = null;
    private RelativeLayout selectedSizeHint = null;

    /**
     * 0 sends the selection to the current chat, 1 browses and opens files with a long-press menu,
     * 2 selects files to forward, and 3 selects files for the upload button; the adapter receives
     * the same value through setMode.
     */
    private int mode = 0;
    /**
     * Value 2 switches the path display to a single text label relative to the app's file root and
     * lets directories get the long-press menu; the value is also passed to the holder as its sort
     * mode.
     */
    private int sourceType = 0;

    private String rootName = null;// 顶级目录的名称
    private String rootPath = null;
    /**
     * navigateTo makes this end with a separator, and navigateUp relies on that trailing slash
     * when it cuts back one directory.
     */
    private String currentPath = null;

    private Button sendButton = null;
    private Button transmitButton = null;
    private PathBar pathBar = null;
    private RelativeLayout emptyView = null;

    // 目录导航栈
    private IndexedMap<String, String> pathStack = null; // key=全路径, value=显示名称
    /**
     * Keyed by full directory path; filled when leaving a directory through navigateTo and read
     * only by navigateUp, so only upward moves restore a position.
     */
    private IndexedMap<String, ScrollState> scrollPositions = null; // 保存每个目录的滚动位置

    // 滚动状态类
    class ScrollState
    {
        /**
         * Index of the first visible list row and the pixel offset of that row's top, in the form
         * setSelectionFromTop takes back.
         */
        int firstVisiblePosition = 0;
        int topOffset = 0;

        ScrollState(int firstVisiblePosition, int topOffset)
        {
            this.firstVisiblePosition = firstVisiblePosition;
            this.topOffset = topOffset;
        }
    }

    {
        // The instance initializer runs before any constructor body, so the holder and its adapter
        // already exist when setActivity binds them.
        setLayoutId(R.layout.upload_file_select_page);
        fileData = new FileSelectHolder();
        fileAdapter = new com.taltevan.adapter.webdisk.FileSelectAdapter(fileData);
    }

    /**
     * The intended factory: setActivity creates the scroll map and initPathStack creates the path
     * stack; navigation and refreshUi both need these maps.
     */
    public static FileSelectView create(BaseActivity activity)
    {
        FileSelectView view = new FileSelectView();
        view.setActivity(activity);
        view.initPathStack();
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity)
    {
        super.setActivity(activity);
        this.activity = (FileSelectActivity) activity;
        // The adapter gets both the activity and this view, and the holder is linked back to the
        // adapter that renders it.
        fileAdapter.bind(this.activity, this);
        fileData.setAdapter(fileAdapter);
        scrollPositions = new IndexedMap<String, ScrollState>();
    }

    private void initPathStack()
    {
        pathStack = new IndexedMap<String, String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // PathBar looks up its widgets in rootView, so it is built after the base call and before
        // bindListeners attaches its navigation listener.
        pathBar = new PathBar();
        fileListView = (ListView) rootView.findViewById(R.id.listview_files);
        fileListView.setAdapter(fileAdapter);
        fileCountView = (TextView) rootView.findViewById(R.id.file_count);
        fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
        infoBar = (RelativeLayout) rootView.findViewById(R.id.relativelayout_infobar);
        uploadDirView = (TextView) rootView.findViewById(R.id.tv_upload_dir);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        transmitButton = (Button) rootView.findViewById(R.id.transmit_file);
        selectedCountHint = (RelativeLayout) rootView.findViewById(R.id.rl_hint_selected_count);
        selectedSizeHint = (RelativeLayout) rootView.findViewById(R.id.rl_hint_selected_filesize);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
        ImageView emptyIv = (ImageView) rootView.findViewById(R.id.noDataIv);
        emptyIv.setImageResource(R.drawable.hint_no_file);
        TextView emptyTv = (TextView) rootView.findViewById(R.id.noDataTextTv);
        emptyTv.setText(R.string.no_file_downloaded);
        bindListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // When navigateUp cannot move (no paths set, already at the root, or an empty
                // stack), the screen is left instead.
                if (!navigateUp())
                    activity.backWithRelease();
                break;

            case R.id.item_first:
                // Toggles between browsing (1) and forward selection (2); from any other mode,
                // including 0 and 3, this item leads to mode 1 with the selection cleared.
                if (mode == 1)
                {
                    setMode(2);
                    refreshUi();
                }
                else
                {
                    setMode(1);
                    //进入选择模式后，如果已选中了文件，需要清空所有选中状态
                    fileData.clearSelection();
                    refreshUi();
                }

                break;
            case R.id.item_second:
                // In mode 3 the second item calls openWebBroswerDefault; in every other mode it
                // switches to the chat named by the app's chat manager.
                if (mode == 3)
                {
                    ActivitySwitcher.openWebBroswerDefault(activity);
                }
                else
                {
                    ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgManager();
                    ActivitySwitcher.switchToChatActivity(activity, chatMsgManager.getHashKey(), chatMsgManager.getChatName());
                }
                break;

            default:
        }

        // Always reports the item as handled, including ids that are not listed.
        return true;
    }

    private void bindListeners()
    {
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mode 3 hands the selected paths to the app's file data source and then calls
                // openWebBroswerDefault; every other mode sends the selection through the holder
                // and switches to the current chat.
                switch (mode)
                {
                    case 3:
                        ArrayList<String> selectedFilePaths = fileData.getSelectedPaths();
                        activity.getMainApp().getFileDataSource().addFiles(activity, selectedFilePaths);
                        ActivitySwitcher.openWebBroswerDefault(activity);
                        break;

                    default:
                        fileData.sendSelectedFiles(activity);
                        ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgManager();
                        ActivitySwitcher.switchToChatActivity(activity, chatMsgManager.getHashKey(), chatMsgManager.getChatName());
                        break;
                }
            }
        });

        transmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only mode 2 reacts. After member selection opens with the selected paths, the
                // view drops back to mode 1 with the selection cleared, so coming back shows no
                // stale selection.
                if (mode == 2)//生成转发对象
                {
                    String[] attachmentPaths = fileData.getSelectedPaths().toArray(new String[0]);
                    ActivitySwitcher.openSelectMember(activity, new TransponderLocalFileItem(attachmentPaths));
                    setMode(1);
                    //进入选择模式后，如果已选中了文件，需要清空所有选中状态
                    fileData.clearSelection();
                    refreshUi();
                }
            }
        });

        pathBar.setNavigationListener(new NavigationBar.OnNavigationBarClickListener()
        {
            @Override
            public void onNavigationBarClick(int index, String name)
            {
                // The index is the position in the path bar's list, which is built in pathStack
                // order.
                navigateToStackLevel(index);
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the holder's display list, the same list the adapter shows.
                FileItem item = fileData.getDisplayList().valueAt(position);
                if (item != null)
                {
                    TaltevanLog.trace("测试", "FileSelectView, onItemClick, ");
                    if (item.isDirectory())
                    { // 是目录 - 进入
                        navigateTo(item.getPath());
                    }
                    else
                    { // 是文件
                        // 1.限制每次选择的文件数量与文件大小
                        if (!item.isSelected() && mode == 3)
                        {
                            // These limits apply only when selecting a file in mode 3; deselecting
                            // is never blocked. The caps come from the app's common data and apply
                            // on top of the fixed cap of 30 in toggleItemSelection.
                            if (fileData.getSelectedCount() >= activity.getMainApp().getCommonData().getMaxCount())
                            {
                                activity.showToast(activity.getString2(R.string.file_count_over_limit));
                                return;
                            }

                            // The raw item size is compared with the configured maximum, so a file
                            // exactly at the limit is accepted.
                            if (item.getSize() > activity.getMainApp().getCommonData().getMaxFileSize())
                            {
                                activity.showToast(activity.getString2(R.string.file_size_over_limit));
                                return;
                            }
                        }

                        // 2.根据模式而调整行为
                        if (mode == 0 || mode == 2 || mode == 3)
                        {
                            // Modes 0, 2 and 3 toggle selection. Mode 1 opens the file: media
                            // files by path preview, anything else in the local file screen with
                            // source type, root path, root name and current path passed along.
                            toggleItemSelection(item);
                        }
                        else
                        {
                            if (item.isMedia())
                            { // 如果是图片。
                                ActivitySwitcher.openWebFilePreviewByPath(activity, item.getPath());
                            }
                            else
                                ActivitySwitcher.openWebFileLocal(activity, item.getPath(), sourceType, rootPath, rootName, currentPath);
                        }
                    }
                }
            }
        });

        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                final FileItem item = fileData.getDisplayList().valueAt(position);
                // The long press acts only outside modes 0, 2 and 3, and directories get the menu
                // only when sourceType is 2. Returning true in every branch consumes the press, so
                // the item click listener does not fire as well.
                if (item != null && mode != 0 && mode != 2 && mode != 3)
                {
                    if (sourceType != 2)
                    {
                        if (item.isDirectory())
                        {
                            return true;
                        }
                    }

                    BaseButtonsMenu.ItemClickListener menuListener = new BaseButtonsMenu.ItemClickListener()
                    {
                        @Override
                        public void onItemClick(int position)
                        {
                            // Menu positions are fixed: 0 forwards just this one file, 1 deletes
                            // it from disk and reloads the directory, and 2 only shows a not-done
                            // toast.
                            switch (position)
                            {
                                case 0:// 转发
                                    String[] attachmentPaths = {item.getPath()};
                                    ActivitySwitcher.openSelectMember(activity, new TransponderLocalFileItem(attachmentPaths));
                                    break;
                                case 1:// 删除
                                    FileUtils.deleteFile(item.getPath());
                                    // Reloads the current directory so the deleted entry leaves
                                    // the list; refreshUi is not called here.
                                    loadFiles();
                                    break;
                                case 2:// 重命名
                                    activity.showToast(activity.getString2(R.string.undone_work));
                                    break;
                                default:
                            }
                        }
                    };

                    // The created menu is kept in popupMenu.
                    popupMenu = WangpanMenu.create(activity, sourceType, item.isDirectory(), menuListener);
                }

                return true;
            }
        });
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Each show reloads currentPath before redrawing, so the listing reflects the disk at that
        // moment.
        loadFiles();

        refreshUi();
    }

    //************************ 对外接口 begin ******************************//
    //清空选择状态
    public void clearSelection()
    {
        fileData.clearSelection();
    }

    //设置模式，如：预览/选择传输/转发模式
    public void setMode(int mode)
    {
        // Only records the mode and forwards it to the adapter; callers call refreshUi themselves
        // to update the buttons and bars.
        this.mode = mode;
        fileAdapter.setMode(this.mode);
    }

    public int getMode()
    {
        return mode;
    }

    //设置来源类型
    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
        fileData.setSortMode(this.sourceType);
    }

    // 记录传入的根目录
    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    public void setRootName(String rootName)
    {
        this.rootName = rootName;
    }

    // 设置当前目录
    public void setCurrentPath(String currentPath)
    {
        //如果得到的路径为空，则采用根路径
        if (currentPath == null || currentPath.equals(""))
        {
            // Falls back to rootPath, so setRootPath has to be called before this.
            this.currentPath = rootPath;
        }
        else
        {
            this.currentPath = currentPath;
        }
    }

    // 显示不带前缀的路径
    private String displayPath()
    {
        // Strips the app's file root for source type 2 and rootPath otherwise. Example: rootPath
        // /sdcard/a/ and currentPath /sdcard/a/b/c/ give b/c/. At the root the result is the
        // localized root label followed by /. This result is the label stored in pathStack.
        String retpath = "";
        if (sourceType == 2)
        {
            retpath = currentPath.replace(activity.getMainApp().getFileUtils().getRootPath(), "");
        }
        else
            retpath = currentPath.replace(rootPath, "");

        if (retpath.equals(""))
        {
            retpath = activity.getString2(R.string.root_file_path) + "/";
        }

        return retpath;
    }

    // 刷新UI状态
    public void refreshUi()
    {
        // The empty placeholder follows the holder's display list size and is updated even when
        // the rest of the redraw is skipped.
        if (fileData.getDisplayList().size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
        // Without a root path nothing further is redrawn: no title, buttons, path stack entry,
        // path bar or info bar.
        if (rootPath == null || rootPath.equals(""))
        {
            return;
        }
        String shownPath = currentPath.replace(rootPath, "");
        String title = shownPath;
        int index = 0;
        // Keeps the text after the last slash that is not the final character. Example: b/c/ has
        // its slash at index 1, which is not last, so it becomes c/; the slash is now last, so the
        // loop stops and the title is c/ with its trailing slash.
        while ((index = title.indexOf("/")) != -1)
        {
            if (index == title.length() - 1)//标识的是该文件夹本身，是最后一个字符
            {
                break;
            }
            title = title.substring(index + 1, title.length());
        }
        // An empty relative path means the root itself, so the given root name is used as the
        // title.
        if (title.equals(""))//位于根目录时显示根目录名称
        {
            title = rootName;
        }
        activity.setToolbarTitle(title);
        int selectedCount = fileData.getSelectedCount();
        // 根据模式显示发送相关按钮
        if (mode == 0)
        {
            // Mode 0: the send button is enabled and shows the count once anything is selected;
            // for example, 3 selected gives the send label followed by (3).
            transmitButton.setVisibility(View.GONE);
            activity.getHeadMenu().setItemVisible(0, false);
            activity.getHeadMenu().setItemVisible(1, true);
            sendButton.setBackgroundResource(selectedCount == 0 ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            String appendCount = selectedCount == 0 ? "" : ("(" + selectedCount + ")");
            sendButton.setText(activity.getString2(R.string.send) + appendCount);
            sendButton.setEnabled(!(selectedCount == 0));
            sendButton.setVisibility(View.VISIBLE);
        }
        else if (mode == 3)
        {
            transmitButton.setVisibility(View.GONE);
            sendButton.setBackgroundResource(selectedCount == 0 ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            activity.getHeadMenu().setItemVisible(0, false);
            activity.getHeadMenu().setItemVisible(1, true);
            // The upload label shows the count only from 2 selected files up; with 1 selected it
            // is the bare label, yet the button is enabled.
            String appendCount = selectedCount <= 1 ? "" : ("(" + selectedCount + ")");
            sendButton.setText(activity.getString2(R.string.upload) + appendCount);
            sendButton.setEnabled(!(selectedCount == 0));
            sendButton.setVisibility(View.VISIBLE);
        }
        else if (mode == 1)
        {// 选择模式
            sendButton.setVisibility(View.GONE);
            // Browsing: header item 0 becomes the choose action, which onOptionsItemSelected turns
            // into mode 2; the send and forward buttons are hidden.
            activity.getHeadMenu().setItem(0, false, R.string.choose);
            activity.getHeadMenu().setItemVisible(0, true);
            activity.getHeadMenu().setItemVisible(1, false);
            transmitButton.setVisibility(View.GONE);
        }
        else
        {
            // 转发按钮 添加选择文件数量
            String text = "";
            // Mode 2, and any other value: header item 0 becomes cancel, which leads back to mode
            // 1 in onOptionsItemSelected.
            activity.getHeadMenu().setItem(0, false, R.string.cancel);
            activity.getHeadMenu().setItemVisible(0, true);
            activity.getHeadMenu().setItemVisible(1, false);

            transmitButton.setBackgroundResource(selectedCount == 0 ? R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            transmitButton.setEnabled(!(selectedCount == 0));
            text = selectedCount == 0 ? "" : ("(" + selectedCount + ")");
            transmitButton.setText((activity.getString2(R.string.transmit) + text));
            transmitButton.setVisibility(View.VISIBLE);
        }

        if (shownPath.equals(""))
        {
            shownPath = activity.getString2(R.string.root_file_path) + "/";
        }

        // Each redraw records the current directory as the key, with its displayPath as the label.
        // navigateToStackLevel and navigateUp trim entries from the end, so the order of the
        // entries is the path bar's order.
        pathStack.put(currentPath, this.displayPath());
        // 路径栈指示器更新
        pathBar.refresh(pathStack, sourceType);

        if (mode == 0 || mode == 2 || mode == 3)
        {
            uploadDirView.setVisibility(android.view.View.GONE);
            selectedCountHint.setVisibility(android.view.View.GONE);
            // The count shown is the holder's selected count. The size starts from the holder's
            // own total and is then left to SelectedFileSizeTask below.
            fileCountView.setText("" + selectedCount);
            selectedSizeHint.setVisibility(android.view.View.GONE);
            int fileCount = fileData.getSelectedCount();
            long fileSize = fileData.getSelectedTotalSize();
            if (fileCount > 0 && sourceType == 2 && mode == 2)
            {
            }
            fileSizeView.setText(SizeFormatter.formatSize(fileSize));
            infoBar.setVisibility(View.VISIBLE);
        }
        // 选择模式
        if (mode == 1)
        {
            // Browsing mode hides the whole info bar.
            infoBar.setVisibility(android.view.View.GONE);
        }

        if (mode == 0 || mode == 2 || mode == 3)
        {
            // The task receives the selected items and this view; updateSelectedSize is the method
            // here that writes a computed total into the size label.
            activity.submitTask(new SelectedFileSizeTask(fileData.getSelectedItems(), this));
        }
    }

    private void loadFiles()
    {
        // Always loads currentPath, so every caller sets currentPath first.
        fileData.loadDirectory(currentPath);
    }

    // 跳转到指定的栈层级
    private boolean navigateToStackLevel(int index)
    {
        String level = null;
        boolean result = false;
        if (index < 0 || index >= pathStack.size())
            result = false;
        else
        {
            // Trims pathStack to index entries, which also drops the tapped level, because
            // refreshUi puts the new current path back at the end. Level 0 holds the root label,
            // so it maps to plain rootPath; deeper levels are rebuilt as rootPath plus the stored
            // label. Example: labels [root/, b/, b/c/] and a tap on 1 leave [root/] and give
            // rootPath + b/. An out-of-range index changes nothing and returns false.
            level = pathStack.valueAt(index);
            while (pathStack.size() > index)
            {
                pathStack.removeLast();
            }
            if (index == 0)
                currentPath = rootPath;
            else
                currentPath = rootPath + level;
            loadFiles();
            refreshUi();
            result = true;
        }

        return result;
    }

    // 标准的上一层
    public boolean navigateUp()
    {
        boolean result = false;
        if (rootPath == null || currentPath == null)
        {
            // No paths set, already at the root, or nothing on the stack all return false, which
            // lets the home handler close the screen.
            result = false;
        }
        else if (rootPath.equals(currentPath) || pathStack.size() == 0)
        {
        }
        else
        {
            // Drops the trailing slash, then everything after the new last slash. Example:
            // /sdcard/a/b/c/ becomes /sdcard/a/b/c and then /sdcard/a/b/. This depends on
            // currentPath ending with a slash, as navigateTo ensures.
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);

            // 恢复目标目录的滚动位置
            restoreScrollPosition(currentPath);

            // 弹出当前栈项
            pathStack.removeLast();
            // The scroll restore above is delayed by 20 ms, so it runs after this reload and
            // redraw have refilled the list.
            loadFiles();
            refreshUi();
            result = true;
        }
        return result;
    }

    // 进入指定目录（全路径）
    private boolean navigateTo(String currentPart)
    {
        boolean result = false;
        if (currentPart == null || currentPart.equals(""))
            result = false;
        else
        {
            // 保存当前目录的滚动位置
            saveScrollPosition(currentPath);

            // The scroll position of the directory being left is saved first under its old path,
            // so a later navigateUp back to it can restore it. The new path gets a trailing
            // separator for navigateUp's slicing.
            currentPath = currentPart;
            if (!currentPath.endsWith(File.separator))
            {
                currentPath += File.separator;
            }
            loadFiles();
            refreshUi();
            result = true;
        }
        return result;
    }

    // 保存滚动位置
    private void saveScrollPosition(String path)
    {
        if (fileListView == null || scrollPositions == null)
        {
            return;
        }

        // Records the first visible row and its top pixel offset; the offset is negative when that
        // row is partly scrolled off.
        int firstVisiblePos = fileListView.getFirstVisiblePosition();
        int topOffset = fileListView.getChildAt(0).getTop();

        scrollPositions.put(path, new ScrollState(firstVisiblePos, topOffset));
    }

    // 恢复滚动位置
    private void restoreScrollPosition(final String path)
    {
        if (fileListView == null || scrollPositions == null)
        {
            return;
        }

        // A directory never left through navigateTo has no entry, and nothing is restored for it.
        final ScrollState state = scrollPositions.get(path);
        if (state != null)
        {
            activity.postDelayedView(new Runnable()
            {
                @Override
                public void run()
                {
                    fileListView.setSelectionFromTop(state.firstVisiblePosition, state.topOffset);
                }
            }, 20);
        }
    }

    private void toggleItemSelection(FileItem item)
    {
        if (item != null)
        {
            // 如果尝试选中但已达上限
            if (!item.isSelected() && fileData.getSelectedCount() >= 30)
            {
                // A fixed cap of 30 selected files applies in every selecting mode; at the cap the
                // toast appears and nothing toggles.
                activity.showToast(activity.getString2(R.string.select_30_files_at_most));
            }
            else
            {
                // The item's own flag and the holder's path-keyed selection change together, so
                // the counts and sizes read from the holder match the item flags.
                item.setSelected(!item.isSelected());
                // 更新数据层的选中状态映射（以文件路径为键）
                if (item.isSelected())
                {
                    fileData.selectFile(item.getPath());
                }
                else
                {
                    fileData.deselectFile(item.getPath());
                }

                refreshUi();
            }
        }
    }

    /**
     * 实时更新选中文件总大小显示
     */
    public void updateSelectedSize(long totalSize)
    {
        // Ignored before onCreateView has created the label, and in mode 1, where the info bar is
        // hidden.
        if (fileSizeView != null && (mode == 0
                || mode == 2
                || mode == 3))
        {
            fileSizeView.setText(SizeFormatter.formatSize(totalSize));
        }
    }

    public ListView getListView()
    {
        return fileListView;
    }

    // 路径栈指示器，用于导航栏的显示
    private class PathBar
    {
        /**
         * Source type 2 uses pathTextView and the others use navigationBar. Both are looked up in
         * rootView, so a PathBar can only be built after the layout exists.
         */
        private NavigationBar navigationBar = null;
        private TextView pathTextView = null;

        PathBar()
        {
            navigationBar = (NavigationBar) rootView.findViewById(R.id.navigation_bar);
            pathTextView = (TextView) rootView.findViewById(R.id.tv_dirpath);
        }

        // 设置监听
        void setNavigationListener(NavigationBar.OnNavigationBarClickListener listener)
        {
            navigationBar.setOnNavigationBarClickListener(listener);
        }

        // 更新目录顺序
        void refresh(IndexedMap<String, String> pathStack, int sourceType)
        {
            // Turns every pathStack label into a short name with formatPathLabel. For source type
            // 2 only the last label is shown as text, because path keeps the final loop value.
            // Other types pass the whole list to the navigation bar, whose click indices go to
            // navigateToStackLevel.
            LinkedList<String> filePath = new LinkedList<String>();
            String path = null;
            for (int i = 0; i < pathStack.size(); i++)
            {
                path = pathStack.valueAt(i);
                path = formatPathLabel(path);
                filePath.add(path);
            }

            // 类型2采用text显示最后一级目录，其余采用导航栏
            if (sourceType == 2)
            {
                pathTextView.setVisibility(android.view.View.VISIBLE);
                navigationBar.setVisibility(android.view.View.GONE);
                pathTextView.setText(path);
            }
            else
            {
                pathTextView.setVisibility(android.view.View.GONE);
                navigationBar.setVisibility(android.view.View.VISIBLE);
                navigationBar.setData(filePath);
            }

        }
    }

    //入参：路径，出参：展现的路径
    private String formatPathLabel(String path)
    {
        if (path == null)
        {
            path = "";
        }

        String label = null;
        // For source types other than 2, drops the trailing character and keeps what follows the
        // last slash. Examples: b/c/ gives b/c and then c; a root label X/ gives X. If nothing is
        // left, the root label plus / is used.
        if (sourceType != 2)
        {
            label = path.substring(0, path.length() - 1);
            int index = 0;
            while ((index = label.indexOf("/")) != -1)
            {
                if (index == label.length() - 1)//标识的是该文件夹本身，是最后一个字符
                {
                    break;
                }
                label = label.substring(index + 1, label.length());
            }

            // 对空文件确定路径显示。
            if (label.equals(""))
            {
                label = activity.getString2(R.string.root_file_path) + "/";
            }

            return label;
        }
        else
        {
            // Source type 2 puts the root label in front of the whole relative path instead of
            // shortening it.
            label = activity.getString2(R.string.root_file_path) + path;
            return label;
        }

    }
}
