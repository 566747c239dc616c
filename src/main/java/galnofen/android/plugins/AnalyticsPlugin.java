/*
 * Records analytics events in a local SQLite table and uploads them in batches through the
 * platform Api, deleting rows only after the server reports success. Logging, session and upload
 * requests are all posted to one dedicated HandlerThread, so they run one at a time in posting
 * order, and the setup runnable from init runs before anything posted later. LogSession gives each
 * session a random UUID and writes sess.start and sess.end rows. LogData converts an event between
 * cursor rows, ContentValues and maps, and AnalyticsDataProvider wraps the database opened by
 * AnalyticsSQLiteOpenHelper. LogUploader keeps the batch it has sent in an AtomicReference, so a
 * new upload is skipped until that batch reports success or failure.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class AnalyticsPlugin extends BasePlugin implements
        galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
        galnofen.android.core.plugin.interfaces.Plugin {

    private final static Logger log = new Logger(AnalyticsPlugin.class);

    /**
     * These four keys serve as SQLite column names, ContentValues keys and keys of the uploaded
     * event maps, so changing one changes the schema and the upload format together.
     */
    private final static String KEY_EVENETNAME = "ev";
    private final static String KEY_PARAMS = "params";
    private final static String KEY_SESSIONID = "sid";
    private final static String KEY_TIMESTAMP = "ts";

    /**
     * Envar names: the upload interval defaults to 60 seconds, the session continuation window to
     * 60 seconds, and the batch size to 10 rows.
     */
    private final static String KEY_UPLOADSCHEDULE = "uploadIntervalSecs";
    private final static String KEY_CONTINUESECS = "continueSessionSecs";
    private final static String KEY_LOGSIZE = "logSize";

    private LogUploader uploader;
    private LogSession session;
    private AnalyticsDataProvider provider;

    /**
     * The instance initializer starts the thread while this field is being built, so its Looper
     * already exists when the handler field below asks for it; the field order is required.
     * Uncaught throwables on this thread are wrapped in GalnofenException and logged at error
     * level.
     */
    private final HandlerThread handlerThread = new HandlerThread("galnofen_analytics") {
        {
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.e(new GalnofenException(throwable));
                }
            });
            start();
        }
    };

    /**
     * Every runnable this class posts runs on the single background looper, one after another.
     */
    private final Handler handler = new Handler(handlerThread.getLooper());

    @Override
    public void init() {
        // The database is opened and the session created on the background thread, so the caller
        // is not blocked. Because the handler is serial, runnables posted after this one see these
        // fields already set.
        handler.post(new Runnable() {

            @Override
            public void run() {
                provider = new AnalyticsDataProvider(getGalnofenContext());
                session = new LogSession(getEnvars().optInt(KEY_CONTINUESECS,
                        getEnvars().optInt(KEY_CONTINUESECS, 60)), provider);
                uploader = new LogUploader(provider);
            }
        });

        // Schedules a periodic upload at the envar interval, 60 seconds by default; each run only
        // posts work to the background handler.
        getTaskScheduler().scheduleAtFixedRate(new Runnable() {
            public void run() {
                upload();
            }
        }, getEnvars().optInt(KEY_UPLOADSCHEDULE, 60), true);

    }

    @Override
    public void logEvent(final String eventName, final Map<String, String> parameter) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The session id is read when the runnable runs, not when logEvent was called. If
                // no session exists yet, getSessionId first creates one and writes a sess.start
                // row.
                provider.save(new LogData(eventName, parameter, session.getSessionId()));
            }
        });

    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    /**
     * Activity start and stop map to session start and stop; the other lifecycle callbacks here do
     * nothing.
     */
    @Override
    public void onStart(Activity activity) {
        logStartSession(activity);
    }

    @Override
    public void onStop(Activity activity) {
        logEndSession(activity);
    }

    @Override
    public void logStartSession(Context context) {
        // This will check if the session is already started.
        handler.post(new Runnable() {

            @Override
            public void run() {
                session.start();
            }
        });
    }

    @Override
    public void logEndSession(Context context) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                session.stop();
            }
        });
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Posts an upload of at most logSize rows, 10 by default. Any exception is logged at debug
     * level and the rows stay in the table for the next run.
     */
    public void upload() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    uploader.upload(getEnvars().optInt(KEY_LOGSIZE, 10));
                } catch (Exception e) {
                    log.d(e);
                }
            }
        });
    }

    /**
     * This column order fixes the cursor indexes that LogData(Cursor) reads: 0 id, 1 sid, 2 ev, 3
     * params, 4 ts.
     */
    private static final String[] COLUMNS = new String[] {
            AnalyticsSQLiteOpenHelper.PRIMARY_KEY, KEY_SESSIONID, KEY_EVENETNAME, KEY_PARAMS,
            KEY_TIMESTAMP
    };

    /**
     * Sends one batch at a time. uploadData holds the batch from just before execute until a
     * callback or an exception clears it.
     */
    private class LogUploader implements ApiListener {

        AnalyticsDataProvider provider;
        AtomicReference<LinkedList<LogData>> uploadData = new AtomicReference<LinkedList<LogData>>();

        private LogUploader(AnalyticsDataProvider provider) {
            this.provider = provider;
        }

        public void upload(int logSize) {
            // A batch is still waiting for its callback, so this run is skipped and the same rows
            // are not sent twice.
            if (uploadData.get() != null) {
                return;
            }

            // get logs from data provider.
            LinkedList<LogData> dataList;
            // The query has no where clause and no ordering, so it returns whichever rows SQLite
            // yields first, capped at logSize.
            Cursor cur = provider.find(COLUMNS, logSize);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
                dataList = new LinkedList<LogData>();
                // If a row fails to convert, the loop stops, but the rows read before the failure
                // are still uploaded.
                try {

                    while (!cur.isAfterLast()) {
                        LogData data = new LogData(cur);
                        dataList.add(data);
                        list.add(data.toMap());
                        cur.moveToNext();
                    }
                } catch (Exception e) {
                    log.d(e);
                }

                if (list.size() > 0) {
                    try {
                        // The batch is stored before execute so the callbacks can find it. If
                        // execute throws, the batch is cleared so the next scheduled run can try
                        // again.
                        uploadData.set(dataList);
                        Api().withMethod("logEvents")
                                .withParams("events", list).withListeners(this).execute();
                    } catch (Exception e) {
                        uploadData.set(null);
                        log.d(e);
                    }
                }
            }

            cur.close();
        }

        /**
         * Deletes exactly the uploaded rows by primary key, then clears the batch to allow the
         * next upload. Rows logged after the batch was read stay in the table.
         */
        @Override
        public void apiSuccess(Api api) {
            List<LogData> dataList = uploadData.get();
            String[] ids = new String[dataList.size()];

            for (int i = 0; i < dataList.size(); i++) {
                ids[i] = dataList.get(i).id;
            }
            provider.batchRemove(ids);
            uploadData.set(null);

        }

        /**
         * Nothing is deleted on failure, so the same rows are read again on the next upload.
         */
        @Override
        public void apiFailed(Api api, List<GalnofenException> e) {
            uploadData.set(null);
        }

    }

    /**
     * A session continues if start() comes within continueMillis of the last stop; otherwise a new
     * session begins. Example with 60 seconds: stop at t=0 and start at t=45s keeps the id, while
     * start at t=90s creates a new one.
     */
    public class LogSession {

        private int continueMillis = 3000;

        private final AtomicReference<String> sessionId = new AtomicReference<String>();
        private final AtomicLong lastSessionStopTime = new AtomicLong();
        private final AnalyticsDataProvider provider;

        public LogSession(int refreshTimeInSecs, AnalyticsDataProvider provider) {
            // Converts the envar seconds to milliseconds; this constructor always replaces the
            // 3000 initial value.
            continueMillis = refreshTimeInSecs * 1000;
            this.provider = provider;
        }

        public String getSessionId() {
            if (sessionId.get() == null) {
                forceNewSession();
            }
            return sessionId.get();
        }

        public void start() {
            // This will check if the session is already started.
            long diff = System.currentTimeMillis() - lastSessionStopTime.get();
            // lastSessionStopTime starts at 0, so the first start() after construction sees a huge
            // diff and opens a new session unless forceNewSession already ran through
            // getSessionId.
            if (diff > continueMillis) {
                forceNewSession();
            }
        }

        /**
         * Records the stop time, then keeps at most one sess.end row per session id: if one
         * already exists, only its timestamp is moved to now.
         */
        public void stop() {
            lastSessionStopTime.set(System.currentTimeMillis());
            if (provider != null) {
                if (provider.hasEvent(getSessionId(), "sess.end") > 0) {
                    provider.updateEventTs(getSessionId(), "sess.end", System.currentTimeMillis());
                } else {
                    provider.save(new LogData("sess.end", null, getSessionId()));
                }
            }
        }

        /**
         * Also resets lastSessionStopTime, so a start() right after this counts as a continuation
         * of the session.
         */
        private void forceNewSession() {
            sessionId.set(UUID.randomUUID().toString());
            lastSessionStopTime.set(System.currentTimeMillis());
            if (provider != null) {
                provider.save(new LogData("sess.start", null, getSessionId()));
            }
        }

    }

    /**
     * One event. id stays empty for events created in memory and is filled from the primary key
     * only when the event is read from a cursor; batchRemove uses that id.
     */
    public class LogData implements Serializable {

        private String id = "";
        private final String sessionId;
        /**
         * Defaults to the creation time; the cursor constructor replaces it with the stored value.
         */
        private long ts = System.currentTimeMillis();
        private Map<String, String> parameter;
        private final String eventName;

        public LogData(Cursor cur) {
            id = cur.getString(0);
            sessionId = cur.getString(1);
            eventName = cur.getString(2);
            setParameter(cur.getBlob(3));
            ts = cur.getLong(4);
        }

        public LogData(String eventName, Map<String, String> parameter, String sessionId) {
            this.eventName = eventName;
            this.sessionId = sessionId;
            this.parameter = parameter;
        }

        /**
         * Parameters are stored as a Java-serialized HashMap blob. A null blob leaves parameter as
         * it is, and a blob that fails to deserialize is logged, leaving parameter unset.
         */
        @SuppressWarnings("unchecked")
        public void setParameter(byte[] data) {
            if (data != null) {
                ByteArrayInputStream stream = null;
                ObjectInputStream objStream = null;
                try {
                    stream = new ByteArrayInputStream(data);
                    objStream = new ObjectInputStream(stream);
                    Map<String, String> param = (Map<String, String>) objStream.readObject();
                    parameter = new HashMap<String, String>();
                    parameter.putAll(param);

                } catch (Exception e) {
                    log.d(e);
                } finally {
                    if (objStream != null) {
                        try {
                            objStream.close();
                        } catch (IOException e) {
                            log.d(e);
                        }
                    }

                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            log.d(e);
                        }
                    }
                }
            }

        }

        /**
         * A null event name throws, so save() logs the error and skips the insert. id is not put,
         * so SQLite autoincrement assigns it.
         */
        private ContentValues toContentValues() throws IOException, GalnofenException {
            ContentValues contentValue = new ContentValues();
            if (eventName == null) {
                throw new GalnofenException("event name null");
            }
            contentValue.put(KEY_EVENETNAME, eventName);

            if (parameter != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                ObjectOutputStream objOut = new ObjectOutputStream(out);
                // A HashMap copy is written, which is the type that setParameter reads back.
                objOut.writeObject(new HashMap<String, String>(parameter));
                objOut.close();
                out.close();

                contentValue.put(KEY_PARAMS, out.toByteArray());
            }

            contentValue.put(KEY_SESSIONID, sessionId);
            contentValue.put(KEY_TIMESTAMP, ts);

            return contentValue;
        }

        /**
         * Builds the same fields as toMap, but as a JSONObject; any failure, including a null
         * event name, is logged and returns null.
         */
        private JSONObject toJson() {
            JSONObject json;
            try {
                json = new JSONObject();

                if (eventName == null) {
                    throw new GalnofenException("eventNameCannotBeNull");
                }
                json.put(KEY_EVENETNAME, eventName);

                if (parameter != null) {
                    json.put(KEY_PARAMS, new JSONObject(parameter));
                }

                json.put(KEY_SESSIONID, sessionId);
                json.put(KEY_TIMESTAMP, ts);

            } catch (Exception e) {
                log.d(e);
                json = null;
            }

            return json;
        }

        /**
         * Builds the per-event map placed in the uploaded events list; the row id is not included.
         * Returns null when the event name is null.
         */
        private HashMap<String, Object> toMap() {
            HashMap<String, Object> map;
            try {
                map = new HashMap<String, Object>();

                if (eventName == null) {
                    throw new GalnofenException("eventNameCannotBeNull");
                }
                map.put(KEY_EVENETNAME, eventName);

                if (parameter != null) {
                    map.put(KEY_PARAMS, parameter);
                }

                map.put(KEY_SESSIONID, sessionId);
                map.put(KEY_TIMESTAMP, ts);

            } catch (Exception e) {
                log.d(e);
                map = null;
            }

            return map;
        }
    }

    /**
     * The database file name includes the app package name, and the schema version is 3.
     */
    private class AnalyticsSQLiteOpenHelper extends SQLiteOpenHelper {

        public static final String TABLE = "analytics";

        /**
         * The placeholders are filled in onCreate in this order: table, id, sid, ev, params, ts.
         */
        private static final String DATABASE_CREATE = "create table " + " %s (" + "  %s integer "
                + "primary key autoincrement, " + " %s text not null, " + " %s text not null," +
                " %s blob, %s long not null );";

        public static final String PRIMARY_KEY = "id";

        protected AnalyticsSQLiteOpenHelper(GalnofenContext context) {
            super(context.getContext(), "GalnofenAnalytics-" + context.getPackageName() + ".db",
                    null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(String.format(DATABASE_CREATE, TABLE, PRIMARY_KEY,
                    KEY_SESSIONID, KEY_EVENETNAME, KEY_PARAMS, KEY_TIMESTAMP));
        }

        /**
         * Upgrading only logs a message; the existing table and its rows are kept unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            log.d("Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        }
    }

    @SuppressWarnings("unused")
    public class AnalyticsDataProvider {

        private SQLiteDatabase db;

        public AnalyticsDataProvider(GalnofenContext context) {
            // Opens the writable database in the constructor, which init runs on the background
            // thread.
            db = new AnalyticsSQLiteOpenHelper(context).getWritableDatabase();
        }

        public void save(LogData data) {
            try {
                // IOException and GalnofenException from building the values are logged and the
                // event is dropped.
                db.insertOrThrow(AnalyticsSQLiteOpenHelper.TABLE, "", data.toContentValues());
            } catch (IOException e) {
                log.e(e);
            } catch (GalnofenException e) {
                log.e(e);
            }

        }

        public Cursor find(String[] columns, int limit) {
            // The limit is passed as SQLite's LIMIT clause string.
            return db.query(AnalyticsSQLiteOpenHelper.TABLE, columns, null, null,
                    null, null, null, Integer.toString(limit));
        }

        /**
         * Returns how many rows match the session id and event name; LogSession.stop only checks
         * whether the count is above zero.
         */
        public int hasEvent(String sid, String event) {
            Cursor cur = db.query(AnalyticsSQLiteOpenHelper.TABLE,
                    new String[] {},
                    KEY_SESSIONID + " = ? AND " + KEY_EVENETNAME + " = ?",
                    new String[] {
                            sid, event
                    }, null,
                    null, null);
            int count = cur.getCount();
            cur.close();
            return count;
        }

        /**
         * Sets the timestamp on every row that matches the session id and event name.
         */
        public void updateEventTs(String sid, String event, long millis) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_TIMESTAMP, millis);
            db.update(AnalyticsSQLiteOpenHelper.TABLE, contentValues, KEY_SESSIONID + " = ? AND "
                    + KEY_EVENETNAME + " = ?", new String[] {
                            sid, event
                    });
        }

        /**
         * All deletes run in one transaction, and setTransactionSuccessful is reached only after
         * every delete, so an exception leaves endTransaction to roll back the whole batch.
         */
        public void batchRemove(String[] ids) {
            db.beginTransaction();
            try {
                for (int i = 0; i < ids.length; i++) {
                    db.delete(AnalyticsSQLiteOpenHelper.TABLE,
                            AnalyticsSQLiteOpenHelper.PRIMARY_KEY +
                                    " = ?", new String[] {
                                ids[i]
                            });
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
