/*
 * Checked exception that the wrappers throw in place of org.json's, carrying only its message.
 */
package cn.com.calrera.json;

/**
 * Thrown when a JSON text cannot be parsed or a value is missing or of another type.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
