/*
 * Hosts a WebBroswerView whose setup is driven by intent extras. initHeadMenu reads the browser
 * type, style, URL, title and ids, configures the view and loads it, and it runs again from
 * onNewIntent. On onStop, afterLayout writes set_data_lock into the intent stored in the app's
 * activity stack, and a later initHeadMenu that sees the lock skips setup. browserType decides the
 * head menu items, whether back is allowed, and where onHomeSelected navigates.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.AppLog;
import com.taltevan.serialization.webShowCallback.BaseWebShowCallback;
import com.taltevan.view.WebBroswerView;

import im.taltevan.R;

public class WebBroswerActivity extends BaseActivityWithToolBar {
    private String pageTitle;
    private int fromChatting = 0;
    private int browserType = -1;
    private int browserStyle = 0;
    private WebBroswerView webBrowserView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature is requested before super.onCreate, because Android rejects window
        // feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        webBrowserView = WebBroswerView.newInstance(this);
        initHeadMenu();
        setToolbarContent(webBrowserView);
        // pageTitle was filled by initHeadMenu; it stays null when extras are missing or locked,
        // or when they carry a callback.
        setLeftText(pageTitle);
        getToolbar().setNavigationIcon(R.drawable.cc_btn_close);

    }

    private void initHeadMenu() {
        if (webBrowserView != null) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A locked intent leaves the view, browserType, browserStyle and pageTitle
                    // untouched.
                    boolean dataLock = bundle.getBoolean("set_data_lock", false);

                    if (dataLock) {
                        AppLog.info("WebBrowser", "processIntent, dataLock!!");
                    } else {
                        int webBrowserType = bundle.getInt("web_browser_type");
                        browserType = webBrowserType;
                        // A non-null callback is passed to the view, and nothing else is
                        // configured or loaded here.
                        BaseWebShowCallback webShowCallbackData = (BaseWebShowCallback) bundle.getSerializable("web_show_callback");
                        String webUrl = bundle.getString("web_url");
                        String title = bundle.getString("web_title");
                        int browserStyle = bundle.getInt("web_browser_style");
                        this.browserStyle = browserStyle;

                        // A nonzero value means the page was opened from a chat, and
                        // onHomeSelected then asks the chat manager to refresh.
                        fromChatting = bundle.getInt("is_from_chating");
                        int requestSeq = bundle.getInt("request_seq");
                        int      appId = bundle.getInt("app_id");
                        int      approvalFlag = bundle.getInt("approval_flag");

                        webBrowserView.setWebShowCallback(webShowCallbackData);

                        if (webShowCallbackData == null) {
                            webBrowserView.setBrowserType(webBrowserType);
                            webBrowserView.setUrl(webUrl);
                            webBrowserView.setRequestSeq(requestSeq);
                            webBrowserView.setAppId(appId);
                            webBrowserView.setApprovalFlag(approvalFlag);
                            webBrowserView.setUrlFix(bundle.getString("url_fix", null));
                            AppLog.info("WebBrowser", "processIntent, actType=" + webBrowserType
                                    + ", url=" + webUrl + ", title=" + title + ", style=" + browserStyle);

                            // Type 1 takes inline web_content. Types 4 and 15 take group_id, and
                            // type 4 also replaces the title. Type 9 takes the enterprise app hash
                            // key and enterprise_id, which defaults to -1.
                            switch (webBrowserType) {
                                case 1:
                                    String webContent = bundle.getString("web_content");
                                    webBrowserView.setContent(webContent);
                                    break;
                                case 4:
                                    title = getString2(R.string.security_management);
                                    // falls through to read the group id
                                case 15: {
                                    int groupId = bundle.getInt("group_id");
                                    webBrowserView.setGroupId(groupId);
                                    break;
                                }
                                case 9: {
                                    String appHashKey = bundle.getString("web_app_hash_key");
                                    int enterpriseId = bundle.getInt("enterprise_id", -1);
                                    webBrowserView.setEnterpriseApp(enterpriseId, appHashKey);
                                    break;
                                }
                                default:
                                    break;
                            }
                            this.pageTitle = title;
                            webBrowserView.load();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void registerMessageHandlers() {
        // 没有子协议
    }

    /**
     * Back is refused while the view reports act state 5, 7, 13 or 14.
     */
    @Override
    protected boolean canGoBack() {
        boolean allowBack = true;
        if (webBrowserView != null) {
            int state = webBrowserView.getActState();
            if (state == 5 || state == 14
                    || state == 7 || state == 13) {
                allowBack = false;
            }
        }
        return allowBack;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webBrowserView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, the stored intent is locked, so a later initHeadMenu on that intent skips
        // setup.
        afterLayout();
    }

    /**
     * Every result goes to the view; super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webBrowserView != null) {
            webBrowserView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initHeadMenu read the new extras.
        setIntent(intent);
        initHeadMenu();
    }

    /**
     * Looks up this activity's intent in the app's activity stack rather than using getIntent();
     * with no stored intent nothing changes.
     */
    private void afterLayout() {
        Intent intent = getMainApp().getActivityStack().getIntent(getActivityClassName());
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            AppLog.info("WebBrowser", "setDataLock!!");
            bundle.putBoolean("set_data_lock", true);
            intent.putExtras(bundle);
        }
    }

    @Override
    protected boolean onSystemBackKey() {
        AppLog.debug("WebBrowser", "action, systemBackKeyClick");
        // The system back key is handed to the view with false and always reported as consumed.
        webBrowserView.handleBack(false);
        return true;
    }


    @Override
    public void onHomeSelected() {
        // Type 16 opens settings and then leaves. Without a LoginActivity on the stack, type 5
        // opens login and type 14 opens main page 4 before leaving, and other types just leave.
        // Otherwise it switches to the previous activity.
        setExitFlag(true);
        if (fromChatting != 0) {
            getMainApp().getChatMsgManager().setNeedRefresh(true);
        }
        if (browserType == 16) {
            ActivitySwitcher.openSetting(this);
            getMainApp().getActivityStack().remove(getActivityClassName());
            onBackPressed();
        } else if (getMainApp().getActivityStack().findActivity(LoginActivity.class.getName()) == null) {
            if (browserType == 5) {
                ActivitySwitcher.openLoginActivity(this);
            } else if (browserType == 14) {
                ActivitySwitcher.openMainActivityPage(this, 4);
            }
            getMainApp().getActivityStack().remove(getActivityClassName());
            onBackPressed();
        } else {
            switchToLastActivity();
        }
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        // Types 0, 5, 7, 13, 14 and 16 get no menu item; type 11 gets a feedback item; any other
        // type adds a more button only when browserStyle is 2.
        switch (browserType) {
            case 0:
            case 5:
            case 7:
            case 13:
            case 14:
            case 16:
                break;
            case 11:
                headMenu.setItem(0, false, R.string.question_feedback);
                break;
            default:
                if (browserStyle == 2) {
                    headMenu.setItem(2, true, R.drawable.bar_btn_more);
                }
                break;
        }
    }
}
