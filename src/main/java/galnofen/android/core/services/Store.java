package galnofen.android.core.services;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.Logger;

/**
 * Persistent key/value store namespaced by the owner's class: each owner class has its own
 * plain-text properties file in the app's files dir, so every instance of a class sees the same
 * keys. Each Store caches what it has read; updateFromFile re-reads an owner's file to see what
 * other Store instances wrote.
 */
public class Store {

    private static final Logger log = new Logger(Store.class);
    private static final String FILE_PREFIX = "galnofen.store.";

    private final Context context;
    /**
     * Keyed by owner class name and local to this Store instance. Other instances see its writes
     * only after updateFromFile.
     */
    private final Map<String, Properties> cache = new HashMap<String, Properties>();

    public Store(GalnofenContext galnofenContext) {
        // The key and mode arguments have no effect; values are plain text.
        this(galnofenContext.getContext(), null, "PLAIN");
    }

    /**
     * @param key  not used: values are kept as plain text
     * @param mode "PLAIN", the only mode
     */
    public Store(Context context, String key, String mode) {
        this.context = context;
    }

    /**
     * Nothing to prepare: an owner's file is read when the owner is first used.
     */
    public void init() {
    }

    /**
     * Every save rewrites the owner's whole file with all of its cached keys.
     */
    public synchronized void save(String key, String value, Object owner) {
        Properties properties = properties(owner);
        properties.setProperty(key, value);
        write(owner, properties);
    }

    /**
     * @return the value, or null when the owner has no such key
     */
    public synchronized Object get(String key, Object owner) throws GalnofenException {
        try {
            return read(owner).getProperty(key);
        } catch (IOException e) {
            throw new GalnofenException(e);
        }
    }

    public synchronized void remove(String key, Object owner) {
        Properties properties = properties(owner);
        // The file is rewritten only when the key was actually present.
        if (properties.remove(key) != null) {
            write(owner, properties);
        }
    }

    public synchronized List<String> getKeys(Object owner) {
        // A new list, so the caller may modify it freely.
        return new ArrayList<String>(properties(owner).stringPropertyNames());
    }

    /**
     * Drops the cached values of the owner's class and reads its file again.
     */
    public synchronized void updateFromFile(Object owner) throws GalnofenException {
        // Dropping the entry first forces read to load from disk instead of returning the cache.
        cache.remove(owner.getClass().getName());
        try {
            read(owner);
        } catch (IOException e) {
            throw new GalnofenException(e);
        }
    }

    /**
     * On a read failure this falls back to the cache entry. read puts that entry in before
     * loading, so it holds whatever was loaded before the error.
     */
    private Properties properties(Object owner) {
        try {
            return read(owner);
        } catch (IOException e) {
            log.w(e);
            return cache.get(owner.getClass().getName());
        }
    }

    private Properties read(Object owner) throws IOException {
        String name = owner.getClass().getName();
        // Only the first access per class touches the file. After a failed load, later calls reuse
        // the partial entry until updateFromFile.
        if (!cache.containsKey(name)) {
            Properties properties = new Properties();
            cache.put(name, properties);
            File file = file(owner);
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
        }
        return cache.get(name);
    }

    private void write(Object owner, Properties properties) {
        try {
            // FileOutputStream truncates, so the file ends up holding exactly the current
            // properties.
            OutputStream out = new FileOutputStream(file(owner));
            try {
                // With a null comment, Properties still writes its timestamp line first.
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            log.w(e);
        }
    }

    private File file(Object owner) {
        // One file per owner class, e.g. "galnofen.store.galnofen.android.core.services.Envars" in
        // getFilesDir().
        return new File(context.getFilesDir(), FILE_PREFIX + owner.getClass().getName());
    }
}
