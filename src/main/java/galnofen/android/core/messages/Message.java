/*
 * Base for received messages. It holds the source plugin, subject, raw JSON body, and expiry and
 * creation timestamps, all set in the constructor with no setters; each subclass names its kind
 * through getType.
 */
package galnofen.android.core.messages;

import org.json.JSONObject;

public abstract class Message {

    protected Message(String sourcePlugin, String subject, JSONObject body, long expiryTs, long createTs) {
        this.expiryTs = expiryTs;
        this.createTs = createTs;
        this.subject = subject;
        this.body = body;
        this.sourcePlugin = sourcePlugin;
    }

    private long expiryTs;

    private long createTs;

    private String subject;

    private JSONObject body;

    private String sourcePlugin;

    public long getExpiryTs() {
        return expiryTs;
    }

    public long getCreateTs() {
        return createTs;
    }

    public JSONObject getBody() {
        return body;
    }

    public String getSourcePlugin() {
        return sourcePlugin;
    }

    public String getSubject() {
        return subject;
    }

    public abstract MessageType getType();
}
