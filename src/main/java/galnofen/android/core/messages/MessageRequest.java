/*
 * Sends one messages check to every registered messages plugin and merges the answers. start
 * passes this object as each plugin's listener, and every received or failed answer, including a
 * plugin that throws, bumps a shared counter. Once the counter reaches the plugin count, callback
 * posts one result on the services' callback handler: all gathered messages if any plugin
 * succeeded, otherwise a failure.
 */
package galnofen.android.core.messages;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.core.Galnofen;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.util.Logger;

public class MessageRequest implements MessagesListener {

    private static Logger log = new Logger(MessageRequest.class);


    private MessagesListener listener;
    private final GalnofenContext context;
    private final GalnofenServices services;
    private List<MessagesPlugin> plugins;
    private List<Message> messages = new LinkedList<Message>();
    /**
     * Set by any single success, so one working plugin makes the final result a success.
     */
    private boolean success;
    private AtomicInteger noOfCallback = new AtomicInteger(0);
    private MessageType[] messageTypes;

    public MessageRequest(final GalnofenServices services, GalnofenContext context, MessagesListener listener, MessageType... messageTypes) {
        this.listener = listener;
        this.messageTypes = messageTypes;
        this.context = context;
        this.services = services;
    }

    /**
     * Must run before any answer arrives, since callback reads plugins.size() and plugins is null
     * until this line.
     */
    public void start() throws GalnofenException {
            plugins = new LinkedList<MessagesPlugin>();
            plugins.addAll(getPlugins());
            if (plugins.size() > 0) {
                for (MessagesPlugin p : plugins) {
                    try {
                        p.checkMessages(this, messageTypes);
                    } catch (Throwable e) {
                        // A plugin that throws counts as a failed answer, so the counter can still
                        // reach the plugin count.
                        onMessagesFailed(new GalnofenException(e));
                        log.d(new GalnofenException(e));
                    }
                }
            } else {
                // With no plugins the size is 0, so this one failure already meets the count and a
                // failure is posted at once.
                onMessagesFailed(new GalnofenException("No Plugin Avaiable"));
            }

    }


    public LinkedList<MessagesPlugin> getPlugins() throws GalnofenException {
        return Galnofen.INSTANCE.getPluginManager().getPlugins(MessagesPlugin.class);
    }

    /**
     * Synchronized with onMessagesFailed, so answers from several threads are counted and added one
     * at a time, and only the answer that reaches the plugin count posts.
     */
    @Override
    public synchronized void onMessagesReceived(List<Message> messages) {
        success = true;
        noOfCallback.incrementAndGet();
        this.messages.addAll(messages);
        callback();
    }

    @Override
    public synchronized void onMessagesFailed(GalnofenException e) {
        noOfCallback.incrementAndGet();
        callback();
    }

    public void callback() {
        // Example: three plugins, one returning two messages and two failing. The third answer
        // makes the count 3, success is set, and the listener gets the two messages.
        if (noOfCallback.get() >= plugins.size()) {
            Handler handler = services.getCallbackHandler();
            if (success) {
                // The posted task passes this same list object, not a copy.
                final List<Message> messages = this.messages;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            listener.onMessagesReceived(messages);
                        } catch (Exception e) {
                            // Exceptions from the outer listener are logged and not passed back.
                            log.e(e);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            listener.onMessagesFailed(new GalnofenException("All messages plugin failed " + plugins.toString()));
                        } catch (Exception e) {
                            log.e(e);
                        }
                    }
                });

            }
        }
    }
}
