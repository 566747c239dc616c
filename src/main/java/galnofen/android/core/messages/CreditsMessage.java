/*
 * Message subclass that carries a credit count and a reason, and reports the Credits type.
 */
package galnofen.android.core.messages;

import org.json.JSONObject;

public class CreditsMessage extends Message {

    private static final String KEY_CREDS = "credits";

    private static final String KEY_REASON = "reason";
    private int credits;

    private String reason;

    public CreditsMessage(String sourcePlugin, String subject, JSONObject body, long expiryTs, long createTs) {
        super(sourcePlugin, subject, body, expiryTs, createTs);
        // Both values come from the body, with 0 and empty text when a key is absent: a body
        // holding only credits 5 gives credits 5 and an empty reason. The body must not be null
        // here.
        this.credits = body.optInt(KEY_CREDS, 0);
        this.reason = body.optString(KEY_REASON, "");
    }

    public CreditsMessage(String sourcePlugin, String subject, JSONObject body, int credits, String reason, long expiryTs, long createTs) {
        super(sourcePlugin, subject, body, expiryTs, createTs);
        // Taken as given and not checked against the body, which is still stored.
        this.credits = credits;
        this.reason = reason;
    }

    public int getCredits() {
        return credits;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public MessageType getType() {
        return MessageType.Credits;
    }
}
