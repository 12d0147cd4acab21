/*
 * Lists the device's media folders and opens photo selection for the tapped folder. setActivity
 * takes the app's PhotoSelectHolder and initialises the MediaManager singleton. onCreateView reads
 * the folders once, shows an empty-state panel when there are none and turns select mode off. A
 * folder click builds a MediaSelectionData for that folder on the holder's handler, keeping any
 * earlier mode, limit and selection, and then opens the select screen.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.FolderAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.MediaManager;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.mediadata.MediaData;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.mediadata.MediaSelectionData;

import im.taltevan.R;

import java.util.List;

@ViewLayoutId(R.layout.photoalbum)
@SuppressLint("ValidFragment")
public class PhotoAlbumView extends BaseView
{
	private BaseActivity activity = null;
	private FolderAdapter adapter;
	private MediaManager mediaManager;
	private PhotoSelectHolder optionManager = null;

	public static PhotoAlbumView create(BaseActivity activity)
	{
		PhotoAlbumView view = new PhotoAlbumView();
		view.setActivity(activity);
		return view;
	}

	@Override
	public void setActivity(BaseActivity activity)
	{
		// There is no same-activity check, so each call refetches the holder and re-initialises
		// the shared MediaManager with the application context.
		super.setActivity(activity);
		this.activity = activity;
		this.optionManager = this.activity.getMainApp().getPhotoSelectHolder();

		mediaManager = MediaManager.getInstance();
		mediaManager.init(activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(R.id.ambum_pull);
		RelativeLayout noDataRl = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
		ImageView noDatav = (ImageView) rootView.findViewById(R.id.noDataIv);
		noDatav.setImageResource(R.drawable.ic_no_image);
		TextView tv = (TextView) rootView.findViewById(R.id.noDataTextTv);
		tv.setText(R.string.no_album_data);
		List<MediaFolder> folders = mediaManager.getFolders();
		// The empty-state panel is shown only when there are zero folders; the list is still given
		// an adapter.
		noDataRl.setVisibility(folders.size() == 0 ? View.VISIBLE : View.GONE);
		createAdapter(folders);
		setItemClickListener();
		listView.setAdapter(adapter);
		// Turns select mode off on the current handler each time the view is built.
		this.optionManager.getHandler().setSelectMode(false);
		return rootView;
	}

	private void createAdapter(List<MediaFolder> folders)
	{
		adapter = new FolderAdapter(this.activity, folders);
	}

	private void setItemClickListener()
	{
		adapter.setFolderListener(new FolderAdapter.OnFolderClickListener() {
			@Override
			public void onFolderClick(int position)
			{
				MediaFolder mediaFolder = adapter.getFolder(position);
				BaseImageOpt opt = optionManager.getHandler();

				// Without a handler the click is only logged and nothing opens.
				if (opt == null) {
					TaltevanLog.error("photo_dev", "PhotoAlbumView:onItemClick:85:opt == null");
				} else {
					MediaSelectionData mediaData;
					if (opt.getMediaData() == null) {
						// With no earlier selection, a new one is built for the folder and marked
						// as coming from the album.
						mediaData = new MediaSelectionData(mediaFolder);
						mediaData.setFromAlbum(true);
					} else {
						MediaData mediaData1 = opt.getMediaData();
						// Keeps the earlier mode, maximum count and selected items but points the
						// selection at the tapped folder, then recomputes the selection against
						// it.
						mediaData = new MediaSelectionData(
								mediaData1.getMode(),
								true,
								mediaData1.getMaxCount(),
								mediaData1.getSelected(),
								mediaFolder);
						mediaData.refreshSelection();
					}

					// Stored on the handler before the select screen is opened.
					opt.setMediaData(mediaData);
					ActivitySwitcher.openPhotoSelect(activity);
				}
			}
		});
	}

	@Override
	public void onShow()
	{
		// Needs the adapter created in onCreateView; it only redraws the folder list read at
		// creation.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.backWithRelease();
				break;

			default:
				break;
		}

		// Returns true for every menu item, including ones it ignores.
		return true;
	}
}
