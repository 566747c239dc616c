/*
 * Forwards each lifecycle callback of this activity, and every activity result, to the matching
 * static Galnofen hook, passing the activity itself.
 */
package galnofen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.Galnofen;

/**
 * The example host app's only activity: it hands its lifecycle to the SDK, which boots on onCreate.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the way up the SDK hook runs after super, so the framework has set the activity up
		// before the SDK sees it.
		Galnofen.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Galnofen.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Galnofen.onResume(this);
	}

	@Override
	protected void onPause() {
		// On the way down the order flips: the hook runs before super, while the activity is still
		// intact.
		Galnofen.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Galnofen.onStop(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Galnofen.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		Galnofen.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Galnofen.onActivityResult(this, requestCode, resultCode, data);
	}
}
