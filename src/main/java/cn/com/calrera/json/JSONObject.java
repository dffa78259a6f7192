/*
 * Wraps an org.json object for the rest of the app. Each typed getter delegates and rethrows a
 * missing or mistyped key as the project's JSONException. The opt getters return org.json's
 * fallback values instead of throwing. Nested objects and arrays come back wrapped around the
 * org.json child. Values going in pass through unwrap, which JSONArray.put also uses, so wrappers
 * are stored in their org.json form.
 */
package cn.com.calrera.json;

/**
 * The project's JSON object; the work is done by Android's org.json.
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String name) throws JSONException {
		try {
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String name) throws JSONException {
		try {
			return json.getLong(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public double getDouble(String name) throws JSONException {
		try {
			return json.getDouble(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean getBoolean(String name) throws JSONException {
		try {
			return json.getBoolean(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray optJSONArray(String name) {
		org.json.JSONArray array = json.optJSONArray(name);
		// org.json gives null when the key is absent or does not hold an array; that null is
		// passed on as it is rather than wrapped.
		return array == null ? null : new JSONArray(array);
	}

	public String optString(String name) {
		return json.optString(name);
	}

	public double optDouble(String name) {
		return json.optDouble(name);
	}

	public JSONObject put(String name, Object value) throws JSONException {
		try {
			json.put(name, unwrap(value));
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Replaces a wrapper with the org.json value it holds. Anything else, null included, is
	 * returned unchanged for org.json to accept or reject.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JSONObject)
			return ((JSONObject) value).json;
		if (value instanceof JSONArray)
			return ((JSONArray) value).array;
		return value;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
