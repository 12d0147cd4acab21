/*
 * Adds to the flagged, custom-named view data: head image URLs, alias, real name, remark,
 * signature, gender, status, check state and a size type. The big head URL is either set directly
 * or derived from the title and cached, and setTitle discards that cache. loadImage follows the
 * base class's order of choices, but it passes the flag and size type to the special-drawable
 * lookup and gives width 4 its own default image.
 */
package com.taltevan.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.imageEngine.ImageEngine;

public class ImageViewData extends ExtendedViewData {
    private String bigHeadUrl = null;
    private String remark = "";
    /**
     * Starts at 1, whereas the base loadImage always passes 0 for the size type.
     */
    private int sizeType = 1;

    public ImageViewData(int level, int seqNo) {
        super(level, seqNo);
    }

    public ImageViewData(String key) {
        super(key);
    }

    private String alias = null;
    private String realName = null;
    private String smallHeadUrl = null;
    private String lastUpdate = null;
    private boolean checked = false;
    private boolean serviceAccount = false;

    private String signature = "";
    private int status = 0;

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String value) {
        this.signature = value;
    }

    private int gender = 0;

    public void setGender(int value) {
        this.gender = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public void setRealName(String value) {
        this.realName = value;
    }

    public void setBigHeadUrl(String url) {
        this.bigHeadUrl = url;
    }

    public void setSmallHeadUrl(String url) {
        this.smallHeadUrl = url;
    }

    public void setLastUpdate(String value) {
        this.lastUpdate = value;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }

    public void setServiceAccount(boolean value) {
        this.serviceAccount = value;
    }

    public String getDebugInfo() {
        // Reads the field directly, so a big URL that has not been derived yet shows as null here.
        return getKey() + " title=" + getTitle() + " big=" + this.bigHeadUrl + " small=" + this.smallHeadUrl
                + " sizeType=" + this.sizeType + " flagged=" + isFlagged();
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setSizeType(int sizeType2) {
        this.sizeType = sizeType2;
    }

    public int getSizeType() {
        return this.sizeType;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Runs even when super.setTitle ignores an empty title, and it also discards a URL given
        // through setBigHeadUrl. The next getBigHeadUrl then derives the URL again from whatever
        // title remains.
        this.bigHeadUrl = null;
    }

    @Override
    public String getBigHeadUrl() {
        // A non-empty cached or explicitly set URL is returned without looking at the title.
        if (!TextUtils.isEmpty(this.bigHeadUrl)) {
            return this.bigHeadUrl;
        }
        String url = getTitle();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: title "x/h/7.jpg" has its last slash at 3. The result "x/h/big_7.jpg" is
        // stored, so later calls return it directly.
        int mi = url.lastIndexOf('/');
        // With no slash, or only a leading one, the method returns "" without caching, so the
        // check repeats on every call.
        if (mi < 1) {
            return "";
        }
        String folder = url.substring(0, mi);
        String fn = url.substring(mi + 1);
        this.bigHeadUrl = folder + "/big_" + fn;
        TaltevanLog.wtf("debugTest", "CCViewData(getBigHeadFileUrl) : " + url + " , " + folder + " , " + fn + " , " + this.bigHeadUrl);
        return this.bigHeadUrl;
    }

    @Override
    public void loadImage(BaseActivity activity, ImageView view) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // Unlike the base class, the flag and the stored size type take part in choosing a special
        // drawable.
        Drawable drawable = imageEngine.getSpecialDrawable(this.width, this.height, isFlagged(), this.sizeType);
        if (drawable != null) {
            imageEngine.displayDrawable(activity, view, drawable);
        } else if (this.width == 0) {
            imageEngine.displayHead(activity, view, this);
        } else if (this.width == 99) {
            imageEngine.displayHead(activity, view, this);
        } else if (this.width == 4) {
            // Width 4 gets the engine's web-app default picture instead of the per-item image.
            imageEngine.displayWebAppDefault(activity, view);
        } else {
            imageEngine.displayViewDataImage(activity, this, view);
        }
    }
}
