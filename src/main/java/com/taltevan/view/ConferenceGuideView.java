/*
 * Shows a one-time guide screen. Pressing its button records that the guide was seen, opens the
 * main page at index 0, and plays a zoom transition.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.prefs.AppInfoPrefs;

import im.taltevan.R;

public class ConferenceGuideView extends BaseView implements View.OnClickListener{

    private Button knownButton = null;

    public ConferenceGuideView() {
        setLayoutId(R.layout.act_start_guide);
    }
    public static ConferenceGuideView create(BaseActivity activity) {
        ConferenceGuideView view = new ConferenceGuideView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        knownButton = (Button) rootView.findViewById(R.id.btn_known);
        knownButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_known:
                // The flag is stored before navigating, so the guide is marked as seen even if
                // opening the main page fails later.
                AppInfoPrefs.getInstance(baseActivity).setFirstGuide();
                ActivitySwitcher.openMainActivityPage(baseActivity, 0);
                baseActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                break ;
            default:
                break;
        }
    }
}
