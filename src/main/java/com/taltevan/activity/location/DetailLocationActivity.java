/*
 * Location detail page that hands the serialized location extra to DetailLocationView, with a head
 * menu whose more button depends on the view's controller. Pausing is forwarded to the view, and
 * pressing home is delegated to the controller.
 */
package com.taltevan.activity.location;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.serialization.location.DetailLocationItemBase;
import com.taltevan.view.location.DetailLocationView;

import im.taltevan.R;

public class DetailLocationActivity extends BaseActivityWithToolBar {
    private DetailLocationView detailView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setActivityClass(DetailLocationActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        detailView = DetailLocationView.create(this);
        // detailView must be assigned before setToolbarContent, because that call runs
        // initHeadMenuButtons, which reads detailView.getController(). A missing extra passes null
        // here.
        detailView.setLocationData(
                (DetailLocationItemBase) getIntent().getSerializableExtra("location_data"));
        setToolbarContent(detailView);

        setTitle(R.string.location_info);
    }

    @Override
    protected void onLayoutReady() {

    }


    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        // The more button in slot 0 is added only when the controller's transLocation returns
        // true.
        if(detailView.getController().transLocation()) {
            headMenu.setItem(0, true, R.drawable.bar_btn_more);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (detailView != null) {
            detailView.onPause();
        }

    }


    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        // Leaving the page is left to the controller, unlike the other pages here that call
        // switchToLastActivity themselves.
        detailView.getController().onBackActivity(this);

    }
}
