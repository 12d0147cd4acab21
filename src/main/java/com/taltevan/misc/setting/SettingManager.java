/*
 * Builds the config rows into a given layout and keeps them in step with the AppConfig preference
 * file. attach creates the views, fills them from the stored values through refresh, and only then
 * hooks listeners that store each change through save, which commits and reloads AppConfig.
 * refresh, reset and destroy work on that same file and layout, and after destroy, refresh does
 * nothing until attach runs again.
 */
package com.taltevan.misc.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltevan.misc.config.AppConfig;

import im.taltevan.R;

/**
 * The rows of the config screen: the login server (types 1 to 5), the custom login-server address
 * used by type 5, test mode for a master account, and a reset button. Changes are stored in the
 * AppConfig preferences at once and take effect through AppConfig.load.
 */
public class SettingManager {
    /**
     * One label per server type, at index type minus 1: type 1 is the official server and type 5
     * the custom one.
     */
    private static final int[] SERVER_LABELS = {R.string.config_server_official, R.string.config_server_test,
            R.string.config_server_preview, R.string.config_server_local, R.string.config_server_custom};

    private final Context context;
    private final boolean isMaster;
    private final SettingViewCallback callback;
    private final SharedPreferences prefs;
    /**
     * Null before attach and after destroy; refresh uses it to tell whether the rows exist.
     */
    private LinearLayout container = null;
    private RadioGroup serverGroup;
    private EditText customUrl;
    private CheckBox testMode;

    public SettingManager(Context context, boolean isMaster, SettingViewCallback callback) {
        this.context = context;
        this.isMaster = isMaster;
        this.callback = callback;
        this.prefs = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
    }

    public void attach(LinearLayout layout) {
        container = layout;
        TextView serverTitle = new TextView(context);
        serverTitle.setText(R.string.config_login_server);
        layout.addView(serverTitle);

        serverGroup = new RadioGroup(context);
        // Each button's tag is its server type as an Integer, which the listener stores and
        // refresh compares; e.g. the third button carries 3, the preview label.
        for (int type = 1; type <= SERVER_LABELS.length; type++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setTag(type);
            button.setText(SERVER_LABELS[type - 1]);
            serverGroup.addView(button);
        }
        layout.addView(serverGroup);

        customUrl = new EditText(context);
        customUrl.setHint(R.string.config_custom_server_hint);
        customUrl.setSingleLine(true);
        layout.addView(customUrl);

        // The test-mode row exists only for a master account, so testMode stays null otherwise and
        // later code checks for that.
        if (isMaster) {
            testMode = new CheckBox(context);
            testMode.setText(R.string.config_test_mode);
            layout.addView(testMode);
        }

        Button reset = new Button(context);
        reset.setText(R.string.config_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the screen resets, the rows are reread so they show what is stored now.
                callback.resetSettings();
                refresh();
            }
        });
        layout.addView(reset);

        // The rows are filled before any listener is set, so showing the stored values doesn't
        // fire a save for each one.
        refresh();
        serverGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                if (button != null) {
                    // The tag is cast to Integer as set in the loop above, and a checked id with
                    // no matching child is ignored.
                    save(prefs.edit().putInt(AppConfig.KEY_SERVER_TYPE, (Integer) button.getTag()));
                }
            }
        });
        customUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the trimmed text and reloads the config, so each keystroke
                // takes effect.
                save(prefs.edit().putString(AppConfig.KEY_CUSTOM_LS_URL, s.toString().trim()));
            }
        });
        if (testMode != null) {
            testMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    save(prefs.edit().putBoolean(AppConfig.KEY_TEST_MODE, isChecked));
                }
            });
        }
    }

    private void save(SharedPreferences.Editor editor) {
        // commit writes synchronously, so the load that follows reads the new value.
        editor.commit();
        AppConfig.load(context);
    }

    /** Shows the stored values. */
    public void refresh() {
        if (container == null) {
            return;
        }
        // Type 1, the official server, is shown when nothing is stored.
        int type = prefs.getInt(AppConfig.KEY_SERVER_TYPE, 1);
        for (int i = 0; i < serverGroup.getChildCount(); i++) {
            View button = serverGroup.getChildAt(i);
            ((RadioButton) button).setChecked(Integer.valueOf(type).equals(button.getTag()));
        }
        String url = prefs.getString(AppConfig.KEY_CUSTOM_LS_URL, "");
        // Text is set only when it differs, which keeps the cursor in place and avoids an
        // afterTextChanged save of an unchanged value.
        if (!url.equals(customUrl.getText().toString())) {
            customUrl.setText(url);
        }
        if (testMode != null) {
            testMode.setChecked(prefs.getBoolean(AppConfig.KEY_TEST_MODE, false));
        }
    }

    /** Back to the defaults: the official server, no custom address, no test mode. */
    public void reset() {
        // Removes every key in the AppConfig preference file, so the defaults read in refresh
        // apply: type 1, an empty address and test mode off.
        prefs.edit().clear().commit();
    }

    public void destroy() {
        if (container != null) {
            // Removes every view in the layout, including any not added here.
            container.removeAllViews();
            container = null;
        }
    }
}
