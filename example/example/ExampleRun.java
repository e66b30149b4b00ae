/*
 * Drives the example game from start to end in one test. It starts StubServers and points the
 * application at them, hands their key and secret to the game, creates the game activity, and then
 * polls until the server has seen an initinfo call. It then creates the activity that login opened
 * and polls again for the screen that activity starts next, printing each step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.priravan.usercenter.sdk.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/**
 * Runs the example game under Robolectric (the Android host here) against the stand-in servers
 * of stubs/, and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		StubServers.start();
		StubServers.point(RuntimeEnvironment.getApplication());
		ExampleGameActivity.appKey = StubServers.appKey();
		ExampleGameActivity.secret = StubServers.secret();

		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		Intent opened = shadowOf(game).getNextStartedActivity();
		System.out.println("login() opened: " + opened.getComponent().getClassName());
		waitFor(() -> StubServers.calls().contains("initinfo"));
		System.out.println("server answered: " + StubServers.calls());

		// The intent that login started is handed to Robolectric, so LogoActivity is created with
		// the same extras the game passed.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, opened).setup().get();
		Intent next = null;
		// Polls up to 100 times, 50 ms apart, which is about five seconds. Each round idles the
		// main looper so that posted work runs, and the loop stops as soon as the logo activity
		// has started something.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
			Thread.sleep(50);
		}
		System.out.println("LogoActivity found no saved session and opened: "
				+ next.getComponent().getClassName());
	}

	/**
	 * Gives up silently after 100 rounds of 50 ms; the caller is not told whether done ever became
	 * true.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
