/*
 * Lets SDK parts reach the shared thread pool, the API manager, the store, the envars, the task
 * scheduler and the callback Handler.
 */
package galnofen.android.core;

import android.os.Handler;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.api.ApiManager;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.Store;

/**
 * The services a booted SDK offers to its parts.
 */
public interface GalnofenServices {

	ThreadPoolExecutor getThreadPoolExecutor();

	ApiManager getApiManager();

	Store getStore();

	Envars getEnvars();

	TaskScheduler getTaskScheduler();

	Handler getCallbackHandler();
}
