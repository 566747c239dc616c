package galnofen.android.core.mediation;

/**
 * The activity lifecycle events broadcast to plugins.
 */
public enum Lifecycle {
	onCreate, onStart, onResume, onPause, onStop, onRestart, onDestroy, onActivityResult
}
