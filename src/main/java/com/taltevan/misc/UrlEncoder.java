/*
 * Re-encodes URLs part by part with UTF-8 percent-encoding, and tests whether an http URL already
 * looks encoded.
 */
package com.taltevan.misc;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class UrlEncoder {

	/**
	 * Rebuilds the URL from its host, path segments, query and fragment, encoding each part. https
	 * keeps the host only, while http adds the port from getPort() when one is given.
	 */
	public static String encodeUrl(String url) {
		String retStr = "";
		URL tmpURL;
		if (url.startsWith("https"))// https
		{
			try {
				tmpURL = new URL(url);
				retStr = "https://" + tmpURL.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return retStr;
			}
		} else {
			if (!url.startsWith("http://"))
				url = "http://" + url;
			try {
				tmpURL = new URL(url);
				retStr = "http://" + tmpURL.getHost() + (tmpURL.getPort() != -1 ? ":" + tmpURL.getPort() : "");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return retStr;
			}
		}

		try {
			// Splitting "/a b/c" gives "", "a b" and "c", rebuilt as "/a%20b/c". URLEncoder turns
			// the space into '+', which is then rewritten to %20.
			String[] paths = tmpURL.getPath().split("/");
			for (int i = 0; i < paths.length; i++) {
				retStr += URLEncoder.encode(paths[i], "UTF-8").replaceAll("\\+", "%20");
				if (i != paths.length - 1)
					retStr += "/";
			}
			boolean needAdd = false;

			int sharpPos = url.indexOf(0x23);
			if (sharpPos != -1 && sharpPos - 1 < url.length())
				needAdd = (url.charAt(sharpPos - 1) == 0x2F);

			String ref = tmpURL.getRef();
			if (ref != null) {
				if (needAdd)
					retStr += "/";
				// The fragment itself is written after the query.
			}

			String q = tmpURL.getQuery();
			if (q != null && q.length() > 0) {
				retStr += "?";

				String[] params = q.split("&");
				for (int i = 0; i < params.length; i++) {
					// Only pairs that split into exactly two parts are rebuilt, with the value
					// encoded and the name kept as is. Inputs such as "a=", "a" or "a=b=c" are
					// logged and copied raw.
					String[] param = params[i].split("=");

					if (param.length == 2) {
						retStr += param[0] + "=" + URLEncoder.encode(param[1], "UTF-8");
					} else {
						TaltevanLog.error("CCURLEncoder params without value");
						retStr += params[i];
					}

					if (i != params.length - 1)
						retStr += "&";

				}
			}
			if (ref != null)
				retStr += "#" + URLEncoder.encode(ref, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			retStr = "";
			return retStr;
		}
		return retStr;
	}

	public static boolean isEncoded(String url) {
		if (url != null && !url.equals("")) {
			if (url.startsWith("http://")) {
				return url.contains("%") ? true : false;
			}
		}
		return false;
	}
}
