/*
 * Wraps an org.json array so callers see only this package's types. Parsing and reading turn
 * org.json.JSONException into the project's checked JSONException, carrying only the message. put
 * passes each value through JSONObject.unwrap, so wrapped objects and arrays are stored in their
 * org.json form.
 */
package cn.com.calrera.json;

/**
 * The project's JSON array; the work is done by Android's org.json.
 */
public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			array = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Package-private, so only this package can wrap an existing org.json array, such as the one
	 * JSONObject.getJSONArray returns; the reference is kept as given.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public JSONArray put(Object value) {
		array.put(JSONObject.unwrap(value));
		return this;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(int index) {
		return array.optString(index);
	}

	public String optString(int index, String fallback) {
		return array.optString(index, fallback);
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
