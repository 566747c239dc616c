package galnofen.android.core.services;

import java.security.SecureRandom;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.Logger;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifiers of this install, made on first use and kept in the store: the install id (a random
 * UUID) and the open UDID (64 random bits in hex).
 */
public class DeviceId {

    private static final Logger log = new Logger(DeviceId.class);
    private static final String KEY_INSTALL_ID = "installId";
    private static final String KEY_OPEN_UDID = "openUdid";

    private final Store store;
    private final GalnofenContext context;

    public DeviceId(Store store, GalnofenContext context) {
        this.store = store;
        this.context = context;
    }

    public String getInstallId() {
        return getOrCreate(KEY_INSTALL_ID);
    }

    /**
     * @return the open UDID, null if the store cannot be read
     */
    public String getOpenUdid() {
        return getOrCreate(KEY_OPEN_UDID);
    }

    /**
     * @return the "user" part of the API header
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_INSTALL_ID, getInstallId());
            // putOpt adds nothing when odin1 is null, so the key is then absent.
            json.putOpt("odin1", context.getOdin1());
        } catch (JSONException e) {
            log.e(e);
        }
        return json;
    }

    /**
     * Synchronized so that two first callers cannot each generate and save different values. The
     * store's lock covers only a single get or save, not this read-then-save pair.
     */
    private synchronized String getOrCreate(String key) {
        try {
            String value = (String) store.get(key, this);
            if (value == null) {
                // The install id is a secure UUID. Any other key gets 64 random bits as 16 hex
                // digits, zero-padded: 0x1f becomes "000000000000001f", and a negative long prints
                // in two's complement.
                value = key.equals(KEY_INSTALL_ID) ? UUIDGenerator.generateSecureUUID() : String.format("%016x", new SecureRandom().nextLong());
                store.save(key, value, this);
            }
            return value;
        } catch (GalnofenException e) {
            log.w(e);
            return null;
        }
    }
}
