/*
 * Keeps the progress of a netdisk directory download, one row per id, pdl_uid and is_pdl_root.
 * save splits a string key into those three parts through NetdiskFile and writes the offset index,
 * the done size and the pending file entries. loadInto reads the same row for a download's file
 * and restores them. The pending entries travel as a UTF-8 JSON blob made by serialize and read
 * back by deserialize.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.chatMsg.EmoticonRegistry;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.other.NetdiskDirDownload;
import com.taltevan.objects.other.NetdiskFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class handles saving and restoring a DirDown record. a DirDown record is looked up by id+pdl_uid+is_pdl_root.
 */
public class NetdiskDirDownDb extends DbTable {

	/**
	 * Column positions set by bindColumns; only the three data columns are read, because the key
	 * columns are already known from the query.
	 */
	private static int keyOffsetIndexCol = 0;
	private static int keyOffsetDonesizeCol = 0;
	private static int keyDataCol = 0;

	public NetdiskDirDownDb(DatabaseManager _dbMgr) {
		super(_dbMgr, "netdisk_dir_down",
				"create table if not exists netdisk_dir_down"
				+ "(id integer , pdl_uid integer, is_pdl_root integer, key_offset_index integer, key_offset_donesize integer, key_data blob , primary key( id,pdl_uid,is_pdl_root));",
				"replace into netdisk_dir_down values (?,?,?,?,?,?)", 1, "NetdiskDirDownDB");
	}

	private void insertRow(long id, int pdlUid, int isPdlRoot, NetdiskDirDownload nodi) {
		final Object[] args = {
				id,
				pdlUid,
				isPdlRoot,
				nodi.getOffsetIndex(),
				nodi.getOffsetDoneSize(),
				serialize( nodi.getPendingEntries() ),
		};
		super.insert(args);
	}

	public void save(String key, NetdiskDirDownload nodd) {
		// A key of "-1" writes nothing.
		if( "-1".equals( key ) ) { return; }
		long id = NetdiskFile.parseId(key);
		int pdlUid = NetdiskFile.parsePdlUid(key);
		int isPdlRoot = NetdiskFile.parsePdlRoot(key);
		insertRow(id, pdlUid, isPdlRoot, nodd);
	}


	public void deleteByKey( String key ) {
		long id = NetdiskFile.parseId(key);
		int pdlUid = NetdiskFile.parsePdlUid(key);
		int isPdlRoot = NetdiskFile.parsePdlRoot(key);
		deleteRow(id, pdlUid, isPdlRoot);
	}

	/**
	 * Removes the single row matching the composite key.
	 */
	public void deleteRow(long id, int pdlUid, int isPdlRoot) {
		final String sqlStr = "delete from " + "netdisk_dir_down"
				+ " where id == " + id + " and pdl_uid == " + pdlUid + " and is_pdl_root == " + isPdlRoot;

		EmoticonRegistry.setSelected( false );
		execSql( sqlStr, (Object[])null );
		EmoticonRegistry.clearSelected();
	}

	private void bindColumns( Cursor cursor ) {
		if (isColumnIndexReady()) return;
		keyOffsetIndexCol = cursor.getColumnIndex("key_offset_index");
		keyOffsetDonesizeCol = cursor.getColumnIndex("key_offset_donesize");
		keyDataCol = cursor.getColumnIndex("key_data");
		markColumnIndexReady();
	}

	public boolean loadInto(NetdiskDirDownload nodd) {
		boolean result = false;
		NetdiskFile nde = nodd.getFile();
		final long id = nde.getId();
		final int pdlUid = nde.getPdlUid();
		String sqlStr = "select * from " + "netdisk_dir_down" + " where id == "
				+ id + " and " + "pdl_uid" + " == " +  pdlUid + " and "
				+ "is_pdl_root" + " == " + (nde.isPdlRoot() ? 1 : 0);

		Cursor cursor = query( sqlStr );
		// A non-null cursor counts as success; the first row's values overwrite the download's
		// offset and pending entries.
		if (cursor != null) {
			bindColumns( cursor );
			cursor.moveToFirst();

			int offsetIndex = cursor.getInt(keyOffsetIndexCol);
			// The done size is read as a long, the offset index as an int.
			long offsetDonesize = cursor.getLong(keyOffsetDonesizeCol);
			byte[] bytedata = cursor.getBlob(keyDataCol);
			cursor.close();
			nodd.setOffset(offsetIndex, offsetDonesize);
			nodd.setPendingEntries(deserialize(bytedata));
			result = true;
		}

		return result;
	}

	private byte[] serialize(IndexedMap<String, NetdiskDirDownload.FileEntry> toScan) {
		byte[] data = null;
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < toScan.size(); ++i) {
				final NetdiskDirDownload.FileEntry fe = toScan.valueAt(i);
				final JSONObject jo = new JSONObject();
				jo.put("k", fe.key);
				jo.put("p", fe.path);
				jo.put("s", fe.size);
				jo.put("n", fe.name);
				jo.put("path_tmp", fe.tmpPath);
				jo.put("path_real", fe.realPath);
				// Each entry goes into the array as a JSON string rather than a nested object, for
				// example ["{\"k\":\"a\",...}"], which is why deserialize parses every element
				// again. Any exception leaves the returned data null.
				jsonArray.put(jo.toString());
			}
			String sCache = jsonArray.toString();
			data = sCache.getBytes("UTF-8");
		} catch (Exception e) {
		}
		return data;
	}

	private IndexedMap<String, NetdiskDirDownload.FileEntry> deserialize(byte[] data) {
		try {
			// Null data or malformed JSON ends in the catch and returns null.
			String s = new String(data, "UTF-8");
			final JSONArray jsonArray = new JSONArray(s);
			final IndexedMap<String, NetdiskDirDownload.FileEntry> decoded = new IndexedMap<String, NetdiskDirDownload.FileEntry>();
			final int numItems = jsonArray.length();

			for (int i = 0; i < numItems; ++i) {
				final JSONObject jo = new JSONObject(jsonArray.getString(i));
				final NetdiskDirDownload.FileEntry fe = new NetdiskDirDownload.FileEntry(
						jo.getString("k"),
						jo.getString("p"),
						jo.getLong("s"),
						jo.getString("n")
				);
				// optString gives empty strings for entries that lack the path fields, while k, p,
				// s and n are required.
				fe.tmpPath = jo.optString("path_tmp");
				fe.realPath = jo.optString("path_real");
				decoded.put(fe.key, fe);
			}
			return decoded;
		} catch (Exception e) {
			return null;
		}
	}

}
