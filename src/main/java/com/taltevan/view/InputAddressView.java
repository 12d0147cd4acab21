/*
 * Lets the user enter an address as an area (province, city and locality) plus a detail line, and
 * returns it to the caller. The area is picked from a three-column picker, or filled from one
 * location fix when the address starts empty. Both paths write into the shared addressData and
 * refresh the area label. Saving checks both fields, posts addressData on the EventBus under code
 * 1 and leaves the screen. The location client is started from onCreateView and torn down by
 * stopLocation on the first successful fix, on pause or when the view is destroyed.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.view.a.b.a;
import com.view.a.d.d;
import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.bus.EventBus;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.AreaDataHelper;
import com.taltevan.objects.SimpleAddressData;
import com.taltevan.widget.CommonEditView;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.click.ThrottledClickListener;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_input_address)
public class InputAddressView extends BaseView {
    private CommonViewRL areaView;
    private CommonEditView detailView;
    /**
     * The address being edited. It is supplied by setAddressData, which must run before
     * onCreateView reads it. The picker, the location callback and saveAddress all write into this
     * same instance.
     */
    private SimpleAddressData addressData;
    /**
     * Built lazily by startLocation and reset to null by stopLocation, so a non-null value means a
     * client that has not yet been torn down.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    public static InputAddressView create(BaseActivity activity) {
        InputAddressView view = new InputAddressView();
        view.setActivity(activity);
        return view;
    }

    public void setAddressData(SimpleAddressData data) {
        this.addressData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.areaView = (CommonViewRL) rootView.findViewById(R.id.cvAreaAddress);
        this.detailView = (CommonEditView) rootView.findViewById(R.id.cvDetailAddress);
        // Only an empty address starts a location lookup, so an address passed in for editing is
        // never replaced by the device's position.
        if (this.addressData.isDataEmpty()) {
            AppLog.info("debugTest", "InputAddressView,onCreateView, start location");
            startLocation();
        }
        // Shown at once and possibly empty; a successful fix or a picker choice updates the label
        // later.
        this.areaView.setRightContentText(this.addressData.getAddressDataString());
        this.detailView.setEditText(this.addressData.getDetailAddress());

        bindAreaClick();
        return rootView;
    }

    private void bindAreaClick() {
        this.areaView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected boolean onThrottledClick() {
                // Hides the detail field's keyboard before the picker opens.
                detailView.hideKeyboard();
                showAreaPicker();
                return true;
            }
        });
    }

    private void showAreaPicker() {
        final AreaDataHelper areaHelper = AreaDataHelper.getInstance();
        // init runs on every opening, before getIndexes, and is given the application context
        // rather than the activity.
        areaHelper.init(baseActivity.getApplicationContext());

        // Turns the current province, city and locality names into three positions, which are
        // passed to the picker builder below.
        int[] indexes = areaHelper.getIndexes(addressData.getProvince(), addressData.getCity(), addressData.getLocality());

        com.view.a.f.b pickerView = new a(baseActivity, new d() {
            @Override
            public void a(int option1, int option2, int option3, View view) {
                // The three chosen column positions are turned back into names; entries 0, 1 and 2
                // of the result feed the province, city and locality setters.
                String[] areaData = AreaDataHelper.getInstance().getAreaNames(option1, option2, option3);

                addressData.setProvince(areaData[0]);
                addressData.setCity(areaData[1]);
                addressData.setLocality(areaData[2]);
                areaView.setRightContentText(addressData.getAddressDataString());
            }
        }).a(baseActivity.getString(R.string.city_select))
                .b(0xff000000)
                .c(0xff000000)
                .a(20)
                .a(indexes[0], indexes[1], indexes[2])
                .a();

        pickerView.a(areaHelper.getProvinceIndex(), areaHelper.getCityIndex(), areaHelper.getLocalityIndex());
        pickerView.d();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not matched here, so each menu selection
        // counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without posting an event, but picker or location changes already written
                // to addressData stay on that shared instance.
                baseActivity.backWithRelease();
                break;
            case R.id.item_first:
                saveAddress();
                break;
            default:
        }

        return true;
    }

    private void saveAddress() {
        // The area check reads the label text, not the addressData fields, so every writer of
        // province, city and locality must also refresh the label.
        String addressText = areaView.getRightContent();
        if (TextUtils.isEmpty(addressText)) {
            baseActivity.showToastRes(R.string.select_area_address_please);
            return;
        }
        String detailText = detailView.getEditContent();
        if (TextUtils.isEmpty(detailText)) {
            baseActivity.showToastRes(R.string.input_detail_address_please);
            return;
        }

        // Written only after both checks pass, so a rejected save leaves the detail in addressData
        // unchanged.
        addressData.setDetailAddress(detailText);

        // Posts the same addressData instance under event code 1 before closing the screen.
        EventBus.getInstance().post(1, addressData);
        baseActivity.backWithRelease();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocation();
    }

    /**
     * Can run repeatedly, because the null check skips teardown after the first call. Resetting
     * the client to null lets a later startLocation build a fresh one.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        locationOption = null;
        AppLog.info("debugTest", "InputAddressView,stopLocation");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLocation();
    }

    private void startLocation() {
        // Client and option are built once per client lifetime; later calls reuse them.
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(baseActivity.getApplicationContext());
            this.locationOption = new AMapLocationClientOption();
            // 设置定位监听
            this.locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    AppLog.info("debugTest", "InputAddressView,onLocationChanged");
                    // A null result or a nonzero error code is ignored and stopLocation is not
                    // called, so the client is left running until a successful fix or teardown.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        AppLog.info("debugTest", "InputAddressView,onLocationChanged, " + aMapLocation.getProvince() + " , " + aMapLocation.getCity() + " , " + aMapLocation.getDistrict());
                        // Checked again because the user may have picked an area while the fix was
                        // pending; a non-empty address is left as it is.
                        if (addressData.isDataEmpty()) {
                            addressData.setProvince(aMapLocation.getProvince());
                            addressData.setCity(aMapLocation.getCity());
                            addressData.setLocality(aMapLocation.getDistrict());
                            areaView.setRightContentText(addressData.getAddressDataString());
                        }

                        // Stops after the first successful fix whether or not the fix was applied,
                        // so each client gives at most one result.
                        stopLocation();
                    }
                }
            });
            this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            this.locationClient.setLocationOption(this.locationOption);
        }

        AppLog.info("debugTest", "InputAddressView(startLocation) : " + this.locationClient.isStarted());
        // Skips starting a client that reports it is already started.
        if (!this.locationClient.isStarted()) {
            this.locationClient.startLocation();
        }
    }
}
