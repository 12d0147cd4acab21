/*
 * Holds a head image's type, size, URL, thumbnail URL and encoded URL behind getters. The decoded
 * form is computed on each request.
 */
package com.taltevan.viewData;

import java.net.URLDecoder;

public class HeadInfo {
    private String encodedUrl;
    private int height;
    private int type;
    private String url;
    private int width;
    private String thumbnailUrl;

    public int getType() {
        return this.type;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDecodedUrl() {
        // The one-argument URLDecoder.decode uses the platform default charset. It turns plus
        // signs into spaces and %xx escapes into characters.
        return URLDecoder.decode(this.encodedUrl);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
