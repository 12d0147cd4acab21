/*
 * Shows the about screen: the app's version name, an underlined link that opens in the in-app
 * browser, and rows for updating, version notes and open-source notes. The update row is driven by
 * an integer update state kept in the app-wide ObjectManager2, so it outlives this view. The
 * message handler registered for 17 writes that state from file-transfer results, onShow reads it
 * to choose the row's hint, and the update click handler reads it to decide whether to install,
 * start a download or ask the user to wait.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppVersion;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.UrlConfig;
import com.taltevan.misc.env.EnvironmentChecker;
import com.taltevan.objmgr.ObjectManager2;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.widget.CommonViewRL;

import im.taltevan.R;

import java.io.File;

/**
 * Instances come from create, which binds the hosting activity right after construction;
 * onCreateView and every listener read baseActivity, so it must be set before the view is shown.
 */
@ViewLayoutId(R.layout.about)
@SuppressLint("ValidFragment")
public class AboutView extends BaseView {

    /**
     * These references stay null until onCreateView assigns them; setListeners, onShow and the
     * hint methods dereference them and so rely on onCreateView having run first.
     */
    private TextView ccLinkView = null;
    private CommonViewRL updateRL = null;
    private CommonViewRL openDescriptionRL = null;
    private CommonViewRL descriptionRL = null;


    public static AboutView create(BaseActivity activity) {
        AboutView aboutView = new AboutView();
        aboutView.setActivity(activity);
        return aboutView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The lookups below read rootView, which they expect to be ready once the base call above
        // returns.
        TextView versionCodeView = (TextView) rootView.findViewById(R.id.textView_version_code);
        versionCodeView.setText(AppVersion.getVersionName(rootView.getContext()));

        ccLinkView = (TextView) rootView.findViewById(R.id.textView_cc_link);
        String linkStr = baseActivity.getString2(R.string.inc_cc_home_page);
        // The underline comes from wrapping the resource text in an HTML u tag and parsing it with
        // Html.fromHtml, so any markup in that string resource is parsed as well.
        String underLinkStr = "<u>" + linkStr + "</u>";
        ccLinkView.setText(Html.fromHtml(underLinkStr));

        updateRL = (CommonViewRL) rootView.findViewById(R.id.cvVersionUpdate);
        descriptionRL = (CommonViewRL) rootView.findViewById(R.id.cvVersionDescription);
        openDescriptionRL = (CommonViewRL) rootView.findViewById(R.id.cvOpenDescription);

        setListeners();
        return rootView;
    }

