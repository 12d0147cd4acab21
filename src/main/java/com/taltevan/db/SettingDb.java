package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.core.CoService;
import com.taltevan.widget.ccenum.BooleanExtended;

/**
 * The service's switches (sound, vibration, push ...), by name.
 */
public class SettingDb extends DbTable {
    public SettingDb(DatabaseManager manager) {
        super(manager, "setting", "create table if not exists setting (key nvarchar(128) primary key, value integer);",
                "replace into setting values (?,?)", 1, SettingDb.class.getName());
    }

    public void put(String key, int value) {
        insert(new Object[]{key, value});
    }

    /** Keeps the offline-file limit the setting manager holds (UserLimitCheck 101). */
    public void save() {
        put("offline_file_limit", BooleanExtended.getBooleanValue(CoService.getInstance().getSettingManager().getOfflineFileLimit()));
    }

    /** Puts the stored switches into the service's setting data, the offline-file limit into its setting manager. */
    public void read(CoService service) {
        Cursor c = query("setting", new String[]{"key", "value"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            if ("need_start_push".equals(c.getString(0))) {
                service.getSettingData().needStartPush = c.getInt(1) != 0;
            } else if ("offline_file_limit".equals(c.getString(0))) {
                service.getSettingManager().setOfflineFileLimit(BooleanExtended.getBooleanExtended(c.getInt(1)));
            }
        }
        c.close();
    }
}
