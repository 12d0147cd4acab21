/*
 * Runs the private-chat screen by driving the app's shared SafeChatFragment. setupContent makes
 * sure the fragment has a chat hash key, falling back to the last one. onChatLoad binds the view,
 * restores the draft state, loads data and starts the task manager. onSaveState saves the draft,
 * locks the fragment and pauses both the fragment and the task manager. The locked flag is set on
 * save and leave, and cleared on start, resume and destroy. Leaving goes through afterLayout,
 * which marks the screen as exiting and opens the private chat home.
 */
package com.taltevan.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.RecentChatManager;
import com.taltevan.processPM.PmRequest;
import com.taltevan.view.SafeChatView;

public class SafeChatActivity  extends BaseActivityWithToolBar {
	
	private SafeChatView safeChatView;

	/**
	 * Set only by afterLayout. onSaveState passes it as the clean flag and, when it is true,
	 * resets the highlighted index to -1.
	 */
	private boolean isExiting=false;
	/**
	 * Keeps the snap-chat item removal in onChatLoad to the first load after arriving from the
	 * chat home; afterLayout resets it.
	 */
	private boolean isImageFromChatHome = false;

	@Override
	protected boolean setupContent(Bundle savedInstanceState) {		
		SafeChatFragment safeChatFragment = getMainApp().getSafeChatFragment();
		// With no current hash key, the last one is restored together with the last chat name. If
		// there is no last key either, nothing is set up and false is returned.
		if (TextUtils.isEmpty(safeChatFragment.getHashKey())) {
			String hashKey = safeChatFragment.getLastHashKey();
			if(TextUtils.isEmpty(hashKey)){
				TaltevanLog.error("log_debug", " hashKey is null, hashKey = " + hashKey);
				return false;
			}
			safeChatFragment.setChatObject(hashKey, safeChatFragment.getLastChatName());
		}
		safeChatView = SafeChatView.create(this);
		setReleaseOnSwitchOut(false);
		setToolbarContent(safeChatView);		
		return true;
	}
	
	@Override
	public boolean isHeadMenuEnabled() {
		return true;	
	}
	

	@Override
	public void initHeadMenuButtons() {
		this.safeChatView.updateHeadBar();
	}
	@Override
	protected boolean onSecretKeyCheck() {
		this.safeChatView.hideChatPanel();
		return super.onSecretKeyCheck();
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		// If the fragment has lost its hash key or the view was never created, the screen is left
		// through afterLayout instead of being refreshed.
		if (TextUtils.isEmpty(this.getMainApp().getSafeChatFragment().getHashKey()) || safeChatView == null) {
			afterLayout();
		} else {
			this.safeChatView.refreshView();
		}
	}
	/**
	 * Only returns the view; despite the name it builds no menu.
	 */
	public SafeChatView initHeadMenu() {
		return safeChatView;
	}
	
	@Override
	protected boolean onChatLoad(){
		// Without a hash key the load is refused before any view or fragment state changes.
		String hashKey = getMainApp().getSafeChatFragment().getHashKey();
		if(TextUtils.isEmpty(hashKey)){
			TaltevanLog.error("log_debug", " hashKey is null,hashKey = " + hashKey);
			return false;
		}
		this.safeChatView.setActivity(this);
		MainApp app = this.getMainApp();
		SafeChatFragment safeChatFragment = app.getSafeChatFragment();
		app.setCurrentHashKey(safeChatFragment.getHashKey());
		
		// Avatars are turned on only for initLocalData and only when the fragment is locked; the
		// flag is cleared right after in every case.
		if (safeChatFragment.isLocked()) {
			safeChatFragment.setShowingAvatars(true);
		}
		this.safeChatView.initLocalData();		
		safeChatFragment.setShowingAvatars(false);
		
		// Puts the edit state saved for this hash key into the view, or registers a request when
		// none is stored.
		this.loadChatSecretKey();
		
		app.getSafeChatFragment().resume();
		app.getTaskManager().start();
		this.getMainApp().getSafeChatFragment().loadData();
		boolean fromChatHome= getIntent().getBooleanExtra("is_from_chat_home", false);
		this.safeChatView.resetFootBar();
		// Example: opened with is_from_chat_home true, the first load removes snap-chat items and
		// sets the flag, so later loads skip this until afterLayout clears it.
		if (fromChatHome && !isImageFromChatHome ) {
			isImageFromChatHome = true;
			safeChatView.getChatListManager().removeSnapChatItems();
		}
		safeChatFragment.setFlagged(false);
		// A locked fragment keeps messages hidden and applies its pause state; an unlocked one
		// shows them.
		if(!safeChatFragment.isLocked())
			this.safeChatView.setMsgVisible(true);
		else {
			safeChatFragment.applyPauseState();
			safeChatView.setMsgVisible(false);
		}
		return true;
	}
	
