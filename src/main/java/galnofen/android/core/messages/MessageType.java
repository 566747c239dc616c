package galnofen.android.core.messages;

/**
 * Types of messages; the constant's name is the type's name on the wire.
 */
public enum MessageType {
    Text,
    Credits,
    /**
     * Any type this SDK does not know.
     */
    Unknown;

    /**
     * @return the type named by the given wire name (case ignored), Unknown for any other name
     */
    public static MessageType getType(String name) {
        for (MessageType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Unknown;
    }
}
