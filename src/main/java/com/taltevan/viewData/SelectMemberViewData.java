/*
 * Member entry in a selection list that can render itself as a JSON object for a web-based
 * selector. Display names are cached per index in a SparseArray, fall back to the inherited text,
 * and are sent Base64-encoded. The avatar id is parsed from the subtitle, and the title is sent as
 * the avatar URL.
 */
package com.taltevan.viewData;

import Decoder.BASE64Encoder;

import android.text.TextUtils;
import android.util.SparseArray;

import com.taltevan.misc.UrlEncoder;
import com.taltevan.misc.TaltevanLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMemberViewData extends ImageViewData {
    /**
     * Keyed by the int putName is given, while getDisplayName looks it up by its index argument,
     * so callers must use the same key for both.
     */
    private SparseArray<String> nameCache = new SparseArray<String>();

    public SelectMemberViewData(String k) {
        super(k);
    }

    public String getDisplayName(int index) {
        String name = nameCache.get(index);
        if (TextUtils.isEmpty(name)) {
            name = super.getText();
        }
        return name;
    }

    public String getEncodedName(int index) {
        String displayName = getDisplayName(index);
        if (TextUtils.isEmpty(displayName)) {
            return "";
        }
        // getBytes uses the platform default charset, so the encoded bytes of non-ASCII names
        // follow that charset.
        return new BASE64Encoder().encode(displayName.getBytes());
    }

    public void clearNames() {
        nameCache.clear();
    }

    public void putName(int memberId, String name) {
        nameCache.put(memberId, name);
    }

    public JSONObject toWebSelectJson(int index) {
        JSONObject person;
        try {
            person = new JSONObject();
            // The inherited height and remark values are sent as uid and digitId.
            person.put("uid", getHeight());
            person.put("name", getEncodedName(index));
            person.put("version", 1);
            person.put("digitId", getRemark());

            // A subtitle that cannot be parsed gives 0, which is logged here and still sent.
            int avatarId = parseAvatarId(getSubtitle());
            if (avatarId == 0) {
                TaltevanLog.error("debugTest", "SelectMemberViewData(getMemberJsonObjForWebSelect):" + key + " , " + isDisabled());
            }
            person.put("avatarId", avatarId);

            String avatarUrl = this.getTitle();
            if (avatarUrl == null) {
                avatarUrl = "";
            }
            // Only a non-empty URL is encoded; a null title is sent as an empty string.
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = UrlEncoder.encodeUrl(avatarUrl);
            }
            person.put("avatarUrl", avatarUrl);
        } catch (JSONException e) {
            TaltevanLog.error("debugTest", "SelectMemberWithoutGroupFG(getMemberJsonObjForWebSelect):new JSONObj error");
            // On a JSON error the method returns null, so callers must check for it.
            person = null;
        }
        return person;
    }

    //返回值说明：    0：头像解析出错；
    //              非0：头像ID
    private static int parseAvatarId(String defaultHead) {
        // Expects text shaped like "A/B.ext": A comes before the first '/' and B between that '/'
        // and the first '.'. The id is (A + 1) * 256 + B. For example "2/5.png" gives (2 + 1) *
        // 256 + 5 = 773.
        int intId = 0;
        if (!TextUtils.isEmpty(defaultHead)) {
            String tail = ".";
            String mid = "/";
            int ptr1 = defaultHead.indexOf(mid);
            int ptr2 = defaultHead.indexOf(tail);
            // A missing '/', a missing '.', or a first '.' placed right after or before the first
            // '/' (leaving nothing between them) all give 0.
            if (ptr1 == -1 || ptr2 == -1 || (ptr1 + 1) >= ptr2) {
                intId = 0;
            } else {
                try {
                    intId = Integer.parseInt(defaultHead.substring(0, ptr1)) + 1;
                    intId *= 256;
                    intId += Integer.parseInt(defaultHead.substring(ptr1 + 1, ptr2));
                } catch (NumberFormatException e) {
                    TaltevanLog.wtf("debugTest", "SelectMemberViewData(getIntId) :defaultHead error " + defaultHead);
                    intId = 0;
                }
            }
            if (intId == 0) {
                TaltevanLog.error("debugTest", "SelectMemberViewData(getIntId) id error: " + defaultHead);
            }
        } else {
            TaltevanLog.error("debugTest", "SelectMemberViewData(getIntId):user no default head id: " + defaultHead);
            intId = 0;
        }
        return intId;
    }
}
