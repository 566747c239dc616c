package galnofen.android.core.listener;

/**
 * Galnofen Callback object. This is the super class of all callback objects that you
 * can subscribe to in order to capture certain events/actions that have occurred inside the SDK
 *
 */
public interface GalnofenCallback {
}