	@Override
	protected boolean onBackPressedHandled(){
		SafeChatFragment fragement = getMainApp().getSafeChatFragment();
		// While the fragment is paused, back only reveals the messages again and is consumed.
		if( fragement != null && fragement.isPaused()){
			this.safeChatView.setMsgVisible(true);
			return true;
		}
		
		// When dismissPanel returns false, back leaves the chat through afterLayout; either way
		// the press is consumed.
		if(!this.safeChatView.dismissPanel()){
			afterLayout();
		}
		return true;
	}
	
	@Override
	protected void onLayoutReady() {
		getMainApp().getSafeChatFragment().attach(this);
		// the private chat list's rows follow the chat while this screen is on top
		getMainApp().getRecentChatManager().registerHandlers(this);
	}


	/**
	 * Leaves the chat. It sets the release and exiting flags, opens the private chat home, goes
	 * back, dismisses any panel and registers a process request. It also clears the chat-home flag
	 * so the next entry removes snap-chat items again.
	 */
	public void afterLayout(){
		setReleaseOnSwitchOut(true);
		isExiting=true;
		ActivitySwitcher.openSafeChatHome(this);
		onBackPressed();
		if(safeChatView!= null)
			this.safeChatView.dismissPanel();

		registerProcessMessage(PmRequest.createWithSubCmd(26));
		isImageFromChatHome=false;
	}
	/**
	 * Stores the view's current edit state in the fragment under the current hash key, or the last
	 * one if there is no current key; with neither, nothing is saved. Only when the recent-chat
	 * manager reports a changed label are the recent entry and a draft request updated. An empty
	 * label clears the draft with edit time 0, while label "hi" gives update(hashKey, "hi",
	 * serverSeconds) and the same time in the request.
	 */
	private void saveDraft(){
		MainApp app = getMainApp();
		EditState editState = safeChatView.getCurrentMsg();
		SafeChatFragment safeChatFragment = app.getSafeChatFragment();
		RecentChatManager recentChatManager = app.getRecentChatManager();
		String hashKey = safeChatFragment.getHashKey();
		if(TextUtils.isEmpty(hashKey)){
			hashKey = safeChatFragment.getLastHashKey();
		}
		
		if(TextUtils.isEmpty(hashKey))
			return ;
		String draftLabel=editState.getLabel();
		safeChatFragment.putCallback(hashKey, editState);
		
		int editTime=0;
		if(recentChatManager.hasChanged(hashKey, draftLabel)){
			
			if(TextUtils.isEmpty(draftLabel))
				recentChatManager.update(hashKey, "", editTime, this);
			else{
				editTime=TimeUtil.getServerSeconds();
				recentChatManager.update(hashKey, draftLabel, editTime, this);				
			}
			
			PmRequest request=PmRequest.createWithSubCmd(54);
			request.setHashKey(hashKey);
			request.setDraftPureText( editState.getLabel());
			request.setDraftOriginalText(editState.getContent());
			request.setDraftEditTime(editTime);
			this.registerProcessMessage(request);
			
		}
	}
	private void loadChatSecretKey(){
		SafeChatFragment safeChatFragment = getMainApp().getSafeChatFragment();
		EditState editState = safeChatFragment.getCallback(safeChatFragment.getHashKey());
		this.safeChatView.setEditState(editState);
		if(editState==null){
			this.registerProcessMessage(PmRequest.createWithSubCmd(25));
		}
	}
	
	@Override
	protected void onSaveState(){
		MainApp mainApp=this.getMainApp();
		
		// The recent-photo shortcut is hidden before the draft is saved.
		if(safeChatView.getChatListManager()!=null)
			safeChatView.getChatListManager().hideFastPhoto();

		this.saveDraft();
		SafeChatFragment safeChatFragment = mainApp.getSafeChatFragment();
		safeChatFragment.setLocked(true);

		// The clean flag is true only when the screen is being left through afterLayout.
		registerProcessMessage(PmRequest.createWithCleanFlag(this.isExiting));
		
		getMainApp().getSafeChatFragment().pause();
		getMainApp().getTaskManager().stop();
		
		// Only on exit is the highlight cleared, so a screen that is merely backgrounded keeps it.
		if(isExiting)
			safeChatFragment.setHighlightedIndex(-1);
		safeChatView.onLeave();

		super.onSaveState();
	}
	/**
	 * Stops the periodic ticker and the fragment, and locks the fragment, before the base leave
	 * handling runs.
	 */
	@Override
	public void onLeave(){
		getMainApp().getPeriodicTicker().stop();
		getMainApp().getSafeChatFragment().stop();
		getMainApp().getSafeChatFragment().setLocked(true);
		super.onLeave();		
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getMainApp().getSafeChatFragment().setLocked(false);
	}
	/**
	 * Both start and resume unlock the fragment, undoing the lock set in onSaveState and onLeave.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.getMainApp().getSafeChatFragment().setLocked(false);
	}
	/**
	 * The fragment is unlocked and released before super.onDestroy, and the view reference is
	 * dropped after it.
	 */
	@Override
	public void onDestroy(){
		this.getMainApp().getSafeChatFragment().setLocked(false);
		getMainApp().getSafeChatFragment().release();		
		super.onDestroy();		
		safeChatView = null;
	}

}
