package galnofen.android.core.configuration;

/**
 * Settings the SDK boots with: given to Galnofen.boot, or read from the manifest meta-data by
 * GalnofenConfiguration.
 */
public interface Configuration {

    /**
     * @return the key that identifies the app to the server
     */
    String getApiKey();

    /**
     * @return the bundled configuration, a JSON document (the default envars)
     */
    String getBundleConfiguration();
}
