/*
 * Builds three parallel nested lists from the asset on the first init call: provinces, each
 * province's cities, and each city's districts, where the same indices address all three. The
 * picker reads the lists directly and converts between names and {province, city, district}
 * positions with getIndexes and getAreaNames. Every method synchronizes on the singleton.
 */
package com.taltevan.misc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, their cities and the cities' districts for the address picker, read once from the
 * asset area_data.txt (one "province,city,district" a line).
 */
public class AreaDataHelper {
    private static final AreaDataHelper instance = new AreaDataHelper();
    private final ArrayList<String> provinces = new ArrayList<>();
    private final ArrayList<List<String>> cities = new ArrayList<>();
    private final ArrayList<List<List<String>>> districts = new ArrayList<>();

    public static AreaDataHelper getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Loading runs only while the lists are empty; if the asset gives no valid line, the next
        // call reads it again.
        if (!provinces.isEmpty()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("area_data.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split(",");
                // Lines without exactly three comma-separated parts, blank ones included, are
                // skipped; only the whole line is trimmed, not each part.
                if (parts.length == 3) {
                    add(parts[0], parts[1], parts[2]);
                }
            }
        } catch (IOException e) {
            TaltevanLog.error("AreaDataHelper", e);
        }
    }

    private void add(String province, String city, String district) {
        // A linear lookup keeps first-seen order, and a province seen again later extends its
        // existing entry instead of adding a second one.
        int p = provinces.indexOf(province);
        if (p < 0) {
            provinces.add(province);
            cities.add(new ArrayList<String>());
            districts.add(new ArrayList<List<String>>());
            p = provinces.size() - 1;
        }
        // City names are matched only within their province, so the same city name under two
        // provinces gives two entries.
        int c = cities.get(p).indexOf(city);
        if (c < 0) {
            cities.get(p).add(city);
            districts.get(p).add(new ArrayList<String>());
            c = cities.get(p).size() - 1;
        }
        // Districts are not deduplicated, so a repeated line adds its district twice.
        districts.get(p).get(c).add(district);
    }

    /** The picker's first column. */
    public synchronized List<String> getProvinceIndex() {
        // Returns the live list, not a copy.
        return provinces;
    }

    /** The cities of each province. */
    public synchronized List<List<String>> getCityIndex() {
        return cities;
    }

    /** The districts of each city of each province. */
    public synchronized List<List<List<String>>> getLocalityIndex() {
        return districts;
    }

    /** Positions of the names in the columns; 0 for a name that isn't there. */
    public synchronized int[] getIndexes(String province, String city, String district) {
        int p = Math.max(0, provinces.indexOf(province));
        // Example: an unknown province gives p = 0, so the city is looked up among the first
        // province's cities; unknown names fall back to the first entry of each column. The size
        // checks cover lists that are still empty.
        int c = p < cities.size() ? Math.max(0, cities.get(p).indexOf(city)) : 0;
        int d = p < districts.size() && c < districts.get(p).size() ? Math.max(0, districts.get(p).get(c).indexOf(district)) : 0;
        return new int[]{p, c, d};
    }

    /** The names at the positions; "" where there is none. */
    public synchronized String[] getAreaNames(int p, int c, int d) {
        String[] names = {"", "", ""};
        if (p >= 0 && p < provinces.size()) {
            names[0] = provinces.get(p);
            // The nested lists are indexed only after p passes its check, because cities and
            // districts always have as many entries as provinces.
            if (c >= 0 && c < cities.get(p).size()) {
                names[1] = cities.get(p).get(c);
                List<String> list = districts.get(p).get(c);
                if (d >= 0 && d < list.size()) {
                    names[2] = list.get(d);
                }
            }
        }
        return names;
    }
}
