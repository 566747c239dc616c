package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class. preload plugins are created at boot, the others on first use; a plugin
 * naming an ensureExist class is only loaded when that class is present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	/**
	 * Version string of the plugin, kept as written in the annotation.
	 */
	String version();

	boolean preload() default false;

	/**
	 * A class name that must be loadable before this plugin is loaded.
	 */
	String ensureExist() default "";
}
