/*
 * Turns a JSON envelope into a typed Message. It reads the subject, body and two timestamps from
 * fixed short keys, then picks the subclass from the type key.
 */
package galnofen.android.core.messages;

import galnofen.android.core.exception.GalnofenException;

import org.json.JSONObject;

public class Factory {

    private static final String KEY_TYPE = "ty";

    private static final String KEY_BODY = "body";

    private static final String KEY_CREATS = "creats";

    private static final String KEY_EXPTS = "expts";

    private static final String KEY_SUBJECT = "subj";

    /**
     * Builds a Message from a JSON envelope. Only Text and Credits types are built; any other type
     * throws GalnofenException.
     */
    public static Message getMessage(String sourcePlugin, JSONObject json) throws GalnofenException {
        Message msg = null;

        // Null when the key is absent or not an object. Both built types read fields from the
        // body, so the envelope must carry one.
        final JSONObject body = json.optJSONObject(KEY_BODY);
        // Missing timestamps become 0, and a missing subject becomes empty text.
        final int createTs = json.optInt(KEY_CREATS, 0);
        final int expTs = json.optInt(KEY_EXPTS, 0);
        final String subj = json.optString(KEY_SUBJECT, "");

        MessageType msgType = MessageType.getType(json.optString(KEY_TYPE));
        switch (msgType) {
            case Text:
                msg = new TextMessage(sourcePlugin, subj, body, expTs, createTs);
                break;
            case Credits:
                msg = new CreditsMessage(sourcePlugin, subj, body, expTs, createTs);
                break;
            default:
                throw new GalnofenException("Message Factory cannot create message");
        }

        return msg;
    }
}