    private void setListeners() {
        ccLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10000, 0);
                String ccAddress = baseActivity.getString2(R.string.cc_link_address);
                String ccName = baseActivity.getString2(R.string.cc_inc);
                ActivitySwitcher.openWebBrowser(baseActivity, ccAddress, ccName, 0, false, false);
            }
        });

        updateRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10002, 0);
                ObjectManager2 objectManager = baseActivity.getMainApp().getObjectManager2();
                // State 1 installs the stored APK, states 2 and 4 start a transfer, state 3 only
                // shows a toast, and any other value does nothing.
                switch (objectManager.getUpdateState()) {
                    case 1:
                        String downPath = objectManager.getUpdatePath();
                        // A null or empty stored path skips the install, and the state stays 1, so
                        // each later tap tries again.
                        if (downPath != null && !"".equals(downPath)) {
                            FileIntentUtil.installApk(baseActivity, new File(downPath));
                        }
                        break;
                    case 2:
                        // The state is set to 3 as soon as the request is registered, so a second
                        // tap lands in case 3 and shows the wait toast instead of starting another
                        // transfer.
                        baseActivity.registerProcessMessage(FileTransferMessage.create(1));
                        objectManager.setUpdateState(3);
                        showDownloadingHint();
                        break;
                    case 3:
                        baseActivity.showToast(baseActivity.getString2(R.string.downloading_update_and_wait));
                        break;
                    // After a failed download (state 4), a tap retries with exactly the same steps
                    // as case 2.
                    case 4:
                        baseActivity.registerProcessMessage(FileTransferMessage.create(1));
                        objectManager.setUpdateState(3);
                        showDownloadingHint();
                        break;
                    default:
                        break;
                }
            }
        });

        descriptionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10001, 0);
                // The test environment is checked first and takes proxyUrl; the preview
                // environment takes testUrl; any other environment keeps dmHostUrl.
                String baseUrl = UrlConfig.dmHostUrl;
                if (EnvironmentChecker.isTestEnv()) {
                    baseUrl = UrlConfig.proxyUrl;
                } else if (EnvironmentChecker.isPreviewEnv()) {
                    baseUrl = UrlConfig.testUrl;
                }
                // The link is built by plain concatenation: base URL, descriptions path, then the
                // version key with the current version name, then the type key with the fixed
                // value 2, joined by ampersands.
                String link = baseUrl + baseActivity.getString2(R.string.version_descriptions) + "&" +
                        baseActivity.getString2(R.string.version_is) + AppVersion.getVersionName(rootView.getContext()) + "&" +
                        baseActivity.getString2(R.string.type_is) + "2";

                ActivitySwitcher.openWebBrowser(baseActivity, link, baseActivity.getString2(R.string.version_description), 0, false, false);
            }
        });

        openDescriptionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openOpenSourceDescription(baseActivity);
            }
        });
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // Rebinding the same activity returns early, so the base setActivity runs only when the
        // activity actually changes.
        if (this.baseActivity == activity) {
            return;
        }
        super.setActivity(activity);
    }

    @Override
    public void onShow() {
        // The state lives in the app-wide object manager, so reading it here shows changes the
        // handler made while this view was hidden, and a state set before this view existed.
        ObjectManager2 objectManager = baseActivity.getMainApp().getObjectManager2();
        switch (objectManager.getUpdateState()) {
            case 1:
                showUpdateClickHint();
                break;
            case 2:
                showDownloadHint();
                break;
            case 3:
                showDownloadingHint();
                break;
            case 4:
                showDownloadFailHint();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerHandlers() {
        // Each result is written to the shared object manager before the row is updated, so the
        // next onShow or tap sees the same state the row shows.
        registerHandler(17, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                FileTransferMessage fileTransferMsg = FileTransferMessage.fromBundle(msg.getData());
                ObjectManager2 objectManager = baseActivity.getMainApp().getObjectManager2();
                switch (fileTransferMsg.getSubCMD()) {
                    // Subcommand 0 stores the downloaded file's path with state 1, which makes the
                    // next tap on the update row install that file.
                    case 0: {
                        String downPath = fileTransferMsg.getFilePath();
                        objectManager.setUpdateState(1);
                        objectManager.setUpdatePath(downPath);
                        showUpdateClickHint();
                        break;
                    }
                    // Subcommand 2 moves to state 4, so the next tap retries the download.
                    case 2:
                        objectManager.setUpdateState(4);
                        showDownloadFailHint();
                        break;
                    case 1: {
                        objectManager.setUpdateState(2);
                        showDownloadHint();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * All four hint methods turn the red point on and change only the right-hand text; none of
     * them hides the red point again.
     */
    private void showUpdateClickHint() {
        updateRL.setRedPointHintVisible(true);
        updateRL.setRightContentText(R.string.new_version_click_to_update);
    }

    private void showDownloadHint() {
        updateRL.setRedPointHintVisible(true);
        updateRL.setRightContentText(R.string.new_version_click_to_download);
    }

    private void showDownloadingHint() {
        updateRL.setRedPointHintVisible(true);
        updateRL.setRightContentText(R.string.downloading_update);
    }

    private void showDownloadFailHint() {
        updateRL.setRedPointHintVisible(true);
        updateRL.setRightContentText(R.string.new_version_fail_to_download);
    }
}
