package com.taltevan.misc;

/**
 * Image addresses in messages may leave out the static file server.
 */
public class UrlHelper {
    /** The address with a scheme; a bare path gets the static server in front. */
    public static String normalize(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        String base = UrlConfig.baseUrls[0];
        return url.startsWith("/") ? base + url.substring(1) : base + url;
    }
}
