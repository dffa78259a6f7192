/*
 * Base for the Robolectric tests. Each test starts with AsyncTasks on the thread pool. waitFor
 * lets a test wait for work from those threads by idling the main looper, where results are
 * posted, until a condition holds. serverUnreachable changes static CarApp settings for the
 * requests made after it.
 */
package cn.com.calrera.icar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app as Robolectric starts it from AndroidManifest.xml, with AsyncTasks
 * run in parallel as Android does for this target.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void runTasksInParallel() {
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the app's requests through a proxy on a closed port, so that each fails at once.
	 */
	public static void serverUnreachable() {
		CarApp.setRetryCount(0);
		CarApp.setProxyHost("127.0.0.1");
		CarApp.setProxyPort(1);
	}

	/**
	 * Runs the main looper until the condition holds; fails after 15 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				// fail throws an AssertionError, which neither catch below takes, so a timeout
				// ends the test as a failure.
				if (System.currentTimeMillis() > end)
					fail("condition not met in time");
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
