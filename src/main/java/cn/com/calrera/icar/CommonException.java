package cn.com.calrera.icar;

/**
 * The app's checked exception: failures of the network, the JSON answers and the storage.
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
