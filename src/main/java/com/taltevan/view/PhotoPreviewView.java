/*
 * Shows a swipeable full-screen preview of the images held in the app-wide photo selection holder,
 * with a header and a footer for selecting, original-size sending, editing and sending.
 * setActivity has to run before onCreateView, and create does that for you: it fetches the holder,
 * its handler and the PhotoPreviewConfig, and it configures the global image loader. onCreateView
 * binds the widgets, builds the pager adapter from the handler's MediaData list, then draws the
 * header, index and footer. Page changes and clicks change currentIndex or the shared selection
 * state, then redraw the footer. getCurrentItem maps the current page back to an ImageItem, and
 * release drops the pager, the adapter and the size cache.
 */
package com.taltevan.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.adapter.NewImagePagerAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.other.QRCode.QRCodeData;
import com.taltevan.objects.other.QRCode.QRCodeDataHandler;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.task.callback.FileSizeCallback;
import com.taltevan.task.FileSizeTask;
import com.taltevan.viewData.picker.ImageUiCallback;
import com.taltevan.viewData.picker.PhotoPreviewConfig;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.imageOpt.PhotoPreviewOpt;
import com.taltevan.viewData.NameInfo;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaData;
import com.taltevan.widget.com.viewpagerindicator.CirclePageIndicator;
import com.taltevan.widget.com.viewpagerindicator.HackyViewPager;
import com.taltevan.widget.com.viewpagerindicator.PageIndicator;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

@ViewLayoutId(R.layout.photo_preview)
public class PhotoPreviewView extends BaseView
{

    /**
     * The same object as baseActivity, cast to PhotoPreviewActivity; release sets it to null.
     */
    private PhotoPreviewActivity activity = null;
    /**
     * Selection, the original flag and the UI parameters all live in this holder's handler, not in
     * this view, so each refresh reads them again.
     */
    private PhotoSelectHolder dataManager = null;
    private NewImagePagerAdapter pagerAdapter = null;

    private PageIndicator pageIndicator = null;
    private TextView indexText = null;
    private HackyViewPager viewPager;

    private RelativeLayout rootLayout = null;
    private RelativeLayout selectedLayout = null;
    private ImageView selectedBox = null;
    private Button editButton = null;
    private RelativeLayout originalLayout = null;
    private ImageView originalBox = null;
    private TextView originalText = null;

    private TextView uploadDirText = null;
    private Button sendButton = null;

    /**
     * Zero-based page position, set by create and by onPageSelected, and read by getCurrentItem
     * and refreshIndex.
     */
    private int currentIndex = 0;
    /**
     * Passed in through create; onOptionsItemSelected branches on it and onPreviewBottomAction
     * receives it.
     */
    private int previewType = 0;
    /**
     * Maps a media path to the size string from FileSizeTask, so a size already fetched is reused
     * while the view lives; release clears it and sets it to null, which is why the async callback
     * checks it for null.
     */
    private Hashtable<String,String> sizeCache = null;

    private PhotoPreviewConfig viewState = null;

    private ImageUiCallback actionHandler = null;

    private QRCodeDataHandler qrCodeHandler = null;

    /**
     * Sets currentIndex before setActivity, so initAdapter and onCreateView see the requested
     * start page; going through here guarantees that the fields onCreateView needs are filled.
     */
    public static PhotoPreviewView create(BaseActivity activity,int previewType,int currentIndex){

        PhotoPreviewView ret = new PhotoPreviewView();
        ret.currentIndex = currentIndex;
        ret.setActivity(activity);
        ret.previewType = previewType;


        return ret;
    }


    @Override
    public void setActivity(BaseActivity activity) {
        // The holder is fetched first, because both actionHandler and viewState come from its
        // handler.
        dataManager = MainApp.getInstance().getPhotoSelectHolder();

        // The same handler object also serves as the BaseImageOpt that is read in refreshFootBar.
        actionHandler = (ImageUiCallback) dataManager.getHandler();
        super.setActivity(activity);
        // The activity passed in must be a PhotoPreviewActivity, or this cast throws
        // ClassCastException.
        this.activity= (PhotoPreviewActivity) activity;

        sizeCache = new Hashtable<String,String>();

        qrCodeHandler = new QRCodeDataHandler(this.activity);

        initImageLoader(this.activity);

        viewState = (PhotoPreviewConfig) dataManager.getHandler().getUiParams();


    }

