package galnofen.android.core.listener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.util.Logger;

public class Callbacks implements InvocationHandler {

    private static final Logger log = new Logger(Callbacks.class);
    /**
     * Callbacks are grouped by each GalnofenCallback interface they implement; one instance can sit
     * in several lists.
     */
    private final ConcurrentHashMap<Class, CopyOnWriteArrayList<GalnofenCallback>> callbackContainer;
    private final ConcurrentHashMap<Class, Object> proxyCache = new ConcurrentHashMap<Class, Object>();

    /**
     * Constructor
     *
     * @param callbackContainer a thread safe hashmap of callbackcontainer
     */
    public Callbacks(ConcurrentHashMap<Class, CopyOnWriteArrayList<GalnofenCallback>> callbackContainer) {
        this.callbackContainer = callbackContainer;
    }

    /**
     * Constructor
     */
    public Callbacks() {
        this(new ConcurrentHashMap<Class, CopyOnWriteArrayList<GalnofenCallback>>());
    }

    /**
     * get the container for the specified callback
     *
     * @param callbackClass the class of the callback to retrieve
     * @param <T> generic type
     * @return a collection of callbacks
     */
    @SuppressWarnings("unchecked")
    private <T extends GalnofenCallback> CopyOnWriteArrayList<T> getCallbackContainer(Class<? extends GalnofenCallback> callbackClass) {
        CopyOnWriteArrayList<GalnofenCallback> container;

        // putIfAbsent keeps the list another thread put first, so no list's additions are lost.
        if (callbackContainer.containsKey(callbackClass)) {
            container = callbackContainer.get(callbackClass);
        }
        else {
            callbackContainer.putIfAbsent(callbackClass, new CopyOnWriteArrayList<GalnofenCallback>());
            container = callbackContainer.get(callbackClass);
        }

        return (CopyOnWriteArrayList<T>)container;
    }

    /**
     * add a callback to the container
     *
     * @param callback the callback instance
     */
    public void addCallback(GalnofenCallback callback) {
        try {
            if (callback != null && callback instanceof GalnofenCallback) {
                //add the implemented interfaces, its superclasses' too; superinterfaces are skipped
                Set<Class> interfaces = getInterfaces(callback);

                for (Class anInterface : interfaces) {
                    if (GalnofenCallback.class.isAssignableFrom(anInterface)) {
                        Class<? extends GalnofenCallback> implInterface = anInterface;

                        CopyOnWriteArrayList<GalnofenCallback> container = getCallbackContainer(implInterface);
                        GalnofenCallback removeIt = null;

                        // At most one instance per concrete class is kept per interface: a new
                        // instance replaces the older one of the same class.
                        for (GalnofenCallback existing : container) {
                            if (existing.getClass().equals(callback.getClass())) {
                                removeIt = existing;
                            }
                        }

                        if (removeIt != null) {
                            container.remove(removeIt);
                        }
                        if (!container.contains(callback)) {
                            container.add(callback);
                        }
                    }
                }
            }
            else {
                // This branch is reached only for a null callback, since any non-null argument is
                // a GalnofenCallback.
                log.e("Failed to remove callback %s is null", callback);
            }
        } catch (Exception e) {
            log.e(e);
        }
    }

    /**
     * remove a callback from the collection
     *
     * @param callback the callback instance
     */
    public void removeCallback(GalnofenCallback callback) {
        try {
            if (callback != null && callback instanceof GalnofenCallback) {
                //remove from the implemented interfaces
                Set<Class> interfaces = getInterfaces(callback);

                for (Class anInterface : interfaces) {
                    if (GalnofenCallback.class.isAssignableFrom(anInterface)) {
                        Class<? extends GalnofenCallback> implInterface = anInterface;

                        CopyOnWriteArrayList<GalnofenCallback> container = getCallbackContainer(implInterface);
                        if (container.contains(callback)) {
                            container.remove(callback);
                        }
                    }
                }
            }
            else {
                //log error
                log.e("Failed to remove callback %s is null", callback);
            }
        } catch (Exception e) {
            log.e(e);
        }
    }

    /**
     * @return the interfaces named by the callback's class and by its superclasses
     */
    private static Set<Class> getInterfaces(GalnofenCallback callback) {
        Set<Class> interfaces = new LinkedHashSet<Class>();
        for (Class c = callback.getClass(); c != null; c = c.getSuperclass()) {
            interfaces.addAll(Arrays.asList(c.getInterfaces()));
        }
        return interfaces;
    }

    /**
     * retrieve the callback for class clz
     *
     * @param clz the callback class
     * @param <T> the generic class template
     * @return the instances of the callback
     */
    @SuppressWarnings("unchecked")
    public <T extends GalnofenCallback> T getCallback(Class<? extends GalnofenCallback> clz) {
        Object proxy = null;

        try {
            if (!proxyCache.containsKey(clz)) {
                // A single proxy is built per interface and reused; every call on it fans out to
                // all callbacks registered for that interface.
                proxy = Proxy.newProxyInstance(Callbacks.class.getClassLoader(), new Class<?>[]{clz}, this);
                proxyCache.put(clz, proxy);
            }
            else {
                proxy = proxyCache.get(clz);
            }
        }
        catch (ClassCastException e) {
            log.e(e);
        }

        return (T)proxy;
    }

    /**
     * Flag to determine if callback container has specified type
     *
     * @param clz the class type to check
     * @return whether there is a callback
     */
    public boolean hasCallback(Class<? extends GalnofenCallback> clz) {
        return !getCallbackContainer(clz).isEmpty();
    }

    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
        // The container is looked up by the declaring interface of the method, so a method
        // inherited from a parent interface reaches the callbacks registered under that parent.
        CopyOnWriteArrayList<GalnofenCallback> container = getCallbackContainer((Class<? extends GalnofenCallback>)method.getDeclaringClass());
        for (GalnofenCallback callback : container) {
            try {
                // An exception from one callback is logged and does not stop the remaining
                // callbacks.
                method.invoke(callback, args);
            } catch (Exception e) {
                log.e(e);
            }
        }
        // The proxy itself is returned, so methods with a primitive return type cannot be called
        // through it, since the proxy cannot be converted to that type.
        return proxy;
    }
}
