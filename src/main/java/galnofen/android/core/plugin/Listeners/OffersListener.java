package galnofen.android.core.plugin.Listeners;

/**
 * Listener for receiving success, error or customizing when shown a takeover
 */
public interface OffersListener extends TakeoverListener, MessagesListener {
}
