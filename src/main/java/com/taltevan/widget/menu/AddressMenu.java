/*
 * Shows a rounded-button popup for one address. The first row is a grayed, disabled hint. The
 * other two rows pass the address's coordinates and names to a Baidu or Gaode map app. create
 * builds the menu and shows it straight away. The constructor fills all three rows through
 * setItems before looking any of them up, because getItemHolder reads the map that setItems fills.
 * The caller's two flags decide which navigation rows stay visible when show picks the corner
 * backgrounds.
 */
package com.taltevan.widget.menu;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.MapNavigator;
import com.taltevan.objects.AddressData;

import im.taltevan.R;

//地址: 打开地图, 使用百度导航, 使用高德导航
public class AddressMenu extends BaseButtonsMenu {

    public static AddressMenu create(BaseActivity activity, AddressData addressData,
                                     boolean useBaiduMap, boolean useAutoNavi) {
        AddressMenu menu = new AddressMenu(activity, addressData, useBaiduMap, useAutoNavi);
        menu.show();
        return menu;
    }

    private AddressMenu(BaseActivity activity, AddressData addressData, boolean useBaiduMap,
                        boolean useAutoNavi) {
        super(activity);
        this.addressData = addressData;
        setItems(actionIds, actionTitles);

        // The hint row is first in actionIds, so it takes the first layout row. Its layout is
        // disabled so it never reaches the click listener, which is why performAction has no case
        // for it.
        MenuItemHolder mapItem = getItemHolder(actionIds[0]);
        mapItem.titleView.setTextColor(activity.getColorCompat(R.color.gray));
        mapItem.itemLayout.setEnabled(false);
        // A GONE row is skipped when show computes backgrounds. With only Baidu allowed, the hint
        // row gets the top corners and the Baidu row the bottom ones. With neither allowed, the
        // hint row stands alone with the single-row background.
        getItemHolder(actionIds[1]).itemLayout.setVisibility(useBaiduMap ? View.VISIBLE : View.GONE);
        getItemHolder(actionIds[2]).itemLayout.setVisibility(useAutoNavi ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void performAction(int menuId) {
        // With no address data a tap does nothing beyond the dismissal the base click listener has
        // already done.
        if (addressData != null) {
            LatLng latLng = new LatLng(addressData.getLatitude(), addressData.getLongitude());
            switch (menuId) {
                case ACTION_USE_BAIDU: {
                    MapNavigator.openBaiduMap(activity, latLng, addressData.getPlaceName(),
                            addressData.getAddress());
                    break;
                }
                case ACTION_USE_AUTO_NAVI: {
                    MapNavigator.openGaodeMap(activity, latLng, addressData.getPlaceName());
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    private static final int ACTION_OPEN_MAP_HINT = 0;
    private static final int ACTION_USE_BAIDU = 1;
    private static final int ACTION_USE_AUTO_NAVI = 2;

    private static final int[] actionIds = new int[] {
            ACTION_OPEN_MAP_HINT,
            ACTION_USE_BAIDU,
            ACTION_USE_AUTO_NAVI
    };
    private static final int[] actionTitles = new int[] {
            R.string.open_map_hint,
            R.string.open_baidu_map,
            R.string.open_gaode_map
    };
    /**
     * Set once in the constructor and read by every navigation action.
     */
    private AddressData addressData = null;
}
