package com.taltevan.objects.other;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taltevan.activity.BaseActivity;

import java.io.Serializable;

/**
 * A card handed to a screen in its intent (the QR code detail and login screens): its title (a
 * string resource, or text when the resource is 0) and the view it fills. registerActivity gives
 * it the screen's activity and lets it listen to the service; toIntent opens its screen with the
 * card as the "item" extra.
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

    public void registerActivity(BaseActivity activity) {
        mAct = activity;
        registerBackgroundMsgHandler(activity);
    }

    /** Listens to the service messages the card needs; none by default. */
    protected void registerBackgroundMsgHandler(BaseActivity act) {
    }

    public abstract void initView(View view);

    /** The screen that shows this card. */
    protected abstract Class<? extends BaseActivity> getActivityClass();

    public Intent toIntent(Context context) {
        Intent intent = new Intent(context, getActivityClass());
        intent.putExtra("item", this);
        return intent;
    }
}
