/*
 * Forwards a stored install referral. saveReferral stores the referral intent as a URI string, and
 * a timer started by schedule calls send. send gives the rebuilt intent to each install-referral
 * plugin, then starts a setInstallReferrer API call with the intent's string extras, retrying
 * without limit, and cancels the timer. apiSuccess marks the install done. The trying flag is
 * static, so every instance sees whether a send is in flight.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * Class that keeps track of installation tracking.
 */
public class InstallationTracker implements ApiListener {

    private final static String KEY_INTENT = "intent";
    private static final String KEY_INSTALLED = "installed";
    private static final Logger log = new Logger(InstallationTracker.class);
    /**
     * Once set by one instance, it blocks sends and saveReferral in all instances until apiSuccess
     * or apiFailed clears it.
     */
    private static final AtomicBoolean trying = new AtomicBoolean(false);
    private AtomicReference<Store> store = new AtomicReference<Store>();
    private AtomicReference<Timer> timer = new AtomicReference<Timer>();

    private final static int period = 15 * 1000;

    public InstallationTracker(Context context) throws GalnofenException {
        if (store.get() == null) {
            store.set(new Store(context, null, "PLAIN"));
        }

    }

    /**
     * Runs on the timer thread. Once the install is marked done and a stored intent parses, it
     * cancels the timer and returns. Otherwise it sends only when a referral is stored, no send is
     * in flight and a timer is set.
     */
    private void send(GalnofenServices services, PluginManager pluginManager) throws GalnofenException {
        if (store.get() == null) {
            store.set(new Store(pluginManager.getPluginContext().getGalnofenContext().getContext(), null, "PLAIN"));
        }

        if (shouldInvalidateTimer() && timer.get() != null) {
            log.d("should invalidate timer");
            invalidateTimer();
            return;
        } else {
            log.d("should not invalidate timer");
        }

        // Because of the timer check, no send starts after invalidateTimer until schedule runs
        // again.
        if (hasReferral() && !trying.get() && timer.get() != null) {
            try {
                Intent intent = getInstallRefererIntent();
                try {
                    List<InstallReferralPlugin> plugins = pluginManager.getPlugins(InstallReferralPlugin.class);
                    for (InstallReferralPlugin plugin : plugins) {
                        try {
                            log.i("Installation tracking sending to plugin = %s", plugin.getName());
                            // A plugin that throws is logged and skipped, and a failed plugin
                            // lookup is also only logged, so the API call below still runs.
                            plugin.onInstall(pluginManager.getPluginContext().getGalnofenContext().getContext(), intent);
                        } catch (Exception e) {
                            log.d(e);
                        }
                    }
                } catch (Exception e) {
                    log.d(e.getMessage());
                }

                try {
                    Api api = services.getApiManager().
                            Api().
                            withMethod("setInstallReferrer").
                            withListeners(this);

                    // Only String extras are sent; other value types give null and are skipped. An
                    // intent without extras sends none.
                    Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        String value = bundle.containsKey(key) ? bundle.getString(key) : null;
                        if (value != null) {
                            api.withParams(key, value);
                        }
                    }
                    // Retries every 20000 ms with no limit; trying stays set until apiSuccess or
                    // apiFailed clears it.
                    api.withRetryInterval(20000L);
                    api.withInfiniteRetry();
                    api.execute();
                    // Set only after execute, so if execute throws, the flag stays clear and the
                    // timer keeps running, and the next tick tries again.
                    trying.set(true);
                    invalidateTimer();
                    log.i("Sending Install Referral");
                } catch (Exception e) {
                    log.w(e);
                }
            } catch (Throwable e) {
                log.w(e.toString());
            }
        }
    }

    private void save(String key, String value) {
        store.get().save(key, value, InstallationTracker.this);
    }

    /**
     * Reloads the store from its file before each read; a failed reload is only logged. A
     * GalnofenException from the read gives null, which callers treat as not stored.
     */
    private String get(String key) {
        try {
            try {
                store.get().updateFromFile(InstallationTracker.this);
            } catch (Exception e) {
                log.w(e);
            }
            return (String) store.get().get(key, InstallationTracker.this);
        } catch (GalnofenException e) {
            log.w(e);
        }
        return null;
    }

    /**
     * Does nothing while a send is in flight, so the intent being sent is not replaced.
     */
    public void saveReferral(Intent intent) {
        if (!trying.get()) {
            Log.i("InstallationTracker", "saveReferral");
            save(KEY_INSTALLED, "pending");
            save(KEY_INTENT, intent.toURI());
        }
    }

    private Intent getInstallRefererIntent() throws URISyntaxException, GalnofenException {
        String value = get(KEY_INTENT);
        if (value == null) {
            throw new GalnofenException("Installation tracking intent error");
        }
        // Rebuilds the intent from the string that saveReferral wrote with toURI; a malformed
        // string throws URISyntaxException.
        return Intent.getIntent(value);
    }

    private boolean hasReferral() {
        return get(KEY_INTENT) != null;
    }

    /**
     * True only when the installed value is exactly done and a stored intent parses.
     */
    private boolean shouldInvalidateTimer() {
        String value = get(KEY_INSTALLED);
        Intent intent = null;
        try {
            intent = getInstallRefererIntent();
        } catch (Exception e) {
            log.d(e.getMessage());
        }
        return value != null && value.equals("done") && intent != null;
    }

    @Override
    public void apiSuccess(Api api) {
        log.i("Installation tracking sent. %s", api.getApiResponse().getParams().toString());

        // If schedule runs again, the first tick sees done and cancels the timer instead of
        // resending.
        save(KEY_INSTALLED, "done");
        trying.set(false);
        invalidateTimer();
    }

    @Override
    public void apiFailed(Api api, List<GalnofenException> exceptions) {
        // The timer was cancelled when the call started, so nothing retries until schedule runs
        // again.
        trying.set(false);
    }

    /**
     * Starts a timer only when none is set, so repeated calls do nothing while one exists.
     */
    public void schedule(GalnofenServices services,
                         PluginManager pluginManager) {
        if (timer.get() == null) {
            Timer newTimer = new Timer("installReferral");
            timer.set(newTimer);

            final InstallationTracker tracker = this;
            // The first run comes after 5 * 1000 = 5000 ms, then every 15000 ms (5 s, 20 s, 35 s
            // …) until the timer is cancelled. A GalnofenException from send is printed, and the
            // timer keeps running.
            newTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            tracker.send(services,
                                    pluginManager);
                        } catch (GalnofenException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 5 * 1000, period);
        }
    }

    /**
     * Clears the reference so that schedule can start a new timer. It does nothing when no timer
     * is set.
     */
    public void invalidateTimer() {
        if (timer.get() != null) {
            timer.get().cancel();
            timer.set(null);
        }
    }
}
