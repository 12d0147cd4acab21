/*
 * Launches external map apps, or a web map, at a given location. isPackageInstalled scans the
 * installed packages. The two app launchers build a custom-scheme URI, parse it with
 * Intent.getIntent and start it only when the target package is present; otherwise they just log.
 * The web launcher skips that check. Text arguments go into the URIs unencoded, and a
 * URISyntaxException is printed rather than thrown.
 */
package com.taltevan.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.taltevan.activity.BaseActivity;

import java.net.URISyntaxException;
import java.util.List;

public class MapNavigator {

	  /**
	   * Returns false for a null or empty name. Otherwise it looks for an exact package-name match
	   * and stops at the first one.
	   */
	  public static boolean isPackageInstalled(Context context, String pkg)
	  {
	    boolean installed = false;
	    if (TextUtils.isEmpty(pkg))
	      return installed;
	    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
	    if (packages != null) {
	      for (PackageInfo packageInfo : packages) {
	        if (pkg.equals(packageInfo.packageName)) {
	          installed = true;
	          break;
	        }
	      }
	    }
	    return installed;
	  }

	  // Offsets a coordinate pair for use in the Baidu Map location URI.
	  private static double[] offsetCoordinate(double lternalLatitude, double externalLongitude)
	  {
	    // Converts the pair to polar form and nudges the radius and angle by small sine and cosine
	    // terms. It then converts back and adds fixed offsets of 0.0065 and 0.006. The
	    // latitude-derived value stays first.
	    double[] lng = null;
	    double x_pi = 52.35987755982988D;
	    double x = lternalLatitude;
	    double y = externalLongitude;

	    double z = Math.sqrt(x * x + y * y) + 2.E-005D * Math.sin(y * x_pi);
	    double theta = Math.atan2(y, x) + 3.E-006D * Math.cos(x * x_pi);
	    lng = new double[2];
	    lng[0] = (z * Math.cos(theta) + 0.0065D);
	    lng[1] = (z * Math.sin(theta) + 0.006D);
	    return lng;
	  }

	  public static void openBaiduMap(BaseActivity pm, LatLng destination, String startFrom, String address)
	  {
	    // Only the destination is converted. Its two results form the location pair, with
	    // startFrom as the title and address as the content.
	    double[] latlng = offsetCoordinate(destination.latitude, destination.longitude);
	    try {
	      StringBuilder stringBuilder = new StringBuilder();
	      stringBuilder.append("intent://map/marker?location=").append(latlng[0]).append(",").append(latlng[1]).append("&title=").append(startFrom).append("&content=").append(address).append("&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

	      boolean isInstalled = isPackageInstalled(pm, "com.baidu.BaiduMap");
	      if (isInstalled) {
	        // The activity starts only if the package is installed. Otherwise nothing opens, and
	        // the log line is the only trace.
	        pm.startActivity(Intent.getIntent(stringBuilder.toString()));
	        StringBuilder st = new StringBuilder().append("baiDu map is installed");
	        TaltevanLog.error("GasStation", st.toString());
	      } else {
	        StringBuilder st = new StringBuilder().append("baiDu map is uninstalled");
	        TaltevanLog.error("GasStation", st.toString());
	      }
	    } catch (URISyntaxException e) {
	      e.printStackTrace();
	    }
	  }

	  public static void openGaodeMap(BaseActivity pm, LatLng destination, String address)
	  {
	    try
	    {
	      StringBuilder stringBuilder = new StringBuilder();
	      stringBuilder.append("androidamap://viewMap?");
	      // Unlike the other app launcher, this one passes the raw latitude and longitude with no
	      // conversion, plus a fixed dev value of 0.
	      stringBuilder.append("poiname=").append(address).append("&lat=").append(destination.latitude).append("&lon=").append(destination.longitude).append("&dev=").append(0);

	      boolean isInstalled = isPackageInstalled(pm, "com.autonavi.minimap");
	      if (isInstalled) {
	        pm.startActivity(Intent.getIntent(stringBuilder.toString()));
	        StringBuilder st = new StringBuilder().append("gaoDe map is installed");
	        TaltevanLog.error("GasStation", st.toString());
	      } else {
	        StringBuilder st = new StringBuilder().append("gaoDe map is uninstalled");
	        TaltevanLog.error("GasStation", st.toString());
	      }
	    }
	    catch (URISyntaxException e) {
	      e.printStackTrace();
	    }
	  }

	  public static void openGaodeWebMap(BaseActivity pm, double lat, double lon, String poiName)
	  {
	    try
	    {
	      StringBuilder stringBuilder = new StringBuilder();
	      // For lat 31.2, lon 121.5 and an empty poiName, the query is 31.2,121.5 and no name
	      // parameter is added.
	      stringBuilder.append("http://m.amap.com/?q=");
	      stringBuilder.append(lat);
	      stringBuilder.append(",");
	      stringBuilder.append(lon);
	      if (!TextUtils.isEmpty(poiName)) {
	        stringBuilder.append("&name=");
	        stringBuilder.append(poiName);
	      }

	      pm.startActivity(Intent.getIntent(stringBuilder.toString()));
	      StringBuilder st = new StringBuilder().append("web gaoDe map's web style");
	      TaltevanLog.error("GasStation", st.toString());
	    }
	    catch (URISyntaxException e)
	    {
	      e.printStackTrace();
	    }
	  }
}
