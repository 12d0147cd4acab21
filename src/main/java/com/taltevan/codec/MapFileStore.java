/*
 * Persists an IndexedMap as two serialized lists, keys then values in index order, in a per-key
 * file under the app's files directory, and rebuilds it by pairing the lists by position. Both
 * methods log any exception rather than throw.
 */
package com.taltevan.codec;

import android.content.Context;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an IndexedMap in a private file named after its key (keys and values serialized in
 * order); a missing or unreadable file loads as an empty map.
 */
public class MapFileStore {

    private static File file(Context context, String key) {
        return new File(context.getFilesDir(), "map_" + key + ".bin");
    }

    @SuppressWarnings("unchecked")
    public IndexedMap<Object, Object> loadMap(Context context, String key) {
        IndexedMap<Object, Object> map = new IndexedMap<>();
        File f = file(context, key);
        if (!f.exists()) {
            return map;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // A non-list object or a values list shorter than keys throws mid-read; pairs already
            // put stay in the returned map.
            List<Object> keys = (List<Object>) in.readObject();
            List<Object> values = (List<Object>) in.readObject();
            for (int i = 0; i < keys.size(); i++) {
                map.put(keys.get(i), values.get(i));
            }
        } catch (Exception e) {
            TaltevanLog.error("MapFileStore", e);
        }
        return map;
    }

    public void saveMap(Context context, IndexedMap<?, ?> map, String key) {
        ArrayList<Object> keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        // Index order keeps keyAt(i) and valueAt(i) at the same position in both lists, which the
        // pairing in loadMap depends on.
        for (int i = 0; i < map.size(); i++) {
            keys.add(map.keyAt(i));
            values.add(map.valueAt(i));
        }
        // Opening the stream replaces any earlier file for this key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
            out.writeObject(keys);
            out.writeObject(values);
        } catch (Exception e) {
            TaltevanLog.error("MapFileStore", e);
        }
    }
}
