package com.taltevan.objects.other;

import android.view.View;

import com.taltevan.activity.BaseActivity;

import java.io.Serializable;

/**
 * A card handed to a screen in its intent (the QR code detail and login screens): its title (a
 * string resource, or text when the resource is 0) and the view it fills. attach gives it the
 * screen's activity and lets it listen to the service.
 */
public abstract class BaseItem implements Serializable {
    private final int titleRes;
    private String title = "";
    protected transient BaseActivity mAct;

    protected BaseItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void attach(BaseActivity activity) {
        mAct = activity;
        registerBackgroundMsgHandler(activity);
    }

    /** Listens to the service messages the card needs; none by default. */
    protected void registerBackgroundMsgHandler(BaseActivity act) {
    }

    public abstract void initView(View view);
}
