package galnofen.android.core.plugin.Listeners;

/**
 * Listener for receiving success, error or customizing when shown a takeover
 */
public interface TakeoverListener {

    /**
     * Callback when takeover is ready and will be shown.
     */
    boolean shouldShowTakeover();

    /**
     * Callback when takeover is dismissed.
     */
    public void onDismissTakeover();

    /**
     * Callback when takeover finished loading and ready to be shown
     */
    void didFinishedLoadingTakeover();

    /**
     * Callback when takeover failed to load
     */
    void didFailedToLoadTakeover();




}
