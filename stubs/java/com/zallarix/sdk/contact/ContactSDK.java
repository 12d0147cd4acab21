package com.zallarix.sdk.contact;

import android.app.Activity;
import android.content.Context;

import com.zallarix.sdk.contact.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's contact (CRM) SDK: no artifact of it exists, and its server and its
 * own contact screens are not rebuilt. It keeps its state in memory: contacts shared to a user
 * key are the contact list that user key then gets. Answers come at once. It has no contact list
 * screen, so showContactList() only logs that.
 */
public final class ContactSDK {

    private static final String TAG = "ContactSDK";
    private static ContactSDK instance;

    private final Map<String, List<ContactInfo>> shared = new HashMap<String, List<ContactInfo>>();
    private ContactSDKCallback callback;
    private ContactSDKLogCallback log;
    private Context context;
    private int appType;
    private Object accountInfo;
    private String accountToken;

    private ContactSDK() {
    }

    public static synchronized ContactSDK getInstance() {
        if (instance == null) {
            instance = new ContactSDK();
        }
        return instance;
    }

    public void setContactSDKCallback(ContactSDKCallback callback) {
        this.callback = callback;
    }

    public void setContactSDKLogCallback(ContactSDKLogCallback log) {
        this.log = log;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        log("init, app type " + appType);
    }

    public void setAccountInfo(Object accountInfo, String token) {
        this.accountInfo = accountInfo;
        this.accountToken = token;
    }

    public void clearAccountInfo() {
        accountInfo = null;
        accountToken = null;
        shared.clear();
    }

    public void showContactList(Activity activity) {
        log("no contact list screen in this stand-in");
    }

    /** Answers the contacts shared so far to that user key. */
    public void getContactListInfo(Activity activity, String userKey, String token, ContactSDKCallback2 result) {
        List<ContactInfo> contacts = shared.get(userKey);
        result.onSuccess(contacts == null ? new ArrayList<ContactInfo>() : new ArrayList<ContactInfo>(contacts));
    }

    /** Shares contacts to a user key; answers true once they are kept. */
    public void share(Activity activity, String userKey, String token, List<ContactInfo> contacts, String targets,
            ContactSDKCallback2 result) {
        if (userKey == null || contacts == null) {
            result.onException(new IllegalArgumentException("no user key or contacts"));
            return;
        }
        List<ContactInfo> kept = shared.get(userKey);
        if (kept == null) {
            kept = new ArrayList<ContactInfo>();
            shared.put(userKey, kept);
        }
        kept.addAll(contacts);
        result.onSuccess(Boolean.TRUE);
    }

    private void log(String msg) {
        if (log != null) {
            log.i(TAG, msg);
        }
    }
}
