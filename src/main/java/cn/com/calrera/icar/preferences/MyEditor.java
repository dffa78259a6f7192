package cn.com.calrera.icar.preferences;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * The editor of the app's preferences (Preferences.getPreferences().edit()): passes every change on
 * to the editor of the SharedPreferences underneath.
 */
public class MyEditor implements SharedPreferences.Editor {

	private final SharedPreferences.Editor mEditor;

	public MyEditor(SharedPreferences.Editor editor) {
		mEditor = editor;
	}

	@Override
	public MyEditor putString(String key, String value) {
		mEditor.putString(key, value);
		return this;
	}

	@Override
	public MyEditor putStringSet(String key, Set<String> values) {
		mEditor.putStringSet(key, values);
		return this;
	}

	@Override
	public MyEditor putInt(String key, int value) {
		mEditor.putInt(key, value);
		return this;
	}

	@Override
	public MyEditor putLong(String key, long value) {
		mEditor.putLong(key, value);
		return this;
	}

	@Override
	public MyEditor putFloat(String key, float value) {
		mEditor.putFloat(key, value);
		return this;
	}

	@Override
	public MyEditor putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		return this;
	}

	@Override
	public MyEditor remove(String key) {
		mEditor.remove(key);
		return this;
	}

	@Override
	public MyEditor clear() {
		mEditor.clear();
		return this;
	}

	@Override
	public boolean commit() {
		return mEditor.commit();
	}

	@Override
	public void apply() {
		mEditor.apply();
	}
}
