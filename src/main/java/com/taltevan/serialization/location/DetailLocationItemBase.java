/*
 * Serializable holder of the address shown on a location detail screen. It provides defaults that
 * subclasses override: back returns to the last activity, and forwarding the location is off and
 * does nothing.
 */
package com.taltevan.serialization.location;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.AddressData;

import java.io.Serializable;

public class DetailLocationItemBase implements Serializable{
    private AddressData addressData;

    DetailLocationItemBase(AddressData address){
        addressData = address;
    }

    public AddressData getAddressData(){
        return addressData;
    }

    public void onBackActivity(BaseActivity act){
        act.switchToLastActivity();
    }

    public boolean transLocation(){
        return false;
    }

    public void clickTransLocation(BaseActivity act){

    }
}
