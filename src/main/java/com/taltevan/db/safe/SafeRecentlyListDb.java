/*
 * Persists the recent list as rows of type, id, last time and topping index. replaceAll mirrors
 * the object manager's whole recent list, setUnread rewrites one group entry, and deleteByKey
 * drops one row. loadAll reads every row back into an IndexedMap keyed by each Version's key and
 * hands it to the object manager.
 */
package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.Version;
import com.taltevan.objmgr.ObjectManager;

public class SafeRecentlyListDb extends DbTable
{
  private static final String TABLE = "safe_recently_list";
  /**
   * UNIQUE(type,id) ON CONFLICT REPLACE keeps at most one row per type and id, so writing an
   * existing pair replaces its row.
   */
  private static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE + " (" + 
  "type integer, id integer" + ", lasttime integer" + ", topping_index integer" 
          + ", UNIQUE(type,id) ON CONFLICT REPLACE );";
  private static final String INSERT_SQL = "replace into " + TABLE + " values (?,?,?,?)";
  private static final int VERSION = 1;
  
  private static final String TYPE = "type";
  private static final String LAST_TIME = "lasttime";
  private static final String TOPPING_INDEX = "topping_index";
  
  private static final String[] COLUMNS = {TYPE, "id", LAST_TIME, TOPPING_INDEX};

  private static int typeIndex = 0;
  private static int idIndex = 0;
  private static int lastTimeIndex = 0;
  private static int toppingIndexIndex = 0;
  
  public SafeRecentlyListDb(DatabaseManager dbMgr) {
    super(dbMgr, TABLE, CREATE_TABLE_SQL, INSERT_SQL, VERSION, SafeRecentlyListDb.class.getName());
  }

  public void deleteByKey(String hashKey, boolean needBeginTransaction) {
    // HashKeys.parse yields the type in slot 0 and the id in slot 1, matched against the type and
    // id columns.
    int[] c = HashKeys.parse(hashKey);
    String sql = "delete from " + TABLE + " where type == '" + c[0] + "' and id == '" + c[1] + "'";
    // needBeginTransaction decides whether this call opens and closes its own transaction around
    // the delete.
    if (needBeginTransaction){
      dbManager.beginTransaction(false);
    }
    execSql(sql, null);
    if (needBeginTransaction){
      dbManager.endTransaction();
    }
  }

  /** A group (type 1) got a new message: its row is written again with its current last time. */
  public void setUnread(ObjectManager objMgr, int groupId) {
    // Only the key built from type 1 and groupId is looked up. If the recent list has no such
    // entry, nothing is written.
    Version version = objMgr.getRecentListBG().getRecentItem(HashKeys.makeKey(1, groupId));
    if (version != null) {
      super.insert(new Object[]{version.getType(), version.getId(), version.getLastTime(), version.getToppingIndex()});
    }
  }

  public void replaceAll(ObjectManager objMgr) {
    // The table is emptied first, then every entry is written in the map's index order. No
    // transaction is opened here.
    super.clear();
    IndexedMap<String, Version> IndexedMap = objMgr.getRecentListBG().getRecentList();
    int count = IndexedMap.size();
    for(int i = 0; i < count; i++) {
      Version version = IndexedMap.valueAt(i);
      super.insert(new Object[]{
        version.getType(), version.getId(), version.getLastTime(), version.getToppingIndex()
      });
    }
  }

  public void loadAll(ObjectManager objMgr) {
    final IndexedMap<String, Version> recentlyMap = new IndexedMap<>();
    Cursor c = query(TABLE, COLUMNS);
    if (c != null) {
      // Column positions go into static fields the first time and are reused by later loads while
      // the base class reports them ready.
      if (!super.isColumnIndexReady()) {
        typeIndex = c.getColumnIndex(TYPE);
        idIndex = c.getColumnIndex("id");
        lastTimeIndex = c.getColumnIndex(LAST_TIME);
        toppingIndexIndex = c.getColumnIndex(TOPPING_INDEX);
        super.markColumnIndexReady();
      }
      // The loop runs getCount times from the first row. If the cursor is null, initSafeRecentlyBG
      // is never called.
      c.moveToFirst();
      for(int i = 0; i < c.getCount(); i++) {
        int type = c.getInt(typeIndex);
        int id = c.getInt(idIndex);
        Version version = new Version(type, id);
        version.setLastTime(c.getInt(lastTimeIndex));
        version.setToppingIndex(c.getInt(toppingIndexIndex));
        c.moveToNext();
        recentlyMap.put(version.getKey(), version);
      }
      c.close();
      objMgr.initSafeRecentlyBG(recentlyMap);
    }
  }
}
