package com.taltevan.objmgr;

import com.taltevan.misc.TaltevanLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The service's small persistent switches, kept as JSON in "setting_record" of a directory (the
 * MISC one): load(dir) reads it (null when missing or unreadable), save(dir) writes it.
 */
public class HistoryRecord {
	private static final String FILE_NAME = "setting_record";

	/** Push is started again when the service restarts (cleared on logout). */
	public boolean needStartPush = true;
	/** The history login data was imported into the preferences. */
	public boolean imported = false;
	/** Local data was initialised for the current account. */
	public boolean initialized = false;
	/** An account has logged in on this device. */
	public boolean hasLoggedIn = false;
	/**
	 * The index the login's safe-chat key is kept under (ObjectHolder.KeyDb): the logged-in
	 * user's id, as LoginProtocol stores it.
	 */
	public int getLoginIndex() {
		return com.taltevan.core.CoService.getInstance().getUserSession().userId;
	}

	public static HistoryRecord load(String dir) {
		File file = new File(dir, FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
			HistoryRecord record = new HistoryRecord();
			record.needStartPush = json.optBoolean("needStartPush", true);
			record.imported = json.optBoolean("imported", false);
			record.initialized = json.optBoolean("initialized", false);
			record.hasLoggedIn = json.optBoolean("hasLoggedIn", false);
			return record;
		} catch (IOException | JSONException e) {
			TaltevanLog.error("HistoryRecord, load failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public boolean save(String dir) {
		FileOutputStream out = null;
		try {
			JSONObject json = new JSONObject();
			json.put("needStartPush", needStartPush);
			json.put("imported", imported);
			json.put("initialized", initialized);
			json.put("hasLoggedIn", hasLoggedIn);
			new File(dir).mkdirs();
			out = new FileOutputStream(new File(dir, FILE_NAME));
			out.write(json.toString().getBytes("UTF-8"));
			return true;
		} catch (IOException | JSONException e) {
			TaltevanLog.error("HistoryRecord, save failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Back to the defaults (the service is going away; the file stays). */
	public void release() {
		needStartPush = true;
		imported = false;
		initialized = false;
		hasLoggedIn = false;
	}
}
