/*
 * Holds one location as plain data: latitude and longitude as doubles that start at 0, and its
 * place name, address and country, province, city, district and street parts as strings that start
 * empty. Each setter stores its argument as given, with no null check, so passing null replaces
 * the empty default with null. Nothing here derives one field from another.
 */
package com.taltevan.objects;

public class AddressData {
    /**
     * 0 until setLatitude or setLongitude is called; no range is checked on either coordinate.
     */
    private double latitude;
    private double longitude;
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String placeName = "";
    private String address = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
