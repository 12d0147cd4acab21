/*
 * Shows the photo-picker grid and its footer bar, driven by the shared PhotoSelectHolder from
 * MainApp. setActivity reads the holder's handler, selection data and send config, so it must run
 * before onCreateView. onCreateView builds the grid adapter over the selection's image items,
 * wires the buttons and fills in the title and footer. The footer's visibility, labels and enabled
 * states come from the config and the current selection, and they are recomputed in onShow and
 * after the original-photo toggle. Button and grid clicks pass a weak reference to the base
 * activity to the holder's handler, which acts as ImageUiActions and as ImageUiCallback.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.adapter.PhotoGridAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.viewData.picker.ImageUiCallback;
import com.taltevan.viewData.picker.ImageUiActions;
import com.taltevan.viewData.picker.PhotoSendConfig;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaSelectionData;
import com.taltevan.widget.LoadingDialog;

import im.taltevan.R;

import java.lang.ref.WeakReference;

@ViewLayoutId(R.layout.photo_select)
public class PhotoSelectView extends BaseView {

	private PhotoSelectActivity activity = null;
	/**
	 * Shared holder whose handler is cast to ImageUiActions and ImageUiCallback; its media data
	 * and UI params are cast to MediaSelectionData and PhotoSendConfig, and any other type throws
	 * ClassCastException.
	 */
	private PhotoSelectHolder controller = null;
	private RelativeLayout rootLayout = null;
	private RelativeLayout footLayout = null;
	private TextView uploadDirText = null;
	private Button previewButton = null;
	private Button editButton = null;
	private Button sendButton = null;
	private RelativeLayout originalLayout = null;
	private ImageView originalImage = null;
	private PhotoGridAdapter gridAdapter = null;
	private LoadingDialog progressDialog = null;
	private PhotoSendConfig config = null;
    private ImageUiActions selectAction = null;
    private TextView sizeText;
    private MediaSelectionData selectionData = null;

	/**
	 * Binds the view to the holder state present at creation.
	 */
	public static PhotoSelectView create(BaseActivity activity) {
		PhotoSelectView view = new PhotoSelectView();
		view.setActivity(activity);
		return view;
	}

	@Override
	public void setActivity(BaseActivity activity) {
		this.controller = MainApp.getInstance().getPhotoSelectHolder();
        selectAction = (ImageUiActions) controller.getHandler();
		super.setActivity(activity);
		this.activity = (PhotoSelectActivity)activity;
        selectionData = (MediaSelectionData) controller.getHandler().getMediaData();
        config = (PhotoSendConfig) controller.getHandler().getUiParams();
	}

	private void initAdapter() {
		// The adapter works on the selection's own image list, so changes to the selection show
		// after notifyDataSetChanged.
		this.gridAdapter = new PhotoGridAdapter(activity, selectionData.getImageItems());
		this.gridAdapter.setItemClickListener(new PhotoGridAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(ImageItem imageItem, int position) {
                TaltevanLog.info("photo_select", "PhotoSelectView:onGridItemClick:106:position=" + position);
                // A grid tap marks the preview as covering all items, while the preview button
                // clears that flag.
                selectionData.setPreviewAll(true);
                selectAction.onSelectGridItemClick(new WeakReference<BaseActivity>(baseActivity), imageItem.getMediaPath(), position);
            }
			
		});
		this.gridAdapter.setPhotoSelectView(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		PullToRefreshGridView  mPullView = (PullToRefreshGridView) rootView.findViewById(R.id.photo_select_pull);
		this.rootLayout = (RelativeLayout)this.rootView.findViewById(R.id.layout_photo_select_root);
		this.footLayout = (RelativeLayout)rootView.findViewById(R.id.foot_variable_rl);
		this.uploadDirText = (TextView)this.rootView.findViewById(R.id.tv_upload_dir);
		this.previewButton = (Button)this.rootView.findViewById(R.id.btn_preview);
		this.sizeText = (TextView)this.rootView.findViewById(R.id.tvSize);
		this.editButton = (Button)this.rootView.findViewById(R.id.btn_edit);
		this.sendButton = (Button)this.rootView.findViewById(R.id.btn_send);
		this.originalLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_original_photo);
		this.originalImage = (ImageView)this.rootView.findViewById(R.id.select_photo_box_original_photo);

		// The adapter must exist before it is set on the grid, and the footer refresh needs the
		// views found above.
		initAdapter();
		mPullView.setAdapter(this.gridAdapter);
		bindClickListeners();
		refreshTitle();
		refreshFootBar();
		return rootView;
	}
	
	private void bindClickListeners() {
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending goes ahead if either check finds a selection; otherwise a toast shows
                // and the grid is redrawn.
                if (selectionData.hasSelectedFiles()
                        || selectionData.getSelectedCount() != 0) {
                    selectAction.onPreviewSendBtnClick(new WeakReference<BaseActivity>(baseActivity));
                } else {
                    activity.showToast(activity.getString2(R.string.file_is_inexist));
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });

		this.previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The preview opens only when something is selected, starting at index 0 with no
                // callback.
                if (selectionData.getSelectedCount() > 0) {
                    selectionData.setPreviewAll(false);
                    ActivitySwitcher.openPhotoPreview((BaseActivity)activity, (ImageUiCallback) null, 0);
                }
			}
		});
		
		this.originalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the original-photo flag, and reports the statistic only when the flag
				// turns on.
				boolean isOriginal = !controller.getHandler().getOriginal();
				if (isOriginal) {
					StatsReporter.report(10234, 0);
				}
				controller.getHandler().setOriginal(isOriginal);
				refreshFootBar();
			}
		});

		this.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (selectionData.hasSelectedFiles()) {
					StatsReporter.report(10235, 0);
					((ImageUiCallback) controller.getHandler()).onPreviewFileClick(new WeakReference<BaseActivity>(baseActivity), selectionData.getItem(0).getMediaPath());
				}
				else {
					gridAdapter.notifyDataSetChanged();
					activity.showToast(activity.getString2(R.string.file_is_inexist));
				}
			}
		});
	}

	private void refreshTitle() {
		activity.setToolbarTitle(selectionData.getTitle());
		activity.setActionBarEnabled(config.getTopBar());
	}

	/**
	 * Example: with multi-select and 3 items selected, the preview button is enabled with the
	 * preview_n text for 3, edit is disabled, and send is enabled. If the config's send text were
	 * "Send", the button would read "Send(3)".
	 */
	public void refreshFootBar() {
		int selectSize = selectionData.getSelectedCount();
		boolean isOrignal = controller.getHandler().getOriginal();
		TaltevanLog.info("PhotoSelectView, refreshFootBar, selectSize=" + selectSize + ", isOrignal="+isOrignal);

		// Without a send button the whole root layout is hidden and no footer field is updated.
		this.rootLayout.setVisibility(this.config.getShowSendButton() ? View.VISIBLE : View.GONE);
		if(this.config.getShowSendButton()) {
			this.footLayout.setVisibility(View.VISIBLE);
			this.uploadDirText.setVisibility(View.GONE);

			this.previewButton.setVisibility(this.config.getAllowMultiSelect() ? View.VISIBLE : View.GONE);
			if(this.config.getAllowMultiSelect()) {
				this.previewButton.setEnabled(selectSize > 0);
				this.previewButton.setText(selectSize > 0
						? String.format(activity.getString2(R.string.preview_n), selectSize)
						: activity.getString2(R.string.preview));
			}

			this.sizeText.setVisibility(this.config.getShowSelectCount() ? View.VISIBLE : View.GONE);
			if(this.config.getShowSelectCount()) {
                long size = selectionData.getSelectedTotalSize();
				// The size text stays hidden while the selected total is 0, even when the config
				// asks for it.
				if (size > 0) {
					this.sizeText.setVisibility(View.VISIBLE);
					this.sizeText.setText(String.format(activity.getString2(R.string.all_n_size), SizeFormatter.formatSize(size)));					
				}
				else {
					this.sizeText.setVisibility(View.GONE);
				}
			}

			boolean showEdit = this.config.getShowEdit();
			this.editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
			if(showEdit) {
                this.editButton.setEnabled(selectSize == 1);
			}

			boolean showOriginal = this.config.getShowOriginalOption();
			this.originalLayout.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
			if(showOriginal) {
				this.originalImage.setImageResource(isOrignal
						? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
			}

			// Send is enabled only with at least one item selected; with 0 selected the label is
			// the bare send text.
			boolean enable = this.config.getShowSendButton() && selectSize > 0;
			this.sendButton.setEnabled(enable);
			this.sendButton.setBackgroundResource(enable
					? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
			String name = this.config.getSendText() + (selectSize > 0 ? "(" + selectSize + ")" : "");
			this.sendButton.setText(name);			
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		refreshTitle();
		refreshFootBar();
		// Redraws the grid in case the selection changed on another screen.
		this.gridAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.activity.backWithRelease();
				break;
			case R.id.item_first:
                ((ImageUiActions) this.controller.getHandler()).onPreviewDismissed(new WeakReference<BaseActivity>(baseActivity));
				activity.onBackPressed();
                controller.getHandler().getMediaData().release();
				break;
		}

		// Returns true for every item, so the menu event is always consumed here.
		return true;
	}

	@Override
	protected void registerHandlers() {
		// Upload listeners are registered through the handler, not through this view's message
		// handlers.
		this.selectAction.registerUploadListeners(new WeakReference<BaseActivity>(baseActivity));
	}

	public void hideProgress() {	
		// Does nothing while no dialog exists.
		if (progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}	
	
	@Override
	public void onHide() {
		super.onHide();
	}
}
