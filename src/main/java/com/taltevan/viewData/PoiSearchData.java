/*
 * Keeps the state of a map point-of-interest search. It holds a center point, a page number with
 * its result list, and a keyword search with its own page counter and collected results. Keyword
 * results build up through addSearchResults until resetSearch clears them. applySearchResults then
 * copies them into the main list, replacing what was there. getPoiItem returns null for any index
 * out of range.
 */
package com.taltevan.viewData;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.LinkedList;
import java.util.List;

public class PoiSearchData {
    private LatLonPoint centerPoint = null;
    private int pageNo = 0;
    private int searchPage = 0;
    private List<PoiItem> poiList = null;
    private List<PoiItem> searchResults = null;
    private String keyword = null;
    private final int pageSize;

    public PoiSearchData(int pageSize0) {
        pageSize = pageSize0;
    }

    public PoiSearchData() {
        // The page size defaults to 1.
        this(1);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPoiCount() {
        int count = 0;
        if(poiList != null) {
            count = poiList.size();
        }
        return count;
    }

    public PoiItem getPoiItem(int index) {
        PoiItem poiItem = null;
        if(poiList != null && index >= 0 && index < poiList.size()) {
            poiItem = poiList.get(index);
        }
        return poiItem;
    }

    public void setPoiList(List<PoiItem> list) {
        // Keeps the caller's list object itself, so changePage and applySearchResults later clear
        // and refill that same list.
        poiList = list;
    }

    public void changePage(int page) {
        // Changing the page empties the current results, so getPoiCount returns 0 until new ones
        // are set.
        pageNo = page;
        if(poiList != null) {
            poiList.clear();
        }
    }

    public int getSearchCount() {
        return searchResults == null? 0 : searchResults.size();
    }

    public PoiItem getSearchItem(int index) {
        // Only an index past the end returns null; a negative index reaches LinkedList.get, which
        // throws.
        return searchResults == null || index >= searchResults.size()? null : searchResults.get(index);
    }

    public void addSearchResults(List<PoiItem> list) {
        if(searchResults == null) {
            searchResults = new LinkedList<>();
        }
        searchResults.addAll(list);
    }

    public void resetSearch() {
        searchPage = 0;
        if(searchResults != null) {
            searchResults.clear();
        }
    }

    public void applySearchResults() {
        if(poiList != null) {
            poiList.clear();
        }else {
            poiList = new LinkedList<PoiItem>();
        }
        // Needs addSearchResults to have run at least once: while searchResults is still null,
        // addAll throws NullPointerException.
        poiList.addAll(searchResults);
    }

    public LatLonPoint getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(LatLonPoint point) {
        centerPoint = point;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int page) {
        pageNo = page;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getSearchPage() {
        return searchPage;
    }

    public int nextSearchPage() {
        // Adds one before returning, so after resetSearch the first call returns 1.
        return ++searchPage;
    }

    public static String formatPoiAddress(PoiItem poi) {
        // Joins the province, city, area name and snippet with no separator between them.
        return poi.getProvinceName() + poi.getCityName() + poi.getAdName() + poi.getSnippet();
    }
}
