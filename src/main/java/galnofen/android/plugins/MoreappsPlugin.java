package galnofen.android.plugins;

import galnofen.android.core.plugin.anotations.Plugin;

/**
 * The "more apps" page, a web takeover.
 */
@Plugin(version = "1.0")
public class MoreappsPlugin extends BaseWebviewPlugin {
}
