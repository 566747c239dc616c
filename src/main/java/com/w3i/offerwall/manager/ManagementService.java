/*
 * Process-wide holder for the shared manager objects. The managers themselves create themselves
 * lazily and register here through their own getInstance methods, as OfferManager and
 * SelectedCurrencyManager do. That makes this holder the owner of their lifetimes. release frees
 * the server and image resources, drops the manager references and discards the holder itself, so
 * the next getInstance starts from an empty holder and every manager is rebuilt on demand.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.communication.ServerRequestManager;

public class ManagementService {
    private OfferManager offerManager = null;
    private HistoryManager historyManager = null;
    private ServerRequestManager serverRequestManager = null;
    private SelectedCurrencyManager selectedCurrencyManager = null;
    private DialogManager dialogManager = null;
    private PublisherSharedDataManager publisherSharedDataManager = null;

    /**
     * Cleared by release, which is what lets a fresh holder replace this one.
     */
    private static ManagementService INSTANCE = null;

    private ManagementService() {
    }

    public OfferManager getOfferManager() {
        return offerManager;
    }

    public void setOfferManager(OfferManager offerManager) {
        this.offerManager = offerManager;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public void setHistoryManager(HistoryManager historyManager) {
        this.historyManager = historyManager;
    }
    
    public SelectedCurrencyManager getSelectedCurrencyManager () {
        return selectedCurrencyManager;
    }
    
    public void setSelectedCurrencyManager(SelectedCurrencyManager selectedCurrencyManager) {
        this.selectedCurrencyManager = selectedCurrencyManager;
    }
    
    public DialogManager getDialogManager() {
        return dialogManager;
    }
    
    public void setDialogManager(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }
    
    public PublisherSharedDataManager getPublisherSharedDataManager() {
        return publisherSharedDataManager;
    }

    public void setPublisherSharedDataManager(
            PublisherSharedDataManager publisherSharedDataManager) {
        this.publisherSharedDataManager = publisherSharedDataManager;
    }

    public ServerRequestManager getServerRequestManager() {
        return serverRequestManager;
    }

    public void setServerRequestManager(ServerRequestManager serverRequestManager) {
        this.serverRequestManager = serverRequestManager;
    }

    /**
     * Lazy creation is synchronized on this class, so concurrent first calls share one holder;
     * release does not take the same lock.
     */
    public static synchronized ManagementService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ManagementService();
        }

        return INSTANCE;
    }
    
    public void release() {
        // The held request manager is released before its reference is dropped, so its resources
        // are freed rather than just forgotten.
        if (serverRequestManager != null) {
            serverRequestManager.release();
            serverRequestManager = null;
        }

        // The image managers keep their own singletons outside this holder, so they are released
        // explicitly.
        ImageCacheManager.getInstance().release();
        ImageDownloadManager.getInstance().release();
        // ServerRequestManager's own getInstance result is released too, separately from the field
        // handled above.
        ServerRequestManager.getInstance().release();

        offerManager = null;
        historyManager = null;
        selectedCurrencyManager = null;
        dialogManager = null;
        // Once this is null, the managers' getInstance calls go through a new empty holder and
        // create new instances, so state such as loaded offers or the selected currency does not
        // outlive a release.
        INSTANCE = null;
    }
}
