/*
 * Keeps the currencies that can be chosen and the index of the chosen one. Its single instance is
 * stored in ManagementService and recreated empty after a release. Both default lookups take the
 * first currency flagged as default and otherwise fall back to the first position.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.PublisherCurrency;

import java.util.ArrayList;
import java.util.List;

public class SelectedCurrencyManager {
    private int selectedIndex = 0;
    /**
     * Starts empty, so the index-based getters throw until setCurrencies supplies a list.
     */
    private List<PublisherCurrency> currencies = new ArrayList<PublisherCurrency>();

    private SelectedCurrencyManager() {    
    }

    public static synchronized SelectedCurrencyManager getInstance() {
        SelectedCurrencyManager instance = ManagementService.getInstance().getSelectedCurrencyManager();
        
        if (instance == null) {
            instance = new SelectedCurrencyManager();
            ManagementService.getInstance().setSelectedCurrencyManager(instance);
        }
        
        return instance;
    }

    /**
     * Stores the list by reference and leaves selectedIndex unchanged, so the old index must still
     * fit the new list.
     */
    public void setCurrencies(List<PublisherCurrency> currencies) {
        this.currencies = currencies;
    }

    public List<PublisherCurrency> getCurrencies() {
        return currencies;
    }

    public int getSelectedCurrencyIndex() {
        return selectedIndex;
    }

    public PublisherCurrency getSelectedCurrency() {
        // Throws if the stored index is outside the current list.
        return currencies.get(selectedIndex);
    }

    /**
     * For currencies [A, B flagged default, C] it returns B; with no flag it returns A; with an
     * empty list the final get throws.
     */
    public PublisherCurrency getDefaultCurrency() {
        boolean isDefault;

        for (PublisherCurrency publisherCurrency : currencies) {
            isDefault = publisherCurrency.getIsDefault();

            if (isDefault) {
                return publisherCurrency;
            }
        }

        return currencies.get(0);
    }

    /**
     * For [A, B flagged default, C] it returns 1. With no flag, or with an empty list, it returns
     * 0, even though an empty list has no element 0.
     */
    public int getDefaultCurrencyIndex() {
        int rval = 0;

        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getIsDefault()) {
                rval = i;
                break;
            }
        }

        return rval;
    }

    /**
     * No range check is made; an out-of-range index only fails later in getSelectedCurrency.
     */
    public void setSelectedCurrencyIndex(int index) {
        selectedIndex = index;
    }

    public PublisherCurrency getCurrencyAt(int index) {
        return currencies.get(index);
    }
}
