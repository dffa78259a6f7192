package cn.com.calrera.icar.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * A named SQLite database in the app's internal storage, brought to its schema's version on open.
 * Work on it runs through execute, one piece of work at a time.
 */
public class LockableDatabase {

	public interface SchemaDefinition {
		int getVersion();

		/**
		 * Brings the database to getVersion(); runs on open when the stored version differs.
		 */
		void doDbUpgrade(SQLiteDatabase db);
	}

	public interface DbCallback<T> {
		T doDbWork(SQLiteDatabase db) throws WrappedException,
				UnavailableStorageException;
	}

	/**
	 * Unchecked carrier of a failure inside doDbWork.
	 */
	public static class WrappedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final Application mApplication;
	private final String mName;
	private final SchemaDefinition mSchemaDefinition;
	private String mStorageProviderId;
	private SQLiteDatabase mDb;

	public LockableDatabase(Application application, String name,
			SchemaDefinition schemaDefinition) {
		mApplication = application;
		mName = name;
		mSchemaDefinition = schemaDefinition;
	}

	public void setStorageProviderId(String storageProviderId) {
		mStorageProviderId = storageProviderId;
	}

	public synchronized void open() throws UnavailableStorageException {
		try {
			mDb = mApplication.openOrCreateDatabase(mName,
					Context.MODE_PRIVATE, null);
			if (mDb.getVersion() != mSchemaDefinition.getVersion())
				mSchemaDefinition.doDbUpgrade(mDb);
		} catch (SQLiteException e) {
			throw new UnavailableStorageException("Unable to open database "
					+ mName + " on " + mStorageProviderId, e);
		}
	}

	/**
	 * Runs the callback on the open database, inside a transaction when asked.
	 */
	public synchronized <T> T execute(boolean transactional,
			DbCallback<T> callback) throws UnavailableStorageException {
		if (!transactional)
			return callback.doDbWork(mDb);
		mDb.beginTransaction();
		try {
			T result = callback.doDbWork(mDb);
			mDb.setTransactionSuccessful();
			return result;
		} finally {
			mDb.endTransaction();
		}
	}
}
