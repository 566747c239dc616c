// Small working replacement for the Localytics analytics library's LocalyticsSession (asked by name, not served by
// Maven Central), written from its callers. It keeps sessions, tagged events and screens in a local SQLite database,
// "localytics.db": table sessions(id, app_key, opened, closed) and table events(session_id, kind, name, attributes, ts),
// kind being "event" or "screen", attributes a JSON object. There is no analytics service here to upload to, so
// upload() only reports what is stored.
package com.localytics.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.DatabaseUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class LocalyticsSession {

    private static final String TAG = "Localytics";
    private static final String DB_NAME = "localytics.db";

    private final String appKey;
    private final SQLiteOpenHelper helper;
    /** Row id of the open session, or -1 when none is open. */
    private long sessionId = -1;

    public LocalyticsSession(Context context, String appKey) {
        this.appKey = appKey;
        this.helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sessions (id INTEGER PRIMARY KEY AUTOINCREMENT, app_key TEXT, opened INTEGER, closed INTEGER)");
                db.execSQL("CREATE TABLE events (session_id INTEGER, kind TEXT, name TEXT, attributes TEXT, ts INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens a session unless one is already open. */
    public synchronized void open() {
        if (sessionId == -1) {
            ContentValues values = new ContentValues();
            values.put("app_key", appKey);
            values.put("opened", System.currentTimeMillis());
            sessionId = helper.getWritableDatabase().insert("sessions", null, values);
        }
    }

    /** Closes the open session, if any. */
    public synchronized void close() {
        if (sessionId != -1) {
            ContentValues values = new ContentValues();
            values.put("closed", System.currentTimeMillis());
            helper.getWritableDatabase().update("sessions", values, "id = ?", new String[]{Long.toString(sessionId)});
            sessionId = -1;
        }
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        store("event", event, attributes);
    }

    public void tagScreen(String screen) {
        store("screen", screen, null);
    }

    public synchronized void upload() {
        if (Constants.IS_LOGGABLE) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Log.d(TAG, "stored sessions: " + DatabaseUtils.queryNumEntries(db, "sessions")
                    + ", events: " + DatabaseUtils.queryNumEntries(db, "events"));
        }
    }

    private synchronized void store(String kind, String name, Map<String, String> attributes) {
        ContentValues values = new ContentValues();
        if (sessionId != -1) {
            values.put("session_id", sessionId);
        }
        values.put("kind", kind);
        values.put("name", name);
        values.put("attributes", attributes == null ? null : new JSONObject(attributes).toString());
        values.put("ts", System.currentTimeMillis());
        helper.getWritableDatabase().insert("events", null, values);
    }
}
