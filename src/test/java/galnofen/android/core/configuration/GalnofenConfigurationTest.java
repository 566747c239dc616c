/*
 * Checks how GalnofenContextImpl chooses its configuration from the application's manifest
 * metadata and reads it. By default it uses GalnofenMetadataPlainTextConfigurationImpl, which
 * takes the API key and run mode from metadata. A class named under galnofen.android.config.class
 * is used instead, and an unknown class name makes construction throw GalnofenException. setUp
 * installs one mutable Bundle as the app's metadata, so each test writes its keys into that Bundle
 * before building a context.
 */
package galnofen.android.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import galnofen.android.core.GalnofenContextImpl;
import galnofen.android.core.exception.GalnofenException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalnofenConfigurationTest {

    /** A configuration an app names in galnofen.android.config.class. */
    public static class AppConfiguration extends ContextMetadataConfiguration {
        /**
         * The context builds this from the class name in metadata, and it reads the same metadata,
         * so apiKey key-2 becomes class-key-key-2 and the bundle configuration becomes a fixed
         * JSON object.
         */
        public AppConfiguration(Context context) {
            super(context);
            setApiKey("class-key-" + getMetadata().getString("galnofen.android.apiKey"));
            setBundleConfiguration("{\"from\":\"class\"}");
        }
    }

    private Application app;
    private Bundle metadata;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        metadata = new Bundle();
        // Replaces the package's metadata with this Bundle, so each context built afterwards sees
        // later puts and removes on it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metadata;
    }

    @Test
    public void contextReadsKeyAndModeFromMetadata() throws Exception {
        metadata.putString("galnofen.android.apiKey", "key-1");
        metadata.putString("galnofen.android.mode", "testing");
        GalnofenContextImpl context = new GalnofenContextImpl(app);
        assertTrue(context.getConfiguration() instanceof GalnofenMetadataPlainTextConfigurationImpl);
        assertEquals("key-1", context.getApiKey());
        // With no bundle configuration in metadata, the plain-text configuration reports an empty
        // JSON object.
        assertEquals("{}", context.getBundleConfiguration());
        assertEquals(GalnofenMode.TEST, context.getRunMode());

        // Mode is read when a context is built, so each change is checked on a new context: debug
        // gives DEBUG, and no mode at all gives PRODUCTION.
        metadata.putString("galnofen.android.mode", "debug");
        assertEquals(GalnofenMode.DEBUG, new GalnofenContextImpl(app).getRunMode());
        metadata.remove("galnofen.android.mode");
        assertEquals(GalnofenMode.PRODUCTION, new GalnofenContextImpl(app).getRunMode());
    }

    @Test
    public void configurationClassNamedInMetadataIsUsed() throws Exception {
        metadata.putString("galnofen.android.apiKey", "key-2");
        metadata.putString("galnofen.android.config.class", AppConfiguration.class.getName());
        GalnofenContextImpl context = new GalnofenContextImpl(app);
        assertTrue(context.getConfiguration() instanceof AppConfiguration);
        assertEquals("class-key-key-2", context.getApiKey());
        assertEquals("{\"from\":\"class\"}", context.getBundleConfiguration());
    }

    @Test
    public void unknownConfigurationClassFailsTheContext() {
        metadata.putString("galnofen.android.config.class", "no.such.Configuration");
        try {
            new GalnofenContextImpl(app);
            fail("context built without a configuration");
        } catch (GalnofenException expected) {
        }
    }
}
