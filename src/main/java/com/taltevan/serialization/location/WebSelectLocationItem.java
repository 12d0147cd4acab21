/*
 * Returns a picked location to a web app. clickDone packs the address as JSON and reopens the web
 * app named by the enterprise id and hash key, with a WebShowSelectLocation callback carrying that
 * text.
 */
package com.taltevan.serialization.location;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.AddressData;
import com.taltevan.serialization.webShowCallback.WebShowSelectLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSelectLocationItem extends SelectLocationItemBase {
    private String mHashKey;
    private int mEnterpriseId;

    public WebSelectLocationItem(String hashKey, int enterpriseId){
        super();
        mHashKey = hashKey;
        mEnterpriseId = enterpriseId;
    }
    @Override
    public void clickDone(BaseActivity act, AddressData addressData) {
        ActivitySwitcher.openWebApp(act, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectLocation(packLocationData(addressData)));
    }

    /**
     * Uses the same fields as the chat share form, minus the parse flag, with country always
     * empty, and returns bare JSON with no framing markers.
     */
    private String packLocationData(AddressData addressData){
        JSONObject json = new JSONObject();

        try {
            json.put("latitude", addressData.getLatitude());
            json.put("longitude", addressData.getLongitude());
            json.put("country", "");
            json.put("province", addressData.getProvince());
            json.put("city", addressData.getCity());
            json.put("district", addressData.getDistrict());
            json.put("street", addressData.getStreet());

            json.put("placeName", addressData.getPlaceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
