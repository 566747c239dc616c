package galnofen.android.core.configuration;

/**
 * Run mode, from the meta-data galnofen.android.mode: "testing" is TEST, "debug" is DEBUG, anything
 * else PRODUCTION.
 */
public enum GalnofenMode {
    TEST,
    DEBUG,
    PRODUCTION
}
