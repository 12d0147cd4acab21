package com.taltevan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.UrlConfig;
import com.taltevan.processPM.AttachmentMessage;
import com.taltevan.serialization.webShowCallback.BaseWebShowCallback;
import com.taltevan.widget.CCWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import im.taltevan.R;

/**
 * The in-app browser page: loads a URL (or, for type 1, a piece of HTML) in the CCWebView with a
 * progress bar, lets pages pick files (onActivityResult), and walks back through the page history
 * before leaving. The browser type is also the act state the activity reads to block back while
 * a flow (5, 7, 13, 14) is open. Types 4 (security center), 15 (group info) and 9 (an enterprise
 * web app) get no URL: their page is built from the ids on the setting's web address. A result
 * the page asked for (a scan, a pick, an upload) comes back to the open browser and is handed to
 * the page as onWebShowCallback(data).
 */
@ViewLayoutId(R.layout.web_broswer_view)
public class WebBroswerView extends BaseView {

    private static final int FILE_CHOOSER_REQUEST = 0x5001;

    private CCWebView ccWebView = null;
    private ProgressBar progressBar = null;
    private int browserType = -1;
    private String url = null;
    private String urlFix = null;
    private String content = null;
    private int requestSeq = -1;
    private int appId = -1;
    private int approvalFlag = -1;
    private int groupId = 0;
    private int enterpriseId = -1;
    private String appHashKey = null;
    private BaseWebShowCallback webShowCallback = null;
    private ValueCallback<Uri[]> fileCallback = null;
    private boolean loadAsked = false;

    public static WebBroswerView newInstance(BaseActivity activity) {
        WebBroswerView view = new WebBroswerView();
        view.setActivity(activity);
        return view;
    }

    public void setWebShowCallback(BaseWebShowCallback callback) {
        this.webShowCallback = callback;
        if (callback != null && ccWebView != null) {
            callPage(callback.getData());
        }
    }

    /** Hands the page a result it asked for, as onWebShowCallback(data). */
    private void callPage(String data) {
        ccWebView.getWebView().evaluateJavascript("onWebShowCallback(" + JSONObject.quote(data) + ")", null);
    }

    public void setBrowserType(int type) {
        this.browserType = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The address used when no URL is given. */
    public void setUrlFix(String urlFix) {
        this.urlFix = urlFix;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRequestSeq(int requestSeq) {
        this.requestSeq = requestSeq;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setApprovalFlag(int approvalFlag) {
        this.approvalFlag = approvalFlag;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setEnterpriseApp(int enterpriseId, String appHashKey) {
        this.enterpriseId = enterpriseId;
        this.appHashKey = appHashKey;
    }

    public int getActState() {
        return browserType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ccWebView = (CCWebView) rootView.findViewById(R.id.cc_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_web_progress);
        WebView webView = ccWebView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = callback;
                baseActivity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        if (loadAsked) {
            load();
        }
        return rootView;
    }

    /**
     * The files the page had picked (FileSelect mode 3) were uploaded: each upload's end (command
     * 37, sub 0 with a file id) is handed to the page as its address on the file server and the
     * result (0 done, 1 failed).
     */
    @Override
    protected void registerHandlers() {
        registerHandler(37, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                AttachmentMessage upload = AttachmentMessage.fromBundle(msg.getData());
                if (upload.getSubCMD() == 0 && upload.getFileId() != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("file_url", upload.getFileId());
                    result.put("result", upload.getResultCode());
                    callPage(new JSONObject(result).toString());
                }
            }
        });
    }

    /** Loads the page the setters describe (once the view is made, when asked before). */
    public void load() {
        loadAsked = true;
        if (ccWebView == null) {
            return;
        }
        WebView webView = ccWebView.getWebView();
        if (browserType == 1 && content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(urlFix)) {
            webView.loadUrl(urlFix);
        } else if (browserType == 4) {
            webView.loadUrl(UrlConfig.getWebBaseUrl() + "securitycenter.html?equipment=android&state=0");
        } else if (browserType == 15) {
            webView.loadUrl(UrlConfig.getWebBaseUrl() + "groupinfo.html?group_id=" + groupId);
        } else if (browserType == 9) {
            webView.loadUrl(UrlConfig.getWebBaseUrl() + "webapp.html?enterprise_id=" + enterpriseId + "&app=" + appHashKey);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    /** Back goes to the previous page while there is one; otherwise the screen is left. */
    public void handleBack(boolean fromToolbar) {
        WebView webView = ccWebView == null ? null : ccWebView.getWebView();
        if (!fromToolbar && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (baseActivity != null) {
            baseActivity.onHomeSelected();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack(true);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ccWebView != null) {
            ccWebView.getWebView().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ccWebView != null) {
            ccWebView.getWebView().onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (ccWebView != null) {
            ccWebView.getWebView().destroy();
        }
    }
}
