/*
 * Message subclass for plain text, reported as the Text type.
 */
package galnofen.android.core.messages;

import org.json.JSONObject;

public class TextMessage extends Message {

    private static final String KEY_TEXT = "text";

    private String text;

    /**
     * Takes the text as given; the body is kept but not read.
     */
    public TextMessage(String sourcePlugin, String subject, JSONObject body, int expiryTs, int createTs, String text) {
        super(sourcePlugin, subject, body, expiryTs, createTs);
        this.text = text;
    }

    public TextMessage(String sourcePlugin, String subject, JSONObject body, int expiryTs, int createTs) {
        super(sourcePlugin, subject, body, expiryTs, createTs);
        // An absent text key gives empty text; the body must not be null here.
        this.text = body.optString(KEY_TEXT, "");
    }

    public String getText() {
        return text;
    }

    @Override
    public MessageType getType() {
        return MessageType.Text;
    }

}