    /**
     * Configures the global ImageLoader singleton: thread priority 3, one cached size per image in
     * memory, MD5-hashed disk cache file names, and the newest request loaded first; if the
     * singleton was already initialised, the library keeps its earlier configuration.
     */
    private void initImageLoader(Context context){

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // rootView is read just after this call, so the super call has to come first.
        super.onCreateView(inflater,container,savedInstanceState);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
        // Keeps three pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indexText = (TextView) rootView.findViewById(R.id.textview_index);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.layout_photo_preview_root);
        selectedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_selected);
        selectedBox = (ImageView) rootView.findViewById(R.id.box_selected);
        editButton = (Button) rootView.findViewById(R.id.btn_edit);
        originalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_original);
        originalBox = (ImageView) rootView.findViewById(R.id.box_original_photo);
        originalText = (TextView) rootView.findViewById(R.id.textView_original_photo);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        uploadDirText = (TextView) rootView.findViewById(R.id.tv_upload_dir);

        if(Build.VERSION.SDK_INT == 17) {
            activity.resetAccessibilityState();
        }
        // initAdapter also calls refreshFootBar, which needs the footer widgets bound above; the
        // adapter must exist before it is set on the pager and before setCurrentItem can move to a
        // page.
        initAdapter();
        initListeners();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The page listener is registered on the indicator in initListeners because the indicator
        // takes the pager's listener slot and forwards page events.
        pageIndicator.setViewPager(viewPager);
        refreshHeader();
        // refreshIndex reads pagerAdapter.getCount, so it must follow initAdapter.
        refreshIndex();


        return rootView;
    }



    /**
     * Returns true on every path, so each menu event is consumed, including items that match no
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                activity.onHomeSelected();
                break;
            }

            case R.id.item_first:
            {
                TaltevanLog.info("photo_preview","PhotoPreviewView:onOptionsItemSelected:154:mType=" + previewType);

                // Type 0 hands the current item to the handler for removal; type 2 clears the app
                // item cache, resets the holder's selection and leaves as if home were pressed;
                // any other type does nothing.
                switch(previewType){
                    case 0:
                    {
                        actionHandler.onPreviewItemRemoved(getCurrentItem(),new WeakReference<BaseActivity>(activity));


                        return true;
                    }

                    case 2:
                    {
                        activity.getMainApp().getItemCache().clearCache();
                        clearSelection();
                        activity.onHomeSelected();

                        return true;
                    }


                    default:{
                        return true;
                    }

                }

            }

        }

        return true;
    }


    private void initListeners()
    {

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The index is stored before the redraws, because both of them derive the current
                // item from it.
                currentIndex = i;
                 refreshIndex();
                 refreshFootBar();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	ImageItem currentItem = getCurrentItem(); 
            	if(currentItem==null){
            		TaltevanLog.error("photo_preview","PhotoPreviewView:onClick:238:currentItem == null");
            		return;
            	}
            	
                // The new state is the inverse of whether the path is in MediaData now; for
                // example, a selected path gives onPreviewCheckChanged(false, path), and the
                // footer is then redrawn from the shared data.
                boolean isSelected = !dataManager.getHandler().getMediaData().isSelected(currentItem.getMediaPath());

                actionHandler.onPreviewCheckChanged(isSelected, currentItem.getMediaPath());
                refreshFootBar();
            }
        });

        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the handler's original flag; the report fires only when the flag was on
                // before the flip, that is, when it is being turned off.
                boolean is = dataManager.getHandler().getOriginal();

                if(is){
                    StatsReporter.report(10234,0);
                }

                dataManager.getHandler().setOriginal(!is);
                refreshFootBar();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Passes previewType and the current path to the handler; without a current item
            	// it only logs an error.
            	ImageItem item = getCurrentItem();
            	
            	if(item!=null){
                    actionHandler.onPreviewBottomAction(previewType,item.getMediaPath(),new WeakReference<BaseActivity>(activity));
            	}else{
            		TaltevanLog.error("photo_preview","PhotoPreviewView:onClick:290:item == null");
            		return;
            	}
            	
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The holder's selected image is set before the callback, so it is already in
            	// place when onPreviewFileClick runs; with no current item the click does nothing.
            	ImageItem item = getCurrentItem();
            	if(item!=null){
            		// 当前照片设置为所选照片
                    dataManager.setSelectedImage(item);
                    // 显示照片编辑界面
                    actionHandler.onPreviewFileClick(new WeakReference<BaseActivity>(baseActivity), item.getMediaPath());
            	}
            }
        });

    }




    /**
     * The title comes from the config; menu item 0 follows getShowSendButton, and its text is
     * replaced with getSendText only while it is shown.
     */
    private void refreshHeader(){

        activity.setToolbarTitle(viewState.getPreviewText());
        TaltevanLog.info("photo_preview","PhotoPreviewView:refreshHeader:263:is = " + viewState.getShowSendButton());

        activity.getHeadMenu().setItemVisible(0, viewState.getShowSendButton());

        if(viewState.getShowSendButton()){
            activity.getHeadMenu().setItem(0, viewState.getSendText());
        }

    }

    private void refreshFootBar(){
    	
        // When there is no current item the whole footer is left as it was, since every part below
        // depends on it.
        ImageItem currentItem = getCurrentItem();
        
        
        if(currentItem!=null){

            BaseImageOpt imageOpt = dataManager.getHandler();

            int selectedCount = imageOpt.getMediaData().getSelectedCount();
            boolean isOriginal = imageOpt.getOriginal();

            // 是否展示底部栏
            rootLayout.setVisibility(viewState.getTopBar() ? View.VISIBLE : View.GONE);
            // 隐藏上传目录
            uploadDirText.setVisibility(View.GONE);


            // 是否可以多选
            boolean isSelected = viewState.getSelectable();
            TaltevanLog.info("photo_preview","PhotoPreviewView:refreshFootBar:324:_isSelected=" + isSelected);

            // When the config is not selectable, the check area is disabled, so its click listener
            // cannot fire.
            selectedLayout.setEnabled(isSelected);
            // 当前照片是否已经选中
            boolean picIsSelected = imageOpt.getMediaData().isSelected(currentItem.getMediaPath());
            selectedBox.setImageResource(picIsSelected? R.drawable.photo_item_selected :R.drawable.photo_item_unselected );
            
            // 是否可以编辑
            boolean _canEdit = viewState.getShowEdit();
            editButton.setVisibility(_canEdit?View.VISIBLE:View.GONE);
            if(_canEdit){
            	// 只能是已选照片 或者 尚未选中状态 才可以编辑
            	boolean canEdit =( selectedCount == 0) || ( selectedCount == 1 && imageOpt.getMediaData().isSelected(currentItem.getMediaPath()));
            	
            	editButton.setEnabled(canEdit);
            }

            // 是否展示原图
            boolean showOriginal = viewState.getShowOriginalOption();
            originalLayout.setVisibility(showOriginal ? View.VISIBLE : View.GONE);

            if(showOriginal){
                // 设置选中状态
                originalBox.setImageResource(isOriginal?R.drawable.photo_item_selected:R.drawable.photo_item_unselected );

                String originalStr =  activity.getString2(R.string.original_photo);

                // A cached size gives a label like "label(size)"; otherwise the plain label is
                // shown and a FileSizeTask is submitted, whose callback caches the size and
                // redraws, so the second pass takes the cached branch.
                if(isOriginal){

                    String str = sizeCache.get(currentItem.getMediaPath());
                    if(str != null){
                        originalStr = originalStr+ "("+str+")";
                    }else{
                        FileSizeTask task = new FileSizeTask(currentItem.getMediaPath(),"0", new FileSizeCallback() {
                            @Override
                            public void onResult(String mPath, long size, String str) {
                            	
                            	// The current item is looked up again because the user may have
                            	// swiped while the task ran; the redraw happens only if the
                            	// current path still equals mPath.
                            	ImageItem currentItem = getCurrentItem();
                            	
                            	if(currentItem != null){
                            		// 存储大小
                            		 currentItem.setSize(size);
                            		
                                	if(sizeCache!=null){
                                		
                                		 sizeCache.put(mPath,str);
                                         if(currentItem.getMediaPath().equals(mPath)){
                                             refreshFootBar();
                                         }
                                	}
 
                            	}

                            }


                        });
                        activity.submitTask(task);
                    }


                }

                originalText.setText(originalStr);
            }

            // 底部发送按钮
            // The foot button confirms the selection in every picker (the remark picture's hides
            // the header's send button, the chat's quick photo turns selection off), so only the
            // count enables it.
            boolean isPress = selectedCount > 0;
            sendButton.setEnabled( isPress);
            sendButton.setBackgroundResource(isPress ? R.drawable.cc_btn_light_blue :R.drawable.cc_btn_lightblue_enabled_false);

            String text = viewState.getSendText() + (selectedCount > 0 ? "("+selectedCount+")":"");
            sendButton.setText(text);

        }


    }

    /**
     * 刷新当前index
     */
    private void refreshIndex(){
        // Shows a one-based "n/total", so currentIndex 0 of 5 pages reads "1/5"; its visibility
        // follows getTopBar, the same flag as the footer root layout.
        indexText.setVisibility(viewState.getTopBar()? View.VISIBLE : View.GONE);
        
        String indexString = (currentIndex + 1) + "/"+ pagerAdapter.getCount();
        indexText.setText(indexString);

    }

    /**
     * Page i is built from entry i of the MediaData list, so pager positions and list order match;
     * the cast throws if the list holds something other than ImageItem.
     */
    private void initAdapter(){
        MediaData selectedStore  =dataManager.getHandler().getMediaData();
        int size = selectedStore.getList().size();
        TaltevanLog.info("photo_preview","PhotoPreviewView:initAdapter:360:size="+size);
        // paths
        NameInfo[] paths = new NameInfo[size];
        for(int i=0;i<size;++i ){
            ImageItem item = (ImageItem) selectedStore.getList().get(i);
            paths[i] = new NameInfo(item.getMediaPath());
        }
        pagerAdapter = new NewImagePagerAdapter(activity,paths,0);

        refreshFootBar();
    }

    /**
     * The adapter turns the page into a key that is looked up in MediaData; the result is null
     * when the handler, store or adapter is missing (the last two also log a stack trace) or when
     * the lookup finds nothing, and therefore also after release.
     */
    private ImageItem getCurrentItem(){
        ImageItem ret = null;
        if(dataManager.getHandler()!= null){
            MediaData selectedStore  =dataManager.getHandler().getMediaData();
            if(selectedStore!=null && pagerAdapter != null){
            	ret = (ImageItem) selectedStore.getItem(pagerAdapter.getItemKey(currentIndex));
            }else{
            	TaltevanLog.error("photo_preview","PhotoPreviewView:getCurrentItem:392:");
            	TaltevanLog.logStack();
            }
        }
    	
        return ret;
    }

    /**
     * Upload listeners get only a weak reference to the activity; message 46 carries a
     * QrCodeResultPM bundle, and only sub-command 1 is acted on.
     */
    @Override
    protected void registerHandlers() {

        // 注册上传
        actionHandler.registerUploadListeners(new WeakReference<>(baseActivity));


        // 注册二维码
        registerHandler(46, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();

                QrCodeResultPM qrCodeResult = QrCodeResultPM.fromBundle(data);


                switch(qrCodeResult.getSubCMD()){
                    case 1:{
                        String filePath = qrCodeResult.getFirst();
                        String resultData = qrCodeResult.getSecond();
                        // An empty decode result only shows a toast.
                        if(TextUtils.isEmpty(resultData)){
                            activity.showToastRes(R.string.cannot_verify_qr_code_information);
                        }else {

                            // 解析二维码
                            if(dataManager.getHandler() instanceof PhotoPreviewOpt){
                                QRCodeData qrCodeData = QRCodeData.analyze(resultData);
                                if(qrCodeData!=null){
                                    qrCodeHandler.handle(qrCodeData);

                                }else{
                                    QRScanBase scanResult = dataManager.getScanResult();
                                    if (scanResult != null){
                                        scanResult.switchToQRCodeResultActivity(activity, resultData);
                                        dataManager.setScanResult(null);
                                    }else{
                                        QRScanBase.defaultDealResultActivity(activity,resultData,false);
                                    }

                                }


                            }else{
                                // 显示结果
                                if( pagerAdapter!=null   && !TextUtils.isEmpty(resultData)){
                                    // For other handlers, the decoded text is attached to the page
                                    // for filePath.
                                    pagerAdapter.setQrResult(filePath,resultData);
                                }
                                break;
                            }
                        }
                    }


                }



            }
        });
    }

    /**
     * Detaches the adapter from the pager before releasing it; after this, getCurrentItem returns
     * null and the size callback skips caching.
     */
    public void release(){

        if(viewPager!= null){
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if(pagerAdapter != null){
            pagerAdapter.release();
            pagerAdapter = null;
        }


        activity = null;
        if(sizeCache != null){
            sizeCache.clear();

        }
        sizeCache = null;


    }


    /**
     * Resets the holder's selection when a holder is present; the type 2 menu action uses it.
     */
    private void clearSelection()
    {
        if (dataManager != null)
        {
            dataManager.reset();
        }
    }

}
