package galnofen.android.core.configuration;

import android.content.Context;

import galnofen.android.core.Constants;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.ApplicationMetadataHelper;

/**
 * Picks the configuration named by the meta-data galnofen.android.config.class (a Configuration
 * with a public (Context) constructor), or else the one read from the plain meta-data.
 */
public class GalnofenConfiguration {

    private final Context context;

    public GalnofenConfiguration(Context context) {
        this.context = context;
    }

    public Configuration getConfiguration() throws GalnofenException {
        String className = ApplicationMetadataHelper.getMetadata(context).getString(Constants.METADATA.KEY_CONF_CLASS);
        if (className == null) {
            return new GalnofenMetadataPlainTextConfigurationImpl(context);
        }
        try {
            return (Configuration) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new GalnofenException("Failed to create configuration " + className, e);
        }
    }
}
