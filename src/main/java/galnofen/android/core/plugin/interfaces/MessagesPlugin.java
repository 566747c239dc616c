package galnofen.android.core.plugin.interfaces;

import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.MessagesListener;

/**
 * A plugin that can supply messages; it answers each request exactly once.
 */
public interface MessagesPlugin extends Plugin {

    /**
     * Answer the listener once for each call, whatever types are asked.
     */
    void checkMessages(MessagesListener listener, MessageType... types);
}
