/*
 * Hosts the configuration settings screen. A SettingManager built in onCreateView draws the
 * settings into the layout and calls back into this view through SettingViewCallback. reload and
 * resetSettings reset the stored settings and apply them again to the activity. A registered
 * message handler installs a test package from a file path that arrives in a background message.
 */
package com.taltevan.view.config;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.setting.SettingHelper;
import com.taltevan.misc.setting.SettingManager;
import com.taltevan.misc.setting.SettingViewCallback;
import com.taltevan.misc.setting.TimeSettingHelper;
import com.taltevan.processPM.HashtableMessage;
import com.taltevan.view.BaseView;

import im.taltevan.R;

import java.io.File;

public class ConfigSettingView extends BaseView implements SettingViewCallback {

    /**
     * Kept beside baseActivity so getBaseActivity can return it; onDestroyView sets it back to
     * null.
     */
    private BaseActivity activity = null;

    /**
     * Set only between onCreateView and onDestroyView; reload, resetSettings and onDestroyView
     * each check it for null before use.
     */
    private SettingManager settingManager = null;

    public static ConfigSettingView create(BaseActivity baseActivity) {
        ConfigSettingView settingView = new ConfigSettingView();
        settingView.setActivity(baseActivity);

        return settingView;
    }

    public ConfigSettingView() {
        setLayoutId(R.layout.layout_config_setting);
    }

    @Override
    public void setActivity(BaseActivity baseActivity) {
        super.setActivity(baseActivity);

        this.activity = baseActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        LinearLayout li = (LinearLayout) rootView.findViewById(R.id.layout);

        // The master flag is true only when a history user exists and its type is 3; with no
        // history user it is false.
        boolean isMaster = activity.getMainApp().getHistoryUser() != null && activity.getMainApp().getHistoryUser().getType() == 3;
        settingManager = new SettingManager(activity, isMaster, this);
        settingManager.attach(li);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The manager is destroyed and dropped, so a later onCreateView builds a new one.
        if (settingManager != null) {
            settingManager.destroy();
            settingManager = null;
        }

        activity = null;
    }

    public void reload() {
        // The reset comes before the refresh, so the redrawn settings show the reset values.
        resetSettings();

        if (settingManager != null) {
            settingManager.refresh();
        }
    }

    /** Leaving the screen: the stored settings take effect. */
    public void onExit() {
        SettingHelper.apply(activity);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return activity;
    }

    @Override
    protected void registerHandlers() {
        // Acts only on message 28 with sub-command 4. Its first string is taken as a package path;
        // an empty path or a missing file shows an error toast and stops before installation.
        registerHandler(28, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                HashtableMessage hMessage = HashtableMessage.fromBundle(msg.getData());
                switch (hMessage.getSubCMD()) {
                    case 4: {
                        String path = hMessage.getFirstString();
                        TaltevanLog.trace("dev_log", "ConfigSettingView:onBackGroundMsg:96:path=" + path);
                        if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                            activity.showToast("安装测试包出错，请重试");
                            return;
                        }
                        FileIntentUtil.installApk(activity, new File(path));
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void resetSettings() {
        // Without a manager nothing is reset or applied; with one, the time settings are applied
        // before the general settings.
        if (settingManager != null) {
            settingManager.reset();
            TimeSettingHelper.apply(activity);
            SettingHelper.apply(activity);
        }
    }
}
