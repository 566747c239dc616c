package galnofen.android.core.mediation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks a zone's entry of the mediation envars, {"plugins":["w3i:featured","appdriver"]}, in order.
 */
public class LegacySelector implements Selector {
	private final JSONArray plugins;
	private int index = 0;

	public LegacySelector(JSONObject zoneConfig) {
		JSONArray list = zoneConfig.optJSONArray("plugins");
		plugins = list == null ? new JSONArray() : list;
	}

	@Override
	public synchronized String next() {
		return index < plugins.length() ? plugins.optString(index++) : null;
	}
}
