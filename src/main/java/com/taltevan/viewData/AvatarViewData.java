/*
 * Avatar view data carrying an id, loading and online state, a type, and detail fields filled from
 * search results. It also decides how the image engine paints the avatar. loadImage first asks the
 * engine for a special drawable built from width and height, and uses it when one comes back. Only
 * when there is none does it read width as a kind code: 0 and 99 go through displayHead, while 8
 * and 1 load the title as a URI with a kind-specific fallback head image.
 */
package com.taltevan.viewData;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;

public class AvatarViewData extends BaseViewData {
    /**
     * Stays -1 until setAvatarId stores an id.
     */
    private int avatarId = -1;
    private boolean loading = false;
    private boolean online = false;
    private int avatarType = 1;

    // search result details, as the group-info reply gives them
    private int relation = 0;
    private int description = 0;
    private String extraInfo = "";
    private int category = 0;
    private int flag = 0;
    private int flagExt = 0;
    private String levelDesc = "";

    /** Non-zero when the result is one of the user's contacts. */
    public int getRelation() {
        return relation;
    }

    public void setRelation(int value) {
        relation = value;
    }

    public void setDescription(int value) {
        description = value;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setCategory(int value) {
        category = value;
    }

    public void setFlag(int value) {
        flag = value;
    }

    public void setFlagExt(int value) {
        flagExt = value;
    }

    public void setLevelDesc(String value) {
        levelDesc = value;
    }

    public AvatarViewData(String k) {
        super(k);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    public int getAvatarType() {
        return avatarType;
    }

    @Override
    public void loadImage(BaseActivity ac, ImageView view) {
        ImageEngine engine = ac.getMainApp().getImageEngine();
        // A non-null special drawable wins over every width-based branch below.
        Drawable d = engine.getSpecialDrawable(width, height, false, 0);
        if (d != null) {
            engine.displayDrawable(ac, view, d);
        } else {
            // A null title becomes empty so Uri.parse always gets a string. Any width other than
            // 0, 99, 8 or 1 matches no branch, so nothing is displayed.
            String title = getTitle() == null ? "" : getTitle();
            if (width == 0) {
                engine.displayHead(ac, view, this);
            } else if (width == 99) {
                engine.displayHead(ac, view, this);
            } else if (width == 8) {
                // Kind 8 falls back to the channel head drawable; kind 1 below falls back to the
                // norgroup one.
                engine.displayUri(ac, view, Uri.parse(title), engine.loadHeadDrawable("head_channel"));
            } else if (width == 1) {
                engine.displayUri(ac, view, Uri.parse(title), engine.loadHeadDrawable("head_norgroup"));
            }
        }
    }
}
