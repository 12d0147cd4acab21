/*
 * Shows one place read from the controller's AddressData: its name, its address, its coordinates
 * to six decimals, and a button that builds a geo: URI and asks the system to open it.
 * setLocationData must run before the view is created, because onCreateView reads the controller
 * at once. The menu handler sends the first item to the controller and home to the activity.
 */
package com.taltevan.view.location;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objects.AddressData;
import com.taltevan.serialization.location.DetailLocationItemBase;
import com.taltevan.view.BaseView;

import im.taltevan.R;

import java.util.Locale;

/**
 * A shared place: its name, address and coordinates, with a button that opens it in a map app.
 * The DetailLocationItemBase (the controller) decides what back and the "more" item do.
 */
@ViewLayoutId(R.layout.detail_location_view)
public class DetailLocationView extends BaseView {

    /**
     * Set only by setLocationData and null until then; onCreateView and the first menu item both
     * dereference it.
     */
    private DetailLocationItemBase controller = null;

    /**
     * Factory that binds the view to the activity; the controller must still be supplied through
     * setLocationData before the view is inflated.
     */
    public static DetailLocationView create(BaseActivity activity) {
        DetailLocationView view = new DetailLocationView();
        view.setActivity(activity);
        return view;
    }

    public void setLocationData(DetailLocationItemBase controller) {
        this.controller = controller;
    }

    public DetailLocationItemBase getController() {
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Held in a final local so the click listener reads the same address object when the
        // button is pressed later. Locale.US keeps a dot as the decimal mark whatever the device
        // locale, so latitude 31.2304 and longitude 121.4737 show as "31.230400, 121.473700".
        final AddressData address = controller.getAddressData();
        ((TextView) rootView.findViewById(R.id.tv_place_name)).setText(address.getPlaceName());
        ((TextView) rootView.findViewById(R.id.tv_place_address)).setText(address.getAddress());
        ((TextView) rootView.findViewById(R.id.tv_place_coordinates)).setText(String.format(Locale.US, "%.6f, %.6f",
                address.getLatitude(), address.getLongitude()));
        rootView.findViewById(R.id.btn_open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps dots inside the URI, and the place name is URI-encoded so that
                // spaces and reserved characters do not break the label. For example, latitude
                // 1.5, longitude 2.25 and the name "A B" give
                // geo:1.500000,2.250000?q=1.500000,2.250000(A%20B).
                String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", address.getLatitude(), address.getLongitude(),
                        address.getLatitude(), address.getLongitude(), Uri.encode(address.getPlaceName()));
                try {
                    // If no installed app handles geo: URIs, startActivity throws
                    // ActivityNotFoundException, and the catch below turns that into a toast
                    // instead of a crash.
                    baseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
                } catch (ActivityNotFoundException e) {
                    baseActivity.showToast(baseActivity.getString2(R.string.location_no_map_app));
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including ones matched by neither branch, is reported as handled by
        // returning true.
        if (item.getItemId() == R.id.item_first) {
            controller.clickTransLocation(baseActivity);
        } else if (item.getItemId() == android.R.id.home) {
            baseActivity.onHomeSelected();
        }
        return true;
    }
}
