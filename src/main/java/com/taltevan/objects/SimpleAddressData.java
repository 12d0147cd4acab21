package com.taltevan.objects;

public class SimpleAddressData {
    private boolean dataEmpty = false;
    private String addressDataString = "";
    private String detailAddress = "";
    private String province = "";
    private String city = "";
    private String locality = "";

    public boolean isDataEmpty() {
        return dataEmpty;
    }

    public String getAddressDataString() {
        return addressDataString;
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
