package galnofen.android.core.api;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiHeader is the abstraction of HEADER sent with REST services
 *
 */
public class ApiHeader {

    private static final Logger log = new Logger(ApiHeader.class);

    /**
     * The cache is static, so one header string is shared by every ApiHeader instance; once set,
     * get() returns it and never rebuilds from the context.
     */
    private static AtomicReference<String> apiHeaderCahce = new AtomicReference<String>(); // the header json string
    private static AtomicReference<JSONObject> extraApiHeaderParams = new AtomicReference<JSONObject>(); // extra parameter to pass in the header from application

    private GalnofenContext context;

    /**
     * Constructor
     *
     * @param context the galnofenContext
     */
    public ApiHeader(GalnofenContext context) {
        this.context = context;

        // The extra params are static: made once and shared by every instance.
        if (extraApiHeaderParams.get() == null) {
            extraApiHeaderParams.set(new JSONObject());
        }

        // When an open UDID exists it is written under "user" in the extra params, and
        // mergeWithExtra later merges it over the "user" entry built by toMap().
        String openudid = context.getDeviceId().getOpenUdid();
        if (openudid != null) {
            JSONObject json = extraApiHeaderParams.get();
            JSONObject openudidjson = new JSONObject();
            try {
                openudidjson.putOpt("openUdid", openudid);
                json.put("user", openudidjson);
            } catch (JSONException e) {
                log.e(e);
            }
        }

        // The application's extra params (a JSON object string) are merged over the ones above.
        if (context.getExtraApiParams() != null) {
            try {
                JsonHelper.mergeJSONObject(extraApiHeaderParams.get(), new JSONObject(context.getExtraApiParams()));

            } catch (JSONException e) {

                log.d(e);
            }
        }
    }

    /**
     *
     * Create a api header using the jsonobject
     *
     * @param headerJson the header json to set to
     */
    protected ApiHeader(JSONObject headerJson) {
        set(headerJson);
    }

    /**
     * Constructor to create api header using string
     *
     * @param headerString the header string to set to
     */
    protected ApiHeader(String headerString) {
        set(headerString);
    }

    /**
     * Set the api header string
     *
     * @param headerString the header string to set
     */
    public void cache(String headerString) {
        apiHeaderCahce.set(headerString);
    }

    /**
     * convert the header information to map
     *
     * @return the header HashMap
     */
    public Map<String,Object> toMap() {
        // With no context the map stays empty, so toJson() yields "{}" and only the extra params
        // end up in the header.
        final HashMap<String,Object> map = new HashMap<String,Object>();
        if (context != null) {
            map.put("app", new HashMap<String,Object>(){{
                put("packageName",context.getPackageName());
                put("ver",context.getPackageVersionName());
                put("verCode",context.getPackageVersionCode());
            }});
            map.put("device", new HashMap<String,Object>(){{
                put("manuf", context.getDeviceManufacturer());
                put("model", context.getDeviceModel());
                put("product", context.getProduct());
                put("osName", context.getOSCodename());
                put("osVer", context.getOSRelease());
                put("screenSize", context.getDeviceScreenSize());
                put("build", new HashMap<String, Object>(){{
                    put("id", context.getBuildId());
                    byte[] fingerPrint;
                    try {
                        // Flags are bit values, so adding them equals OR-ing them: URL-safe
                        // alphabet without line breaks, keeping the fingerprint a single token.
                        fingerPrint = Base64.encode(context.getFingerprint().getBytes(), Base64.URL_SAFE + Base64.NO_WRAP);
                    }
                    catch(NoClassDefFoundError e)
                    {
                        // fall back when android.util.Base64 is not available
                        fingerPrint = util.Base64.encodeToByte(context.getFingerprint().getBytes(), false);
                    }

                    // The encoded bytes are plain ASCII, so the platform default charset decodes
                    // them unchanged.
                    put("fingerprint",new String(fingerPrint));
                }});
            }});
            map.put("user", context.getDeviceId().getJson());
            map.put("agent",new HashMap<String,Object>(){{
                put("name","galnofen");
                put("platform", "android");
                // The agent version is fixed here and is not read from the package version.
                put("ver", Constants.SDK_VERSION);
            }});

        }
        return map;
    }

    /**
     * convert the header information to json
     *
     * @return the header jsonObject
     */
    public JSONObject toJson() throws JSONException {
        return JsonHelper.getJSON(toMap());
    }

    /**
     * convert the header json with to a formatted json
     *
     * @return the json with header element
     * @throws galnofen.android.core.exception.GalnofenException
     */
    public JSONObject toJsonWithHeader() throws JSONException, GalnofenException {
        JSONObject jsonObject = toJson();
        // get() may build and cache the header on first call, so this call can throw
        // GalnofenException.
        jsonObject.put("header", get());
        return jsonObject;
    }

    /**
     * Get the string representation of Api header information
     *
     * @return the ApiHeader string
     * @exceptions galnofen.android.core.exception.GalnofenException
     */
    public String get() throws GalnofenException {
        // The check and the set are not one atomic step, so two threads may both build the header;
        // the last set wins and both results are equal.
        if (apiHeaderCahce.get() == null) {
            try {
                set(mergeWithExtra(toJson()));
            } catch (JSONException e) {
                throw new GalnofenException(e);
            }
        }

        return apiHeaderCahce.get();
    }

    /**
     * Merge with extra information provided by application
     *
     * @param src the json that needs to be merged
     * @return the new merged JSONObject
     */
    private JSONObject mergeWithExtra(JSONObject src) {
        JSONObject extra = extraApiHeaderParams.get();

        if (extra != null && extra.length() > 0) {
            // The extra values are merged into src in place; src is also what gets returned.
            JsonHelper.mergeJSONObject(src, extra);
        }

        return src;
    }


    /**
     * Set the JSONObject representation of the Api Header information
     *
     * @param json the json object to set
     */
    public void set(JSONObject json) {
        set(json.toString());
    }

    /**
     * Set the String representation of the Api Header information
     *
     * @param str the json string to set
     */
    public void set(String str) {
        apiHeaderCahce.set(str);
    }
}
