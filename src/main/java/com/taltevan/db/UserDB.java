/*
 * Stores the signed-in user's profile in the user table, with per-enterprise privileges encoded as
 * a JSON array string. save reads the user from ObjectManager and the privileges from the setting
 * manager, then writes one row. load reads the first row back into the ObjectManager's user,
 * restores the session's special-user flag and the privileges, and reports the user to
 * StatsReporter. Name and signature pass through Base64Util in both directions.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.core.CoService;
import com.taltevan.misc.Base64Util;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.EnterprisePrivilege;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDB extends DbTable {
    private final static String[] columns = {
            "id",
            "name",
            "email",
            "digid",
            "signature",
            "def_icon",
            "sel_icon_url",
            "user_type",
            "lasttime",
            "privilege"
    };

    public UserDB(DatabaseManager db) {
        super(db, "user",
                "create table if not exists user "
                        + "(id integer primary key, name nvarchar(48), email nvarchar(48), "
                        + "digid nvarchar(48), signature nvarchar(48), def_icon nvarchar(48), "
                        + "sel_icon_url nvarchar(144), user_type integer, lasttime integer, privilege blob);",
                "replace into user values (?,?,?,?,?,?,?,?,?,?)",
                1, UserDB.class.getName());
    }

    /**
     * The row is keyed by the user's id, so saving the same user again replaces the earlier row.
     */
    public void save(ObjectManager om, int id) {
        final UserCategory user = om.getUser(id);
        IndexedMap<Integer, EnterprisePrivilege> epm = CoService.getInstance().getSettingManager().getEnterprisePrivileges();
        // user_type records the session's specialUser flag as byte 1 or 0, and privilege holds the
        // JSON text from encodePrivileges.
        super.insert(new Object[]{
                user.getId(),
                Base64Util.encode(user.getName()),
                user.getEmail(),
                user.getDigitId(),
                Base64Util.encode(user.getSignature()),
                user.getDefIcon(),
                user.getSelIconUrl(),
                CoService.getInstance().getUserSession().specialUser ? (byte) 1 : (byte) 0,
                user.getLastTime(),
                encodePrivileges(epm),
        });
    }

    /**
     * Returns null when the query gives no cursor. Otherwise only the first row is used, so the
     * table is expected to hold the one saved user.
     */
    public UserCategory load(ObjectManager om) {
        final Cursor cursor = queryColumns("user", columns);
        if(cursor == null) {
            return null;
        }

        cursor.moveToFirst();

        // Column indexes are looked up by name on each load rather than cached in static fields.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        final UserCategory user = om.getUser(id);
        user.setName(Base64Util.decode(cursor.getString(cursor.getColumnIndex("name"))));
        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        user.setDigitId(cursor.getString(cursor.getColumnIndex("digid")));
        user.setSignature(Base64Util.decode(cursor.getString(cursor.getColumnIndex("signature"))));
        user.setDefIcon(cursor.getString(cursor.getColumnIndex("def_icon")));
        user.setSelIconUrl(cursor.getString(cursor.getColumnIndex("sel_icon_url")));
        final CoService coService = CoService.getInstance();
        // Restores the flag that save stored; only user_type 1 sets specialUser.
        coService.getUserSession().specialUser = cursor.getInt(cursor.getColumnIndex("user_type")) == 1;
        user.setLastTime(cursor.getInt(cursor.getColumnIndex("lasttime")));
        applyPrivileges(cursor.getString(cursor.getColumnIndex("privilege")));
        // Reporting comes after every field is set, so the digit id and display name reflect the
        // stored row.
        StatsReporter.setUserId(user.getDigitId());
        StatsReporter.report(user.getId(), 0, user.getDisplayName(), System.currentTimeMillis());
        cursor.close();
        return user;
    }

    /**
     * Builds one JSON object per entry, in epm index order. For example, enterprise 12 with
     * contacts management on gives {"ENTERPRISE_ID":12,"CONTACTS_MANAGE":true,...}.
     */
    private String encodePrivileges(IndexedMap<Integer, EnterprisePrivilege> epm) {
        JSONArray epArray = new JSONArray();
        try {
            for(int i = 0; i < epm.size(); ++i) {
                EnterprisePrivilege ep = epm.valueAt(i);
                JSONObject epObj = new JSONObject();
                epObj.put("ENTERPRISE_ID", ep.getEnterpriseId());
                epObj.put("CONTACTS_MANAGE", ep.isContactsManage());
                epObj.put("DEPARTMENT_MANAGE", ep.isContactsManage());
                epObj.put("GROUP_MANAGE", ep.isGroupManage());
                epObj.put("APPLICATION_MANAGE", ep.isApplicationManage());
                epObj.put("PRIVILEGE_MANAGE", ep.isPrivilegeManage());
                epObj.put("PRIVACY_SECURITY", ep.isPrivacySecurity());
                epArray.put(epObj);
            }
        } catch(JSONException jex) {
            // A JSONException stops the loop, and the entries added before it are still returned
            // as the array text.
            jex.printStackTrace();
        }
        return epArray.toString();
    }

    /**
     * For each object, getOrCreateItem supplies the privilege entry for its ENTERPRISE_ID, and the
     * flags are then set on that entry.
     */
    private void applyPrivileges(String jsonString) {
        try {
            JSONArray epArray = new JSONArray(jsonString);
            for(int i = 0; i < epArray.length(); ++i) {
                JSONObject epObj = epArray.getJSONObject(i);
                int eid = epObj.getInt("ENTERPRISE_ID");
                // The manager's context is cast to CoService, so this requires the DatabaseManager
                // to have been built with the CoService as its context.
                EnterprisePrivilege ep = ((CoService)dbManager.getContext()).getSettingManager().getOrCreateItem(eid);
                ep.setContactsManage(epObj.getBoolean("CONTACTS_MANAGE"));
                ep.setGroupManage(epObj.getBoolean("GROUP_MANAGE"));
                ep.setApplicationManage(epObj.getBoolean("APPLICATION_MANAGE"));
                ep.setPrivilegeManage(epObj.getBoolean("PRIVILEGE_MANAGE"));
                ep.setPrivacySecurity(epObj.getBoolean("PRIVACY_SECURITY"));
            }
        } catch (JSONException jex) {
            // A malformed string or missing key stops the loop; entries already applied stay set,
            // and the rest keep their earlier values.
            jex.printStackTrace();
        }
    }
}
