/*
 * Plugin contract with one call, which reports a completed action by value.
 */
package galnofen.android.core.plugin.interfaces;

public interface PpaPlugin extends Plugin {

    void actionComplete(String value);

}
