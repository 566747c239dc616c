package galnofen.android.core.services;

/**
 * Listener for receiving callbacks during envars definition changes.
 */
public interface EnvarsListener {

    /**
     * Callback on event of a change in envars definition.
     */
    void onEnvarsChange();

}
