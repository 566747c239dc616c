package galnofen.android.util;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * @return a random (version 4) UUID string, drawn from a cryptographically strong generator
     */
    public static String generateSecureUUID() {
        // UUID.randomUUID draws from SecureRandom. The result has 36 characters, hyphens included.
        return UUID.randomUUID().toString();
    }
}
