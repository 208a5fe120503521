// Stand-in for Baidu's search SDK (not served): answers from the rows of stubs/baidu-poi.csv, on the main thread like the SDK.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.stub.PoiTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    /**
     * Fixed here; Baidu's search options let the caller set a page capacity, which defaults to 10.
     */
    private static final int PAGE_SIZE = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption o) {
        List<String[]> here = new ArrayList<String[]>();
        Map<String, Integer> elsewhere = new LinkedHashMap<String, Integer>();
        for (String[] row : PoiTable.rows()) {
            if (!matches(row, o.keyword)) continue;
            if (row[PoiTable.CITY].equals(o.city)) here.add(row);
            else elsewhere.put(row[PoiTable.CITY], elsewhere.containsKey(row[PoiTable.CITY]) ? elsewhere.get(row[PoiTable.CITY]) + 1 : 1);
        }
        PoiResult result = page(here, o.pageNum);
        if (here.isEmpty() && !elsewhere.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            result.suggestCities = new ArrayList<CityInfo>();
            for (Map.Entry<String, Integer> e : elsewhere.entrySet()) {
                CityInfo c = new CityInfo();
                c.city = e.getKey();
                c.num = e.getValue();
                result.suggestCities.add(c);
            }
        }
        return post(result);
    }

    public boolean searchNearby(PoiNearbySearchOption o) {
        List<String[]> found = new ArrayList<String[]>();
        // The sort type is not read here, so rows come in the order the table gives them; Baidu's
        // service orders them by distance when asked.
        for (String[] row : PoiTable.nearby(o.location.latitude, o.location.longitude, o.radius)) {
            if (matches(row, o.keyword)) found.add(row);
        }
        return post(page(found, o.pageNum));
    }

    public boolean searchInBound(PoiBoundSearchOption o) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] row : PoiTable.rows()) {
            if (matches(row, o.keyword) && o.bound.contains(new LatLng(PoiTable.lat(row), PoiTable.lng(row)))) found.add(row);
        }
        return post(page(found, o.pageNum));
    }

    public boolean searchPoiDetail(PoiDetailSearchOption o) {
        final PoiDetailSearchResult result = new PoiDetailSearchResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (String[] row : PoiTable.rows()) {
            if (row[PoiTable.UID].equals(o.uid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.details = new ArrayList<PoiDetailInfo>();
                result.details.add(new PoiDetailInfo(row[PoiTable.NAME], row[PoiTable.ADDRESS]));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only a substring of the place name matches here, and a null or empty keyword matches
     * nothing; Baidu's service matches keywords more widely, such as by kind of place.
     */
    private static boolean matches(String[] row, String keyword) {
        return keyword != null && !keyword.isEmpty() && row[PoiTable.NAME].contains(keyword);
    }

    private static PoiResult page(List<String[]> rows, int pageNum) {
        PoiResult result = new PoiResult();
        result.pois = new ArrayList<PoiInfo>();
        for (int i = pageNum * PAGE_SIZE; i < rows.size() && i < (pageNum + 1) * PAGE_SIZE; i++) {
            String[] row = rows.get(i);
            PoiInfo p = new PoiInfo();
            p.uid = row[PoiTable.UID];
            p.name = row[PoiTable.NAME];
            p.city = row[PoiTable.CITY];
            p.address = row[PoiTable.ADDRESS];
            p.location = new LatLng(PoiTable.lat(row), PoiTable.lng(row));
            result.pois.add(p);
        }
        if (result.pois.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return result;
    }

    private boolean post(final PoiResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }
}
