package cn.com.calrera.icar.db;

import cn.com.calrera.icar.CommonException;

/**
 * The database's storage cannot be opened or used.
 */
public class UnavailableStorageException extends CommonException {

	private static final long serialVersionUID = 1L;

	public UnavailableStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
