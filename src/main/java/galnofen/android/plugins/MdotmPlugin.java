/*
 * Reports app events to the MdotM event endpoint by loading a URL in a zero-sized WebView attached
 * to the current activity's view tree. Lifecycle callbacks track the current activity: it is set
 * on create, start, resume and restart, and cleared on pause, stop and destroy. Events reported
 * while no activity is held, such as the "install" event from init when no activity has been set
 * yet, are queued in pendingList and replayed by setActivity once an activity arrives. The
 * AnalyticsPlugin logging methods are empty, so reportEvent is the only way events are sent.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class MdotmPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
        galnofen.android.core.plugin.interfaces.Plugin, EnvarsListener {

    private Logger log = new Logger(MdotmPlugin.class);
    private Activity activity;
    /**
     * Events waiting for an activity, kept in arrival order and cleared after replay.
     */
    ArrayList<PendingEvent> pendingList = new ArrayList<PendingEvent>(); 
    
    @Override
    public void init() {
        reportEvent("install", new HashMap<String, String>());
    }

    @Override
    public void onEnvarsChange() {
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        setActivity(activity);
    }
    
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        setActivity(activity);
    }
    
    @Override
    public void onPause(Activity activity) {
        setActivity(null);
        super.onPause(activity);
    }
    
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        setActivity(activity);
    }
    
    @Override
    public void onStop(Activity activity) {
        setActivity(null);
        super.onStop(activity);
    }
    
    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        setActivity(activity);
    }
    
    @Override
    public void onDestroy(Activity activity) {
        setActivity(null);
        super.onDestroy(activity);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameter) {
    }

    @Override
    public void logStartSession(Context context) {
    }

    @Override
    public void logEndSession(Context context) {
    }
    
    public void reportEvent(String eventName, Map<String, String> parameter) {
        try {
            if (activity != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds "key:value " pairs; for example {level=3} gives "level:3 " and an empty
                // map gives "".
                for (String key : parameter.keySet()) {
                    stringBuilder.append(key+":"+parameter.get(key)+" ");
                }
                String transcationId = stringBuilder.toString();
                // The value is cut to at most 32 characters, and HashMap order is not defined, so
                // which pairs survive a long map can vary.
                transcationId = transcationId.substring(0, Math.min(transcationId.length(), 32));
                reportMdotMAppEvent(activity, getGalnofenContext().getPackageName(), getGalnofenContext().getDeviceId().getInstallId(), eventName, transcationId);
                log.d("mdotm report: \n event: %s \n param: %s", eventName, transcationId);
            } else {
                pendingList.add(new PendingEvent(eventName, parameter));
            }
        } catch (Exception e) {
            // Any exception is logged at warn and the event is dropped, not queued.
            log.w(e);
        }
        
    }

    private void reportMdotMAppEvent(Activity activity, String appid,
            String usertoken, String eventid, String transactionid) {

            WebView mdotmwebview = new WebView(activity.getBaseContext());
            // A 0x0 layout keeps the view from taking any visible space.
            mdotmwebview.setLayoutParams(new ViewGroup.LayoutParams(0, 0));  

            // Defaults to true; when false, both ids stay empty strings in the URL.
            Boolean useDeviceId = getEnvars().optBoolean("useDeviceId", true);
            String deviceid = "";
            String imei = "";

            if (useDeviceId) {
                try {
                    imei = getGalnofenContext().getTeleponyId();
                    // Both a null id and the literal string "null" are sent as "0".
                    if (imei== null || imei.equals("null")) {
                        imei = "0";
                    }
                } catch (Exception e) {
                    imei = "0";
                }

                try {
                    deviceid = getGalnofenContext().getAndroidId();
                    if (deviceid == null) {
                        deviceid = "0";
                    }
                } catch (Exception e) {
                    deviceid = "0";
                }
            }

            String url = "https://ads.mdotm.com/ads/event.php?appid=" + URLEncoder.encode(appid)
                    + "&usertoken=" + URLEncoder.encode(usertoken)
                    + "&eventid=" + URLEncoder.encode(eventid)
                    + "&transactionid=" + URLEncoder.encode(transactionid)
                    + "&deviceid=" + URLEncoder.encode(deviceid)
                    + "&imei=" + URLEncoder.encode(imei);

            mdotmwebview.getSettings().setJavaScriptEnabled(true);

            try {
                mdotmwebview.loadUrl(url);
                // The WebView is added to the root of the content view; failures while loading or
                // attaching are logged and the event is lost.
                ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
                contentView.addView(mdotmwebview);
            } catch (Exception e) {
                log.d("mdotmunitrack : MdotM Tracking Exception");
            }
    }

    /**
     * Because the field is set before the loop, each replayed reportEvent call sends immediately
     * instead of appending to the list being iterated.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            for (PendingEvent pendingEvent: pendingList) {
                reportEvent(pendingEvent.eventName, pendingEvent.parameter);
            }
            pendingList.clear();
        }
    }
    
    private class PendingEvent {
        public String eventName;
        public Map<String, String> parameter;
        
        PendingEvent (String eventName, Map<String, String> parameter) {
            this.eventName = eventName;
            this.parameter = parameter;
        }
    }
    
}
