package com.taltevan.objects;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An address as the address editor takes and posts it: the picked province, city and district,
 * and the detail typed under them.
 */
public class SimpleAddressData implements Serializable {
    private String detailAddress = "";
    private String province = "";
    private String city = "";
    private String locality = "";

    /** No area picked and no detail yet. */
    public boolean isDataEmpty() {
        return TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(locality)
                && TextUtils.isEmpty(detailAddress);
    }

    /** The picked area, "province city district" ("" when none is picked). */
    public String getAddressDataString() {
        StringBuilder out = new StringBuilder();
        for (String part : new String[] {province, city, locality}) {
            if (!TextUtils.isEmpty(part)) {
                out.append(out.length() > 0 ? " " : "").append(part);
            }
        }
        return out.toString();
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getLocality() {
        return locality;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
