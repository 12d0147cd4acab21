/*
 * Builds a pick list of places in poiData, which both adapters share. The location client fills
 * the list with one entry for the current position, and tapping a search result replaces the list
 * with that single result. The index in `selected` points into this list, and the done button
 * turns the entry there into AddressData for the SelectLocationItemBase. A search runs the
 * platform Geocoder on a worker thread, then posts the matches back to the main thread before
 * poiData or the adapters are touched. onPause stops the location client.
 */
package com.taltevan.view.location;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.location.LocationSearchAdapter;
import com.taltevan.adapter.location.ShareLocationAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objects.AddressData;
import com.taltevan.serialization.location.SelectLocationItemBase;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.PoiSearchData;

import im.taltevan.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a place to share: the device's current place (location client) heads the list, a search
 * (the platform Geocoder) can replace it, and the done button hands the chosen place to the
 * SelectLocationItemBase (send it to the chat, fill a web form, ...).
 */
@ViewLayoutId(R.layout.share_location_view)
public class ShareLocationView extends BaseView {

    /**
     * Set only by create; it supplies the done button's label and receives the chosen place in
     * clickDone.
     */
    private SelectLocationItemBase locationItem = null;
    /**
     * Holds both the place list and the search results, so every change needs notifyDataSetChanged
     * on the matching adapter.
     */
    private final PoiSearchData poiData = new PoiSearchData();
    /**
     * Posts search results back to the UI thread, the only thread where poiData and the adapters
     * are changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShareLocationAdapter listAdapter = null;
    private LocationSearchAdapter searchAdapter = null;
    private AMapLocationClient locationClient = null;
    private EditText searchInput = null;
    private ListView searchList = null;
    /**
     * Index into poiData's place list that the done button reads; it goes back to 0 whenever a
     * search result replaces the list.
     */
    private int selected = 0;
    private boolean searchShown = false;

    /**
     * The selection handler is stored on the view so that onCreateView can ask it for the done
     * button's label.
     */
    public static ShareLocationView create(BaseActivity activity, SelectLocationItemBase item) {
        ShareLocationView view = new ShareLocationView();
        view.locationItem = item;
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ListView placeList = (ListView) rootView.findViewById(R.id.lv_location);
        searchList = (ListView) rootView.findViewById(R.id.lv_location_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_location_search);
        Button doneButton = (Button) rootView.findViewById(R.id.btn_location_done);
        doneButton.setText(locationItem.getDoneStringRes());

        listAdapter = new ShareLocationAdapter(poiData);
        listAdapter.setActivity(baseActivity);
        placeList.setAdapter(listAdapter);
        searchAdapter = new LocationSearchAdapter(baseActivity, poiData);
        searchList.setAdapter(searchAdapter);

        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept both here, for the done button, and in the adapter, for the
                // row highlight.
                selected = position;
                listAdapter.setSelected(position);
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped result becomes the whole place list, so it sits at index 0 and
                // `selected` is set to match; the search panel then closes.
                List<PoiItem> chosen = new LinkedList<PoiItem>();
                chosen.add(poiData.getSearchItem(position));
                poiData.setPoiList(chosen);
                selected = 0;
                listAdapter.setSelected(selected);
                setSearchShown(false);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Search action starts a search; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no place at the selected index, getPoiItem returns null and the
                // tap ends in a toast instead of a call to clickDone.
                PoiItem place = poiData.getPoiItem(selected);
                if (place == null) {
                    baseActivity.showToast(baseActivity.getString2(R.string.location_not_found));
                } else {
                    locationItem.clickDone(baseActivity, toAddress(place));
                }
            }
        });
        // Location starts only after the adapters exist, because the callback notifies
        // listAdapter.
        locate();
        return rootView;
    }

    private void locate() {
        locationClient = new AMapLocationClient(baseActivity);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Failed fixes (a non-zero error code) are ignored, and so is any fix that comes
                // after the list already holds a place, so a chosen search result is not
                // overwritten by the current position.
                if (location == null || location.getErrorCode() != 0 || poiData.getPoiCount() > 0) {
                    return;
                }
                LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                // The district becomes the entry's title and the snippet is empty, so toAddress
                // gives this place the district as its name and an empty street.
                PoiItem place = new PoiItem("current", point, location.getDistrict(), "");
                place.setProvinceName(location.getProvince());
                place.setCityName(location.getCity());
                place.setAdName(location.getDistrict());
                List<PoiItem> places = new LinkedList<PoiItem>();
                places.add(place);
                // The fix also becomes the center point stored in poiData.
                poiData.setCenterPoint(point);
                poiData.setPoiList(places);
                listAdapter.notifyDataSetChanged();
                // One good fix is enough, so the client stops here; onPause also stops it if no
                // fix arrived.
                locationClient.stopLocation();
            }
        });
        locationClient.startLocation();
    }

    /** Looks the keyword up with the Geocoder off the main thread; the matches fill the search list. */
    private void search(final String keyword) {
        // A blank keyword (after the caller's trim) does nothing and leaves the earlier results on
        // screen.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        poiData.setKeyword(keyword);
        // getFromLocationName blocks, so the call runs on the thread started below and not on the
        // main thread.
        final Geocoder geocoder = new Geocoder(baseActivity, Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiItem> found = new LinkedList<PoiItem>();
                try {
                    // At most 10 matches are asked for; each becomes a PoiItem with the id
                    // search0, search1 and so on, in result order.
                    List<Address> addresses = geocoder.getFromLocationName(keyword, 10);
                    for (int i = 0; addresses != null && i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                        PoiItem place = new PoiItem("search" + i,
                                new LatLonPoint(address.getLatitude(), address.getLongitude()),
                                address.getFeatureName(), line);
                        place.setProvinceName(address.getAdminArea());
                        place.setCityName(address.getLocality());
                        place.setAdName(address.getSubLocality());
                        found.add(place);
                    }
                } catch (IOException e) {
                    // no match list: the search shows nothing
                }
                // This runs even after an IOException, so the old results are cleared and an empty
                // list is shown.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Previous results are dropped before the new ones are added, so repeated
                        // searches do not pile up.
                        poiData.resetSearch();
                        poiData.addSearchResults(found);
                        searchAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * The snippet becomes the street and the title becomes the place name. A current-position
     * entry therefore gets its district as its name, and a search entry gets the geocoder's
     * feature name.
     */
    private static AddressData toAddress(PoiItem place) {
        AddressData address = new AddressData();
        address.setLatitude(place.getLatLonPoint().getLatitude());
        address.setLongitude(place.getLatLonPoint().getLongitude());
        address.setProvince(place.getProvinceName());
        address.setCity(place.getCityName());
        address.setDistrict(place.getAdName());
        address.setStreet(place.getSnippet());
        address.setPlaceName(place.getTitle());
        return address;
    }

    public boolean isSearchShown() {
        return searchShown;
    }

    /**
     * Shows or hides the search field and its result list together, and hiding also closes the
     * soft keyboard. It needs onCreateView to have set searchInput and searchList.
     */
    public void setSearchShown(boolean shown) {
        searchShown = shown;
        searchInput.setVisibility(shown ? View.VISIBLE : View.GONE);
        searchList.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            baseActivity.closeSoftInput(searchInput);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item_first opens the search panel; every item is reported as handled.
        if (item.getItemId() == R.id.item_first) {
            setSearchShown(true);
        } else if (item.getItemId() == android.R.id.home) {
            baseActivity.onHomeSelected();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client is null if the view was never created; otherwise a request that is still
        // running is stopped so locating does not continue while the view is paused.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }
}
