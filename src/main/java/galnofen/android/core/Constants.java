package galnofen.android.core;

public class Constants {

	public static final String SDK_VERSION = "2.2.2";

	/**
	 * The endpoint and retry tuning used by the API layer.
	 */
	public static final class API {

		public static final class HTTP {
			public static final String SERVER_LOCATION = "https://sdk-server.example/api/vendor/commands/";
			/**
			 * With 3 tries spaced 3000 ms apart, a failing request can take about 6 seconds of
			 * waiting, plus the timeouts of each try.
			 */
			public static final int DEFAULT_RETEY_TIMES = 3;
			public static final int DEFAULT_RETEY_INTERVAL_MILLIS = 3000;
			public static final int DEFAULT_RETRY_DECREMENT = 1;
			public static final int MAX_ERROR_HISTORY = 3;
			/**
			 * The connect timeout is 3000 ms and the socket read timeout is 5000 ms, so a single
			 * try can block for up to about 8 seconds.
			 */
			public static final int CONN_TIMEOUT_MILLIS = 3000;
			public static final int SOCK_TIMEOUT_MILLIS = 5000;
			/**
			 * This is the threshold in bytes for gzip during sync; the comparison itself is made
			 * elsewhere.
			 */
			public static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;
		}
	}

	/**
	 * Keys that are read from the application's manifest metadata bundle.
	 */
	public static final class METADATA {
		/**
		 * Key String for api key metadata
		 */
		public static final String KEY_APIKEY = "galnofen.android.apiKey";
		
		/**
		 * Key String for Galnofen mode metadata
		 */
		public static final String KEY_MODE = "galnofen.android.mode";

		/**
		 * Key String for Galnofen configuration file metadata
		 */
		public static final String KEY_CONF = "galnofen.android.config";

		/**
		 * Key String for Galnofen configuration java class metadata
		 */
		public static final String KEY_CONF_CLASS = "galnofen.android.config.class";

	}

	public static final class INTENT {

		/**
		 * Intent action for boot.
		 */
		public static final String ACTION_BOOT = "galnofen.android.core.intent.action.BOOT";

	}

	/**
	 * LogLevel enum
	 */
	public static enum LogLevel {
		/**
		 * LogLevel Error, highest precedence
		 */
		Error,
		/**
		 * LogLevel Warning
		 */
		Warning,
		/**
		 * LogLevel Info
		 */
		Info,
		/**
		 * LogLevel Debug
		 */
		Debug,
		/**
		 * LogLevel Trace, lowest precedence
		 */
		Trace;
	}
}
