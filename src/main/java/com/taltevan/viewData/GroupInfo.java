/*
 * Holds a group entry that can be written to JSON and shown with an avatar picture. toJson writes
 * the base item's height as "gid", its text as "name" and the ego owner. loadImage passes the
 * avatar address to the app's image engine, with the default group head drawable as the
 * placeholder. The level and the avatar are not written to the JSON.
 */
package com.taltevan.viewData;

import android.net.Uri;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends JsonItem {
    private String avatarUrl;
    private String egoOwner = "";
    private int level2 = 0;

    public GroupInfo(String name) {
        super(name);
    }

    private String getEgoOwner() {
        return egoOwner;
    }

    public void setEgoOwner(String name) {
        egoOwner = name;
    }

    public int getLevel() {
        return level2;
    }

    public void setLevel2(int level) {
        level2 = level;
    }

    public String getAvatarUrl() {
        // A null address comes back as an empty string, so loadImage does not pass null to
        // Uri.parse.
        return avatarUrl == null? "" : avatarUrl;
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    @Override
    public void loadImage(BaseActivity act, ImageView iv) {
        ImageEngine imgEngine = act.getMainApp().getImageEngine();
        imgEngine.displayUri(act, iv, Uri.parse(getAvatarUrl()), imgEngine.loadHeadDrawable("head_norgroup"));
    }

    /**
     * Serialize this object to JSON.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("gid", getHeight());
            object.put("name", getText());
            object.put("egowner", getEgoOwner());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
