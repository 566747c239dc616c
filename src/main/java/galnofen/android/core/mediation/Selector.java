package galnofen.android.core.mediation;

/**
 * Hands out the entries a mediation tries, in order.
 */
public interface Selector {

	/**
	 * @return the next entry, "plugin" or "plugin:feature", or null when there is none left
	 */
	String next();
}
