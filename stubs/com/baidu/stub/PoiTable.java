// Part of the Baidu stand-in (not served): reads the POI rows of baidu-poi.csv (uid,name,city,lat,lng,address).
package com.baidu.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiTable {
    public static final int UID = 0, NAME = 1, CITY = 2, LAT = 3, LNG = 4, ADDRESS = 5;
    private static List<String[]> rows;

    public static synchronized List<String[]> rows() {
        if (rows == null) {
            rows = new ArrayList<String[]>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiTable.class.getResourceAsStream("/baidu-poi.csv"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(",", 6));
                }
            } catch (Exception e) {
                throw new IllegalStateException("baidu-poi.csv unreadable", e);
            }
        }
        return rows;
    }

    public static double lat(String[] row) { return Double.parseDouble(row[LAT]); }

    public static double lng(String[] row) { return Double.parseDouble(row[LNG]); }

    /** Great-circle distance in metres from a point to a row. */
    public static double distance(double lat, double lng, String[] row) {
        double r = Math.PI / 180, dLat = (lat(row) - lat) * r, dLng = (lng(row) - lng) * r;
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat * r) * Math.cos(lat(row) * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Rows within radius metres, nearest first. */
    public static List<String[]> nearby(final double lat, final double lng, double radius) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] row : rows()) if (distance(lat, lng, row) <= radius) found.add(row);
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
            }
        });
        return found;
    }
}
