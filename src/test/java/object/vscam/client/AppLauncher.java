/*
 * startApp, startMain and await are static helpers that other tests can reuse. Between checks,
 * await drives the main looper, since the activities advance only when queued messages run.
 */
package object.vscam.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, doing the host's part only: binds BridgeService, launches
 * StartActivity, follows the intent it starts into IpcamClientActivity and prints the main screen.
 * Left out of the plain test run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		IpcamClientActivity main = startApp();
		System.out.println("Main screen, " + main.listAdapter.getCount() + " camera(s):");
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			System.out.println("  " + row(main, i));
		}
		System.out.println("  [" + main.getString(R.string.add_camera) + "]");
	}

	static IpcamClientActivity startApp() throws Exception {
		// setup runs the activity through its start-up lifecycle, so any activity it starts during
		// those steps is recorded on its shadow.
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(start).getNextStartedActivity();
			}
		});
		return startMain(next);
	}

	// the system's part: the service is created and bound as BridgeService.onBind gives it
	static IpcamClientActivity startMain(Intent intent) {
		BridgeService service = Robolectric.setupService(BridgeService.class);
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService for this component then receives this binder, so the main activity gets
		// this same service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class, intent).setup().get();
		// Runs the messages queued during setup before the caller reads the screen.
		idle();
		return main;
	}

	// name, DID and status as the row shows them
	static String row(IpcamClientActivity main, int position) {
		// Builds a fresh row with no recycled view and no parent, so it shows the item as it is
		// now.
		View row = main.listAdapter.getView(position, null, null);
		return text(row, R.id.camera_name) + " | " + text(row, R.id.camera_did) + " | "
				+ text(row, R.id.camera_status);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper until the answer is there (not null, not false), for at most ten seconds
	static <T> T await(Callable<T> answer) throws Exception {
		// 200 tries with a 50 ms sleep after each miss give about ten seconds of sleeping, plus
		// the time spent idling.
		for (int i = 0; i < 200; i++) {
			idle();
			T value = answer.call();
			// Treating Boolean.FALSE as no answer lets the same loop wait on a true-or-false
			// condition.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs pending messages first, then returns the next started intent, or null when none was
	 * started.
	 */
	static Intent next(Activity activity) {
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}
}
