/*
 * Offer list manager: the generic item paging applied to OfferBasic, plus helpers that read icons
 * and currencies from the loaded offers and remember one selected offer. Its single instance lives
 * in ManagementService, so a release there discards it along with the loaded offers and the
 * selection.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.enums.SortOrder;

import java.util.List;

public class OfferManager extends ItemManager<OfferBasic> {

    public static final String SELECTED_OFFER_INDEX = "SELECTED_OFFER_INDEX";
    private OfferBasic selectedOffer;

    private OfferManager() {
    }

    /**
     * The instance is looked up in ManagementService each time rather than cached here, so after a
     * release a new, empty manager is created.
     */
    public static synchronized OfferManager getInstance() {
        OfferManager instance = ManagementService.getInstance().getOfferManager();
        if (instance == null) {
            instance = new OfferManager();
            ManagementService.getInstance().setOfferManager(instance);
        }
        
        return instance;
    }

    public OfferDownloadParams getDownloadParams(SortOrder sortOrder) {
        // Adds the requested sort order to the inherited start and stop window.
        return new OfferDownloadParams(super.getDownloadParams(), sortOrder);
    }

    public String getIconUrl(int location) {
        // Throws for an index outside the loaded offers, unlike the inherited get, which returns
        // null.
        return getItems().get(location).getSmallIconUrl();
    }

    public List<PublisherCurrency> getOfferCurrencies() {
        // Currencies are read from the first loaded offer only; with no offers the list lookup
        // throws, so callers check hasCurrencies first.
        return getItems().get(0).getPublisherCurrencies();
    }

    public int getNumberOfCurrencies() {
        return (!getItems().isEmpty()) ? getItems().get(0).getPublisherCurrencies().size() : 0;
    }

    /**
     * True whenever any offer is loaded; it does not look at the currency list itself.
     */
    public boolean hasCurrencies() {
        return (getItems().isEmpty()) ? false : true;
    }

    public OfferBasic getSelectedOffer() {
        return selectedOffer;
    }

    public void setSelectedOffer(OfferBasic offer) {
        this.selectedOffer = offer;
    }
}
