package galnofen.android.core.configuration;

import android.content.Context;
import android.os.Bundle;

import galnofen.android.util.ApplicationMetadataHelper;

/**
 * Base of the configurations that subclasses fill from the application's manifest meta-data.
 */
public abstract class ContextMetadataConfiguration implements Configuration {

    private final Context context;
    private final Bundle metadata;
    private String apiKey;
    private String bundleConfiguration;

    public ContextMetadataConfiguration(Context context) {
        this.context = context;
        this.metadata = ApplicationMetadataHelper.getMetadata(context);
    }

    /**
     * @return the manifest meta-data, an empty Bundle when there is none
     */
    public Bundle getMetadata() {
        return metadata;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String getBundleConfiguration() {
        return bundleConfiguration;
    }

    public void setBundleConfiguration(String bundleConfiguration) {
        this.bundleConfiguration = bundleConfiguration;
    }
}
