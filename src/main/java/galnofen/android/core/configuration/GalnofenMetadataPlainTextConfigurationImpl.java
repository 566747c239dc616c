/*
 * Reads two entries from the context's metadata bundle when constructed: an API key string, and
 * the id of a raw resource holding JSON configuration text. prepare runs from the constructor and
 * passes the key to setApiKey and the resource text to setBundleConfiguration.
 */
package galnofen.android.core.configuration;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import galnofen.android.util.Logger;

/**
 * Implementation of metadata configuration implementation. This helper class
 * help instantiate the metadata with a plain text configuration
 *
 */
public class GalnofenMetadataPlainTextConfigurationImpl extends ContextMetadataConfiguration {

    private static Logger log = new Logger(GalnofenMetadataPlainTextConfigurationImpl.class);

    /**
     * Constructor
     *
     * @param context the application context
     */
    public GalnofenMetadataPlainTextConfigurationImpl(Context context) {
        super(context);
        prepare();
    }

    /**
     * Utility function to prepare the metadata for usage
     */
    private void prepare(){
        // A missing apiKey entry leaves key null, and setApiKey receives null.
        String key = null;
        if (!getMetadata().containsKey("galnofen.android.apiKey"))
            key = null;
        else
            key = getMetadata().getString("galnofen.android.apiKey");

        setApiKey(key);

        // Stays "{}" when no config resource id is present, or when opening or reading the
        // resource throws IOException.
        String json = "{}";
        if (getMetadata().containsKey("galnofen.android.config")) {
            int id = getMetadata().getInt("galnofen.android.config");
            try {
                InputStream is = getContext().getResources().openRawResource(id);
                Writer writer = new StringWriter();
                // The resource is read as UTF-8 in 1024-char chunks, so a 2500-char file takes
                // three reads (1024, 1024, 452) before read returns -1.
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }

                } catch (UnsupportedEncodingException e) {
                    log.d("configuration exception ", e);
                }
                finally {
                    // The stream is closed even if a read throws; an IOException skips the
                    // assignment below, so json keeps "{}".
                    is.close();
                }
                json = writer.toString();
            } catch (IOException e) {
                log.d("configuration exception ", e);
            }
        }
        setBundleConfiguration(json);
    }


}
