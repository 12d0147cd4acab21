package com.taltevan.serialization.location;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.AddressData;

import im.taltevan.R;

import java.io.Serializable;

/**
 * What the location picker does with the place the user chose. It travels to the picker as a
 * serializable intent extra; subclasses send it to a chat or hand it to a web app.
 */
public abstract class SelectLocationItemBase implements Serializable {

    /** Text of the picker's done button. */
    public int getDoneStringRes() {
        return R.string.done;
    }

    /** Title of the picker screen. */
    public int getTitleRes() {
        return R.string.location;
    }

    public abstract void clickDone(BaseActivity act, AddressData addressData);
}
