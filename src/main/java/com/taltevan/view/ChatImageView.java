/*
 * Shows a chat's images in a sticky-header grid fed by the app-wide ChatImageLoader, loading
 * further pages as the user scrolls to the end. setActivity must run first: it binds the loader
 * and sets its keyword from the intent's "hash_key" extra, and onCreateView then finds the
 * widgets, wires the listeners and starts the first load. Loader state callbacks switch between
 * the grid, an empty page and a retry panel. Message handlers for commands 22 and 7 show memo
 * toasts, finish saves and hide the loading bar. A select mode, toggled from the header menu or by
 * a long press, lets checked images be saved to the phone or forwarded; leaving it clears every
 * check.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.adapter.ChatImageAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.objects.ChatImage;
import com.taltevan.objmgr.channel.ChatImageLoader;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

import im.taltevan.R;

@ViewLayoutId(R.layout.chat_img_view)
public class ChatImageView
        extends BaseView
{
    /**
     * The same object as the base activity, kept under its concrete type so ChatImageActivity
     * methods such as getHeadMenu and showMemoAddedToast can be called without casting.
     */
    private ChatImageActivity    activity            = null;
    private TextView             saveText            = null;
    private TextView             transmitText        = null;
    private RelativeLayout       connectErrorLayout  = null;
    private TextView             retryText           = null;
    private ProgressBar          loadingBar          = null;
    private LinearLayout         selectLayout        = null;
    private RelativeLayout       noDataLayout        = null;
    /**
     * Shared loader taken from the main app; it holds the image list the adapter displays and the
     * set of checked URLs that save and transmit read.
     */
    private ChatImageLoader      imageManager        = null;
    /**
     * Created on the first save and set back to null once a save result is shown, so each later
     * save builds a fresh dialog.
     */
    private LoadingDialog        savingDialog        = null;
    
    private StickyGridHeadersGridView gridView   = null;
    private ChatImageAdapter     adapter             = null;
    private TextView             tipsText            = null;
    
    /**
     * setActivity runs here, before onCreateView, because onCreateView reads both the activity and
     * the loader that setActivity assigns.
     */
    public static ChatImageView newInstance(
            BaseActivity activity )
    {
        ChatImageView chatImagesView = new ChatImageView();
        chatImagesView.setActivity( activity );
        return chatImagesView;
    }
    
    @Override
    public void setActivity( BaseActivity activity_ )
    {
        super.setActivity( activity_ );
        // The cast throws ClassCastException for any other activity type, so this view can only be
        // hosted by ChatImageActivity.
        this.activity = ( ChatImageActivity ) activity_;
        this.imageManager = activity.getMainApp().getChatImageLoader();
        // The keyword comes from the launching intent and is passed back with every save, cancel
        // and transmit request.
        this.imageManager
                .setKeyword( activity.getIntent().getStringExtra("hash_key") );
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );
        
        this.saveText = ( TextView ) rootView.findViewById( R.id.tv_save );
        this.transmitText = ( TextView ) rootView
                .findViewById( R.id.tv_transmit );
        this.loadingBar = ( ProgressBar ) rootView
                .findViewById( R.id.pb_loading );
        this.selectLayout = ( LinearLayout ) rootView
                .findViewById( R.id.layout_photo_select_root );
        this.tipsText = ( TextView ) rootView.findViewById( R.id.tv_tips );
        this.gridView = ( StickyGridHeadersGridView ) rootView
                .findViewById( R.id.gv_content );
        this.tipsText = ( TextView ) rootView.findViewById( R.id.tv_tips );
        this.connectErrorLayout = ( RelativeLayout ) rootView
                .findViewById( R.id.rl_connect_error );
        this.retryText = ( TextView ) rootView.findViewById( R.id.tv_btn_retry );
        this.noDataLayout = ( RelativeLayout ) rootView
                .findViewById( R.id.noDataPageRl );
        ( ( ImageView ) rootView.findViewById( R.id.noDataIv ) )
                .setImageResource( R.drawable.ic_no_image );
        ( ( TextView ) rootView.findViewById( R.id.noDataTextTv ) )
                .setText( R.string.no_picture );
        
        // The adapter is built on the loader's image list, so later changes to that list appear
        // after notifyDataSetChanged.
        this.adapter = new ChatImageAdapter(activity,imageManager.getImages(),1);
        // Column count is the display width divided, with integer division, by dpToPxInt(150) for
        // this activity, plus one; for example, a width of 1080 and a value of 450 give 1080 / 450
        // = 2, so 3 columns.
        this.gridView.setNumColumns(this.activity.getWindowManager().getDefaultDisplay().getWidth() /ScreenInfo.dpToPxInt(150.0F, this.activity)+1);
        this.gridView.setAdapter(this.adapter);

        // Listeners are bound before the first load so the loader's state callback for that load
        // reaches this view.
        bindListeners();
        // Select mode starts off, so this hides the selection bar, clears any leftover checks and
        // disables the action buttons.
        updateSelectionState();
        
        setLoadingVisible( true );
        this.imageManager.loadInitial( this.baseActivity );
        return rootView;
    }
    
    @Override
    protected void registerHandlers()
    {
        // For command 22, a memo toast is shown only while this activity is at the top of the
        // app's activity stack, so results arriving while another screen is in front stay silent.
        registerHandler( 22, new MessageHandlers.MessageHandler()
        {
            @Override
            public void handleMessage(Message message)
            {
                MemorandumPM memoPM = MemorandumPM.fromBundle(message.getData());
                switch(memoPM.getSubCMD()) {
                    case 1:
                        // Sub-command 1 also requires a successful result and the memo-add flag;
                        // sub-command 23 only checks isNeedToast.
                        if (memoPM.getResult() && memoPM.isCCAddMemo() && ChatImageView.this.activity.getMainApp().getActivityStack().isTop(ChatImageView.this.activity)){
                            ChatImageView.this.activity.showMemoAddedToast(memoPM.getMemoID(0));
                        }
                        break;
                    case 23:
                        if (memoPM.isNeedToast() && ChatImageView.this.activity.getMainApp().getActivityStack().isTop(ChatImageView.this.activity)){
                            ChatImageView.this.activity.showMemoAddedToast(memoPM.getMemoID(0));
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // For command 7, sub-command 33 carries the number of images saved, and 70 and 71 both
        // just hide the loading bar.
        registerHandler( 7, new MessageHandlers.MessageHandler()
        {
            @Override
            public void handleMessage(Message message)
            {
                ProcessMessage processMessage = ProcessMessage.fromBundle(message.getData());
                switch(processMessage.getSubCMD()) {
                    case 33: {
                        int count = processMessage.getImageCount();
                        ChatImageView.this.onSaveFinished(count);
                        break;
                    }
                    case 70:
                    case 71:
                        ChatImageView.this.setLoadingVisible(false);
                        break;
                    default:
                        break;
                }
            }
        } );
    }
    
    private void bindListeners()
    {
        // A long press toggles select mode the same way the header menu item does, while taps and
        // checkbox clicks only refresh the button counts.
        this.adapter.setSelectionListener( new ChatImageAdapter.SelectionListener() {
            @Override
            public void onItemSelected() {
                ChatImageView.this.updateActionButtons();
            }

            @Override
            public void onItemLongPressed() {
                ChatImageView.this.toggleSelectAll();
            }

            @Override
            public void onCheckboxClicked() {
                ChatImageView.this.updateActionButtons();
            }
        } );
        
        this.imageManager.addListener( "notify_data_list", new DeviceListListener()
        {
            @Override
            public void onItemChanged(int id, int resultCode, String hashKey)
            {
            }

            @Override
            public void onChanged( boolean success )
            {
                // The data listener is keyed "notify_data_list" and only redraws the grid;
                // onItemChanged is left empty.
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        } );
        this.imageManager.setListener( new ChatImageLoader.StateListener()
        {
            @Override
            public void onStateChanged(int sateType)
            {
                // Any state change hides the "wait until loaded" tip shown by paging. State 2
                // shows the empty page and hides header item 0, state 1 shows the retry panel with
                // a toast, and state 3 shows the grid and restores header item 0.
                ChatImageView.this.showLoadingTip( false );
                switch( sateType )
                {
                    case 2:
                        setErrorVisible( false );
                        setNoDataVisible( true );
                        ChatImageView.this.activity.getHeadMenu().setItemVisible(0,false);
                        break;
                    case 1:
                        setErrorVisible( true );
                        setNoDataVisible( false );
                        ChatImageView.this.activity.showToastRes( R.string.fail_to_connect_net_and_try_again );
                        break;
                    case 3:
                        setErrorVisible( false );
                        setNoDataVisible( false );
                        ChatImageView.this.activity.getHeadMenu().setItemVisible(0,true);
                        break;
                }
            }
        } );
        
        this.saveText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                saveImages();
            }
        } );
        
        this.transmitText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The transfer is built from the checked URLs before select mode is left, because
                // updateSelectionState then calls uncheckAll and the list would be empty
                // afterwards.
                CCTransmit transfer = TransponderMsgItem
                        .getImageTransmit( imageManager.getKeyword(), imageManager.getCheckedUrls() );
                ActivitySwitcher.openSelectMember(activity, TransponderMsgItem
                        .getTransponderMsgItem( activity, transfer ) );
                
                adapter.setSelectMode( false );
                activity.getHeadMenu().setItem(0,false,R.string.chat_imgage_choose);
                updateSelectionState();
                refreshAdapter();
            }
        } );
        
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount)
            {
                // load the next page once the last item is visible
                if( totalCount > 0 && firstVisible + visibleCount == totalCount
                        && !imageManager.isLoading()
                        && !imageManager.isEndReached() )
                {
                    showLoadingTip( true );
                    imageManager.loadMore(baseActivity);
                }
            }
        } );
        
        this.retryText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Retry hides the error panel and shows the loading bar, then repeats the initial
                // load; the next state callback decides what is shown.
                setErrorVisible( false );
                setLoadingVisible( true );
                imageManager.loadInitial(baseActivity);
            }
        } );
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
                    this.activity.onHomeSelected();
                    break;
            case R.id.item_first:
                    toggleSelectAll();
                    break;
        }
        // Returns true for every item, including ids not handled in the switch.
        return true;
    }
    
    /**
     * Returns false only before onCreateView has built the adapter. Otherwise a back press first
     * leaves select mode, and a second one goes to the activity's home handling.
     */
    public boolean handleBackPress()
    {
        if( this.adapter != null )
        {
            if( this.adapter.isSelectMode() )
            {
                this.adapter.setSelectMode( false );
                activity.getHeadMenu().setItem(0,false,R.string.chat_imgage_choose);
                updateSelectionState();
                refreshAdapter();
                return true;
            }
            else {
                activity.onHomeSelected();
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void unregisterHandlers()
    {
        super.unregisterHandlers();
        // Detaches the state listener set in bindListeners, so later loader state changes do not
        // update this view's widgets.
        this.imageManager.setListener((ChatImageLoader.StateListener)null);
    }
    
    /**
     * Toggles select mode rather than checking every image. Header item 0 reads "cancel" while in
     * select mode and the choose label otherwise.
     */
    public void toggleSelectAll()
    {
        boolean selectAll = !this.adapter.isSelectMode();
        this.adapter.setSelectMode( selectAll );
        activity.getHeadMenu().setItem(0,false,this.adapter.isSelectMode()?R.string.cancel:R.string.chat_imgage_choose);
        updateSelectionState();
        refreshAdapter();
    }
    
    private void saveImages()
    {
        // The request is registered on every call. The dialog and the selection reset below only
        // run when no saving dialog is showing.
        ProcessMessage processMessage = ProcessMessage
                .genSaveImagesMsg(imageManager.getKeyword() );
        // The checked URLs are copied into the request here, before uncheckAll further down clears
        // them.
        processMessage.setImageList(this.imageManager.getCheckedUrls() );
        activity.registerProcessMessage(processMessage);
        
        if( this.savingDialog == null || !this.savingDialog.isShowing() )
        {
            if( this.savingDialog == null )
            {
                this.savingDialog = new LoadingDialog(activity);
            }
            this.savingDialog
                    .show( activity.getString2(R.string.image_opt_saving),
                            new LoadingDialog.CancelCallback()
                            {
                                @Override
                                public boolean onCancel()
                                {
                                    // Cancelling sends a cancel request with the same keyword so
                                    // the pending save for this chat is stopped.
                                    ProcessMessage processMessage = ProcessMessage
                                            .genCancelSaveMsg(imageManager.getKeyword());
                                    activity.registerProcessMessage(processMessage);
                                    activity.showToast(activity.getString(R.string.image_opt_saving_cancel));
                                    return true;
                                }
                            } );
            
            // Once the request is sent, checks are cleared and select mode is left, so the grid
            // returns to normal browsing while the save runs.
            this.imageManager.uncheckAll();
            
            this.adapter.setSelectMode( false );
            activity.getHeadMenu().setItem(0,false,R.string.chat_imgage_choose);
            updateSelectionState();
            refreshAdapter();
        }
    }
    
    private void onSaveFinished( int count )
    {
        // A result is only reported while the saving dialog is showing; a result arriving with no
        // dialog up is dropped without a toast.
        if( this.savingDialog != null && this.savingDialog.isShowing() )
        {
            this.savingDialog.dismiss();
            // The toast joins the success text, the count and the unit text; for example, 4 saved
            // images put "4" between the two strings.
            activity.showToast(activity.getString(
                    R.string.success_save) + count + activity.getString(R.string.image_number));
            this.savingDialog = null;
        }
    }
    
    /**
     * Called after every change to select mode, so the selection bar, image checks and buttons
     * stay in step with the adapter.
     */
    public void updateSelectionState()
    {
        this.selectLayout
                .setVisibility( this.adapter.isSelectMode() ? View.VISIBLE : View.GONE );
        
        if( !this.adapter.isSelectMode() )
        {
            List< ChatImage > imageList = this.imageManager.getImages();
            // Clearing each ChatImage's flag and the loader's checked set together keeps the
            // grid's checkboxes and the URLs used by save and transmit consistent.
            for( ChatImage image : imageList )
            {
                image.setCheck( false );
            }
            this.imageManager.uncheckAll();
        }
        
        updateActionButtons();
    }
    
    public void updateActionButtons()
    {
        // With 3 images selected, both buttons are enabled and read their label followed by "(3)";
        // with none selected they are disabled and show the bare label.
        int selectCount = this.adapter.getSelectedCount();
        if( selectCount > 0 )
        {
            this.saveText.setEnabled( true );
            this.transmitText.setEnabled( true );
            this.saveText.setText(activity.getString(R.string.save_to_phone) + "(" + selectCount + ")");
            this.transmitText.setText(activity.getString(R.string.transmit) + "(" + selectCount + ")" );
        }
        else
        {
            this.saveText.setEnabled( false );
            this.transmitText.setEnabled( false );
            this.saveText.setText(activity.getString(R.string.save_to_phone));
            this.transmitText.setText(activity.getString(R.string.transmit));
        }
    }
    
    private void setNoDataVisible( boolean show )
    {
        this.noDataLayout.setVisibility( show ? View.VISIBLE : View.GONE );
    }
    
    private void setErrorVisible( boolean show )
    {
        this.connectErrorLayout
                .setVisibility( show ? View.VISIBLE : View.GONE );
    }
    
    private void setLoadingVisible( boolean show )
    {
        this.loadingBar.setVisibility( show ? View.VISIBLE : View.GONE );
    }
    
    /**
     * The tip text is set again on each call; it is shown while a page loads and hidden on the
     * next loader state change.
     */
    private void showLoadingTip( boolean show )
    {
        this.tipsText.setText(this.activity.getString(R.string.wait_until_data_loaded) );
        this.tipsText.setVisibility( show ? View.VISIBLE : View.GONE );
    }

    /**
     * Does nothing if called before onCreateView has built the adapter.
     */
    public void refreshAdapter()
    {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
