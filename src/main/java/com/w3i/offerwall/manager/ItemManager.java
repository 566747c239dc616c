/*
 * Keeps a growing list of downloaded items and works out the index window of the next batch to
 * fetch, capped by a known maximum. getDownloadParams starts the window at the current list size,
 * hasMore compares that size with maxItemsAvailable, and clear empties the list and restores the
 * maximum to originalMax, so paging begins again from index 0.
 */
package com.w3i.offerwall.manager;

import com.w3i.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic container class to manage list of items downloaded from server
 * @param <T> object type 
 * 
 */
public class ItemManager<T> {
    /**
     * Value that clear restores maxItemsAvailable to; changing it does not touch the current
     * maximum until clear runs.
     */
    private int originalMax = 10;
    private int maxItemsAvailable = originalMax;
    private int batchSize = 10;
    
    private List<T> items = new ArrayList<T>();
    
    public ItemManager() {

    }

    public void setMaxItemsAvailable(int max) {
        maxItemsAvailable = max;
    }

    public int getMaxItemsAvailable() {
        return maxItemsAvailable;
    }

    public void setOriginalMax(int originalMax) {
        this.originalMax = originalMax;
    }

    public int getOriginalMax() {
        return originalMax;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * The window is inclusive and starts where the list ends. With 20 items and batchSize 10 it
     * gives start 20 and stop 29; if maxItemsAvailable is 25, stop is cut down to 25.
     */
    public DownloadParams getDownloadParams() {
        int start = items.size();
        int stop = items.size() + (getBatchSize() - 1);

        if (maxItemsAvailable < stop) {
            stop = maxItemsAvailable;
        }
        
        return new DownloadParams(start, stop);
    }

    public void add(T item) {
        items.add(item);
    }

    /**
     * Stores the caller's list by reference, so later adds and clears change that list; getItems
     * and size tolerate a null here.
     */
    public void setOffers(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<T>();
        }

        return items;
    }

    public void clear() {
        items.clear();

        // Restores the cap so a maximum learned during the previous paging run does not limit the
        // next one.
        maxItemsAvailable = originalMax;

        Log.d("Tomas: OfferManager.clear() called");
    }

    /**
     * Returns true if offers list is empty.
     * Otherwise, false.
     * @return boolean Offers is empty
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return (items == null) ? 0 : items.size();
    }

    public boolean hasMore() {
        return (items.size() < maxItemsAvailable);
    }

    public T get(int location) {
        // An index at or past the end gives null instead of throwing.
        return (location < items.size()) ? items.get(location) : null;
    }
}
