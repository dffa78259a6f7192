package cn.com.calrera.icar.http;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

/**
 * The body of a successful answer. A body that is not the asked kind of JSON throws
 * CommonException with the body in its message.
 */
public class Response {

	private final String mBody;

	public Response(String body) {
		mBody = body;
	}

	public JSONObject asJSONObject() throws CommonException {
		try {
			return new JSONObject(mBody);
		} catch (JSONException je) {
			throw new CommonException(je.getMessage() + ":" + mBody, je);
		}
	}

	public JSONArray asJSONArray() throws CommonException {
		try {
			return new JSONArray(mBody);
		} catch (JSONException je) {
			throw new CommonException(je.getMessage() + ":" + mBody, je);
		}
	}
}
