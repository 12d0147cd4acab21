/*
 * Opens media previews from a chat message. Both static methods walk the groups of a message list,
 * collecting file names and sizes of eligible items, and look for the item whose message id equals
 * the title. Depending on what they find, they pass either that message's own files or the
 * collected list to a preview activity.
 */
package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.core.MainApp;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;

import java.util.ArrayList;

public class MessageActionSpan extends ListenableSpan {

	private String key = null;
	private String title = null;
	private int position;
	private int mode = 0; // 0/1/2

	public MessageActionSpan(MainApp app, String key, final int mode) {
		super(app);
		this.key = key;
		this.mode = mode;
		// The listener reads title and position only when clicked, so setTitle and setPosition may
		// be called after construction.
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				openMessage(app, widget, mode, title, position);
			}
		});
	}

	/**
	 * Mode 1 opens the current image preview when index lies inside the loader's URL list. Modes 0
	 * and 2 scan messages, and any other mode does nothing.
	 */
	public static void openMessage(MainApp app, View widget, int mode, String title, int index) {
		switch ( mode ) {
		case 1:
			if (index < app.getChatImageLoader().getImageUrls().size()) {
				ActivitySwitcher.openImagePreviewForCurrent(app, index);
			}
			break;
			
		case 0:
		case 2:
		{
			MsgViewData msgData = null;
			String targetId = app.getChatMsgManager().getHashKey();
			String targetTitle = app.getChatMsgManager().getChatName();
			int position = 0;
			int operateType = 1;
			// Mode 0 reads the current message list and mode 2 reads the view data root; mode 2
			// also changes the operate type passed to the preview from 1 to 6.
			ChatMsgListener mgr = ( mode == 0 ) ? app.getChatMsgManager().getCurrentMsgList() : app.getChatMsgManager().getViewDataRoot();
			if ( mode == 2 ){
				operateType = 6;
			}
			// A null source opens nothing.
			if ( mgr != null ){
				ArrayList<String> photoFileNames = new ArrayList<String>();
				ArrayList<Integer> photoSizes = new ArrayList<Integer>();
    		for ( int i = 0; i < mgr.getGroupCount(); ++i ){
    			SortedViewDataList gridData = mgr.getGroup(i);
    			if ( gridData == null ){
    				continue;
    			}
					// a group with type id 99999999 ends the scan
					if ( gridData.getTypeId() == 99999999 ){
						break;
					}
    			for ( int j = 0; j < gridData.getCount(); ++j ){
    				MsgViewData data = gridData.getItemAt(j);
    				// If several items share the title, the last one wins. Position is the number
    				// of files collected before this item plus index, so 4 earlier files and index
    				// 1 give 5.
    				if ( data.getMsgId().equals(title) ){
    					position = photoFileNames.size() + index;
    					msgData = data;
    				}
    				ArrayList<String> fileNames = data.getFileNames();
    				ArrayList<Integer> fileSizes = data.getFileSizes();
    				for ( int k = 0; k < fileNames.size(); ++k ){
    					// Items that are pending upload or ready to play add no files, and neither
    					// do items whose first span builds a FileSpan. This check runs once per
    					// file name.
    					if ( !data.isPendingUpload() && !data.isReadyToPlay() ){
    						String filename = fileNames.get(k);
    						SpanItem span = data.getSpanList().get(0);
								if ( span.createSpan(app) instanceof FileSpan ){
									continue;
								}
    						photoFileNames.add(filename);
    						photoSizes.add(fileSizes.get(k));
    					}
    				}
    			}
    		}
				// A matched message whose first span builds a FileSpan opens nothing. With no
				// match the span is null, so the collected list opens at position 0.
				Object span = ( msgData != null )
						? msgData.getSpanList().get(0).createSpan(app)
						: null;
				if ( !(span instanceof FileSpan) ) {
					// A matched message with a positive start time opens its own file names at the
					// raw index, along with its start time and duration.
					if (msgData != null && msgData.getStartTime() > 0L) {
						ActivitySwitcher.openChatPhotoPreview(app, title, targetId, targetTitle, index, msgData.getFileNames(),
								msgData.getStartTime(), msgData.getDuration(), 1);
					} else {
						ActivitySwitcher.openChatPhotoPreviewFromView(widget, app, title, targetId, targetTitle, position,
								photoFileNames, photoSizes, operateType);
					}
				}
			}
		}
		break;
		}
	}
	
	/**
	 * Runs the same scan and choices as openMessage, except that items are not filtered by
	 * FileSpan. Both preview calls end with 2, where openMessage passes 1 and its operate type.
	 */
	public static void openLinkedMessage(MainApp app, View widget, int mode, String title, int index) {
		switch ( mode ) {
		case 1:
			if (index < app.getChatImageLoader().getImageUrls().size()) {
				ActivitySwitcher.openImagePreviewForCurrent(app, index);
			}
			break;
			
		case 0:
		case 2:
		{
			MsgViewData msgData = null;
			String targetId = app.getChatMsgManager().getHashKey();
			String targetTitle = app.getChatMsgManager().getChatName();
			int position = 0;
			ChatMsgListener mgr = ( mode == 0 ) ? app.getChatMsgManager().getCurrentMsgList() : app.getChatMsgManager().getViewDataRoot();
			if ( mgr != null ){
				ArrayList<String> photoFileNames = new ArrayList<String>();
				ArrayList<Integer> photoSizes = new ArrayList<Integer>();
    		for ( int i = 0; i < mgr.getGroupCount(); ++i ){
    			SortedViewDataList gridData = mgr.getGroup(i);
    			if ( gridData == null ){
    				continue;
    			}
					// a group with type id 99999999 ends the scan
					if ( gridData.getTypeId() == 99999999 ){
						break;
					}
    			for ( int j = 0; j < gridData.getCount(); ++j ){
    				MsgViewData data = gridData.getItemAt(j);
    				if ( data.getMsgId().equals(title) ){
    					position = photoFileNames.size() + index;
    					msgData = data;
    				}
    				ArrayList<String> fileNames = data.getFileNames();
    				ArrayList<Integer> fileSizes = data.getFileSizes();
    				for ( int k = 0; k < fileNames.size(); ++k ){
    					if ( !data.isPendingUpload() && !data.isReadyToPlay() ){
								String filename = fileNames.get(k);
    						photoFileNames.add(filename);
    						photoSizes.add(fileSizes.get(k));
    					}
    				}
    			}
    		}
				Object span = ( msgData != null )
						? msgData.getSpanList().get(0).createSpan(app)
						: null;
				if ( !(span instanceof FileSpan) ) {
					if (msgData != null && msgData.getStartTime() > 0L) {
						ActivitySwitcher.openChatPhotoPreview(app, title, targetId, targetTitle, index, msgData.getFileNames(),
								msgData.getStartTime(), msgData.getDuration(), 2);
					} else {
						ActivitySwitcher.openChatPhotoPreviewFromView(widget, app, title, targetId, targetTitle, position,
								photoFileNames, photoSizes, 2);
					}
				}
			}
		}
		break;
		}
	}


	/**
	 * Clicks are ignored when the span was built with a null key.
	 */
	@Override
	public void onClick(View widget) {
		if ( this.key != null ){
			super.onClick(widget);
		}
	}
	
	public void setTitle(String v) {
		this.title = v;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
}
