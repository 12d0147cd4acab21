/*
 * Holds session state for the signed-in user outside any screen: refresh and search-paging values,
 * selected ids, a DataStore cache, the current chat, and login-screen event state.
 * registerHandlers fills two values from server messages. Command 30 sub-command 2 rebuilds a map
 * from keys to lists of strings read through getTags, and command 6 sub-command 34 sets whether
 * another client is online. refreshNewCount and saveServerCount work as a pair over a count kept
 * in AppInfoPrefs.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.FileUtils;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.FileSizeUtil;
import com.taltevan.misc.util.CrashReporter;
import com.taltevan.objmgr.DataStore;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.processPM.EnterprisePacket;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.SpecialViewData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class UserSettings {
    
    private boolean refreshing = false;
    private int serverCount = 0;
    private boolean hasNewMessages = false;
    
    private int searchPage = 0;
    private String searchKeyword = "";
    private boolean hasMore = false;
    private String searchHint = null;
    /**
     * Public, and cleared only by reset. Nothing here sets it to true.
     */
    public boolean needsRefresh = false;
    private boolean otherClientOnline = false;
    private int retryCount = 0;
    /**
     * recentList and selectedIds stay null until set, so their getters may return null.
     */
    private LinkedList<SpecialViewData> recentList;
    private BaseViewData currentChat = null;
    private Hashtable<String, ArrayList<String>> tagMap;

    public DataStore getDataCache() {
		return dataCache;
	}

	private DataStore dataCache;

	private MainApp app;
    private ArrayList<Integer> selectedIds;
    
    /**
     * The DataStore is built from the application context, and the tag map starts empty.
     */
    public UserSettings(MainApp ramgrid) {
        this.app = ramgrid;
        dataCache = new DataStore(app.getApplicationContext());
        tagMap = new Hashtable<String, ArrayList<String>>();
    }
    
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
    
    public boolean isRefreshing() {
        return refreshing;
    }
    
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    public boolean hasMore(){
        return this.hasMore;
    }
    
    /**
     * Compares the current file count with what AppInfoPrefs returns from getLastCrashTime, which
     * saveServerCount writes through setLastCrashTime. If the saved count is 5 and the count is
     * now 7, the flag becomes true; at 7 or fewer it stays false. Without file utilities the count
     * is 0 and the flag is false.
     */
    public void refreshNewCount() {
        hasNewMessages = false; 
        serverCount = 0;
        FileUtils fileUtil = app.getFileUtils();
        if (fileUtil != null) {
            serverCount = FileSizeUtil.getFileCount(fileUtil);
            int oldCount = AppInfoPrefs.getInstance(app).getLastCrashTime(); // 上次保存的数量
            hasNewMessages = serverCount > oldCount;
        }
    }
    // 保存当前的数量
    public void saveServerCount() {
        // Stores the last counted value without recounting, so the next refreshNewCount flags only
        // files added since.
        hasNewMessages = false;
        AppInfoPrefs.getInstance(app).setLastCrashTime(serverCount);
    }
    
    public boolean hasNewMessages() {
        return hasNewMessages;
    }
    
    public void reset() {
        refreshing = false;
        needsRefresh = false;
        // Clears the list in place, so a list handed over by setSelectedIds is emptied for its
        // owner too.
        if (selectedIds != null) selectedIds.clear();
        // Search state and the login-screen fields are not touched by reset.
        refreshNewCount();
        dataCache.clear();
  
    }
    
    public void resetSearch() {
        // The search hint survives this call.
        searchKeyword = "";
        searchPage = 0;
    }
    
    public void setSearchPage(int page) {
        searchPage = page;
    }
    
    public int getSearchPage() {
        return searchPage;
    }
    
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }
    
    public String getSearchKeyword() {
        return searchKeyword;
    }


    public void setSearchHint(String hint) {
        searchHint = hint;
    }

    public String getSearchHint() {
        return searchHint;
    }
    
    public BaseViewData getCurrentChat() {
        return currentChat;
    }
    
    public void setCurrentChat(BaseViewData item) {
        currentChat = item;
    }
    
    public void registerHandlers(final BaseActivity activity) {
    	
        activity.registerCmdListener(30, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                EnterprisePacket enterprisePacket = EnterprisePacket.fromBundle(msg.getData());
                switch (enterprisePacket.getSubCMD()) {
                    case 2: {
                    	// Each reply replaces the whole map. A key repeated within one reply keeps
                    	// its last list.
                    	tagMap.clear();
                    	int urlKeySize = enterprisePacket.getUrlKeySize();
                    	for (int i = 0; i < urlKeySize; ++i) {
                    		int keySize = enterprisePacket.getUrlKeySizePerKey(i);
                    		// Sized to the count the packet gives for key i, and filled with that
                    		// many strings.
                    		ArrayList<String> tags = new ArrayList<String>(keySize);
                    		for (int j = 0; j < keySize; ++j) {
                    			tags.add(enterprisePacket.getUrlPerKey(i, j));
                    		}
                    		tagMap.put(enterprisePacket.getUrlKey(i), tags);
                    	}
                    	break;
                    }
                    default:
                    	break;
                }
            }
        });

    	activity.registerCmdListener(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
            	LoginMessage loginMessage = LoginMessage.fromBundle(msg.getData());
				// Other sub-commands of command 6 are ignored.
				switch (loginMessage.getSubCMD()) {
					case 34: {
						// otherClientOnline follows isPcOnline and is false until the first sub-command 34
						// reply.
						otherClientOnline = loginMessage.isPcOnline();
						break;
					}
				}
            }
        });
    	
    };

    public LinkedList<SpecialViewData> getRecentList() {
		return recentList;
	}

	public void setRecentList(LinkedList<SpecialViewData> recentList) {
		this.recentList = recentList;
	}
	
	public ArrayList<String> getTags(final String avatarUrl) {
		return CrashReporter.getValues(tagMap, avatarUrl);
	}

	public void setSelectedIds(ArrayList<Integer> selectedIds) {
		this.selectedIds = selectedIds;
	}
	
	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}


    // The login screen's state: the account shown, and the event (e.g. a forced logout) to tell.
    private String userId = "";
    private int eventType = 0;
    private String eventMessage = "";
    private boolean notFromLauncher = false;
    private Object callback;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // Null becomes the empty string, so getUserId and getAccountInfo never return null.
        this.userId = userId == null ? "" : userId;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * 0 is the value cancelNotify restores.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage == null ? "" : eventMessage;
    }

    /** The event was shown: it is not told again. */
    public void cancelNotify() {
        eventType = 0;
        eventMessage = "";
    }

    public void setNotFromLauncher(boolean notFromLauncher) {
        this.notFromLauncher = notFromLauncher;
    }

    /** Whether the screen is on, so a message may light it. */
    public boolean isWakeOnScreen() {
        // Returns false when the power service is missing. isInteractive reports whether the
        // device is ready for interaction, which includes the screen being on.
        android.os.PowerManager pm = (android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** Another client of the account (e.g. the PC client) is logged in. */
    public boolean isOtherClientOnline() {
        return otherClientOnline;
    }

    /** 0 while logged out, 1 once logged in. */
    public int getLoginState() {
        // Reads the app's state on each call rather than caching it.
        return app.isLoggedIn() ? 1 : 0;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    /** The account as the contact picker identifies it: the shown account id. */
    public String getAccountInfo() {
        // Returns the same value as getUserId.
        return userId;
    }
}
