package galnofen.android.plugins;

import galnofen.android.core.plugin.anotations.Plugin;

/**
 * The customer support page, a web takeover.
 */
@Plugin(version = "1.0")
public class CustomersupportPlugin extends BaseWebviewPlugin {
}
