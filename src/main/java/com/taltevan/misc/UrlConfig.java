/*
 * Holds server addresses and relative storage paths. The URL getters choose among fixed hosts by
 * AppConfig.serverType, where type 5 reads AppConfig.customLsUrl, and the endpoint getters append
 * a path to the login-server base. The login-server list is built once from fixed entries and
 * stored preferences, then cached in a static field. Small helpers build face image paths, match
 * URLs against baseUrls and test for group or channel links.
 */
package com.taltevan.misc;

import android.content.Context;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.prefs.AppInfoPrefs;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UrlConfig {
	/**
	 * Flat pairs: each even index holds a key and the following odd index holds its relative path.
	 * For example, "LOG" at index 2 pairs with "log/" at index 3, so the array length must stay
	 * even.
	 */
	public static final String[] dirPaths = { "USER", "user/", "LOG", "log/",
			"LOG_CRASH", "log/crash/", "MD5", "log/crash/md5/",
			"LOG_NOR", "log/normal/", "LOG_REPORT", "log/report/",
			"LOG_ANR", "log/anr", "MISC", "misc/", "PLG",
			"plugin/", "CONFIG", "config/", "UPDATE", "update/",
			"UPDATE_CC", "update/cc/", "UPDATE_GAMES",
			"update/games/", "CACHE", "cache/",
			"RTV_ENGINE_LOG", "log/engine/",
			"RTV_ENGINE_FTP_LOG", "log/engine/ftp/",
			"RTV_ENGINE_NORMAL_LOG", "log/engine/ftp/audiolib/log/",
			"RTV_ENGINE_CRASH_LOG", "log/engine/ftp/audiolib/crash/",
			"LOG_SHORT_VIDEO", "log/engine/ftp/videolib/log/",
			"STAT", "stat/", "STAT_CLIENT_DATA", "stat/client/",
			"STAT_EVENT_DATA", "stat/event/", "LOG_FEEDBACK",
			"log/feedback/", };
	/**
	 * Uses the same key-then-path layout as dirPaths, e.g. "U_DOWNLOAD" pairs with "CC_download/".
	 */
	public static final String[] uploadPaths = { "U_AUD", "audio/",
			"U_IMG", "image/", "U_HEAD", "head/", "U_MISC",
			"misc/", "U_DATA", "data/", "U_IMAGE",
			"CC_images/", "U_DOWNLOAD", "CC_download/",
			"U_VIDEO", "video/", "U_RECORD_CALL",
			"record_call", "U_CUSTOM_EMOTICON", "emoticon/"};

	/**
	 * findBaseUrlPrefix scans these in order, so an earlier entry wins when several are prefixes
	 * of one URL.
	 */
	public static final String[] baseUrls = {
			"http://static.vendor.example/",
			"http://192.168.191.174:8090/",
            "http://192.168.191.155:8090/",
			"http://203.0.113.12:90/",
			"http://10.17.64.71:8090/",
			"http://10.17.65.104:88/",
			"http://10.17.65.104:89"};

	public static String dmHostUrl = "http://dm.messenger.example/";
	public static String proxyUrl = "http://203.0.113.13:3001/";
	public static String testUrl = "http://192.168.191.155:8082/";


	  /**
	   * Stays null until the first getLoginServerList call, then is reused for the rest of the
	   * process.
	   */
	  private static List<String> loginServers;

	  /**
	   * The first call fixes the contents. Later calls ignore context and return the same list
	   * object, so later preference changes are not seen, and a caller that edits the list changes
	   * what others get. The order is a fixed server, then the stored addresses, then a second
	   * fixed server. With no stored list, only the two fixed entries are returned.
	   */
	  public static List<String> getLoginServerList(Context context)
	  {
	    if (null != loginServers) {
	      return loginServers;
	    }
	    loginServers = new ArrayList<>();
	    loginServers.add("http://203.0.113.10:5002/");
	    List<String> phoneList = AppInfoPrefs.getInstance(context).getNsLoginAddress();
	    TaltevanLog.info("debugTest","CCMacro,getLsPool,ns login list size: " + (phoneList == null ? 0 : phoneList.size()));
	    if (null != phoneList) {
	      loginServers.addAll(phoneList);
	    }
	    loginServers.add("http://203.0.113.11:5002/");

	    return loginServers;
	  }

	  /**
	   * Joins a folder name and the given name with File.separator, so "a.png" becomes
	   * default_face/a.png on Android.
	   */
	  public static String getDefaultFacePath(String faceName)
	  {
	    return "default_face" + File.separator + faceName;
	  }

	  public static String getPngFacePath(String facePath) {
	    return "png_face" + File.separator + facePath;
	  }

	  public static String getNewEmojiPath(String facePath) {
	    return "png_new_emoji" + File.separator + facePath;
	  }

	  /**
	   * Returns the first base URL that url starts with and is longer than. An exact match, no
	   * match or a null url gives null.
	   */
	  public static String findBaseUrlPrefix(String url) {
	    if (null == url)
	      return null;

	    for (int i = 0; i < baseUrls.length; ++i) {
	      String baseUrl = baseUrls[i];
	      if ((url.startsWith(baseUrl)) && (!url.equals(baseUrl))) {
	        return baseUrl;
	      }
	    }
	    return null;
	  }

	  private static String getLsServerUrl()
	  {
	    String url="https://ls.messenger.example:5003/";
		// Types 1 to 4 pick fixed hosts. Type 5 returns the custom URL as it is, even when null or
		// empty. Any other value keeps the starting address, which is the same as type 1.
		switch (AppConfig.serverType) {
	    case 1:
	      url = "https://ls.messenger.example:5003/";
	      break;
	    case 2:
	      url = "http://203.0.113.14:5002/";
	      break;
	    case 3:
	      url = "http://10.161.40.62:5002/";
	      break;
	    case 4:
	      url = "http://192.168.191.112:5002/";
	      break;
	    case 5:
	      url = AppConfig.customLsUrl;
	    }

	    return url;
	  }

	  /**
	   * Each endpoint getter appends its path to the base that getLsServerUrl picks, so all of
	   * them follow serverType.
	   */
	  public static String getCheckLoginUrl() {
	    return getLsServerUrl() + "check_login";
	  }

	  public static String getImageVerifyUrl() {
	    return getLsServerUrl() + "get_image_verify";
	  }

	  /** The login server's SMS code request (StringTask). */
	  public static String getSmsCodeUrl() {
	    return getLsServerUrl() + "send_sms_code";
	  }

	  /** The login server's newest app version (UpdateTask). */
	  public static String getUpdateUrl() {
	    return getLsServerUrl() + "check_update";
	  }

	  public static String getWebBaseUrl()
	  {
	    String url =null;
		// Types without a case get the type 2 address. Only type 5 can produce a null or empty
		// value, and the check below replaces that with the type 1 address.
		switch (AppConfig.serverType) {
	    case 1:
	      url = "http://messenger.example/";
	      break;
	    case 2:
	      url = "http://203.0.113.13:8096/";
	      break;
	    case 3:
	      url = "http://10.161.40.60:8400/";
	      break;
	    case 4:
	      url = "http://10.17.65.135:8200/";
	      break;
	    case 5:
	      url = AppConfig.customLsUrl;
	      break;
	    default:
	      url = "http://203.0.113.13:8096/";
	    }

	    if (TextUtils.isEmpty(url)) {
	      url = "http://messenger.example/";
	    }
	    return url;
	  }

	  public static String getFindPwdUrl(BaseActivity activity)
	  {
	    String ver = AppVersion.getVersionName(activity.getApplicationContext());
	    // Puts the app's version name into the query, so version 2.1 gives ver=2.1 before the
	    // fragment.
	    return getWebBaseUrl() + String.format("securitycenter.html?equipment=android&ver=%s&state=0#!/findpwd", new Object[] { ver });
	  }

	  public static String getRegisterUrl(BaseActivity activity)
	  {
	    // Appends the register resource text and then showlogin=1 to the web base.
	    return getWebBaseUrl() + activity.getString2(R.string.cc_register_address) + "&showlogin=1";
	  }

	  public static String getCsUrl()
	  {
	    String url =null;
		// Type 1 sets an empty string, so it always ends at the fallback below. Type 4 has no case
		// and gets the default address, as does any other unknown type. Type 5 also falls back
		// when its custom URL is empty.
		switch (AppConfig.serverType) {
	    case 1:
	      url = "";
	      break;
	    case 2:
	      url = "http://203.0.113.13:8091/";
	      break;
	    case 3:
	      url = "http://10.161.40.60:8091/";
	      break;
	    case 5:
	      url = AppConfig.customLsUrl;
	      break;
	    default:
	      url = "http://203.0.113.13:8091/";
	    }

	    if (TextUtils.isEmpty(url)) {
	      url = "http://cs.messenger.example";
	    }
	    return url;
	  }

	  public static boolean isGroupLink(String url) {
	    return url.startsWith("messenger.example/group/");
	  }

	  public static boolean isChannelLink(String url) {
	    return url.startsWith("messenger.example/channel/");
	  }


}
