/*
 * Receives the result of a messages check: a list of messages, or a failure exception.
 */
package galnofen.android.core.plugin.Listeners;

import java.util.List;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.Message;

public interface MessagesListener {

    public void onMessagesReceived(List<Message> messages);

    public void onMessagesFailed(GalnofenException e);

}
