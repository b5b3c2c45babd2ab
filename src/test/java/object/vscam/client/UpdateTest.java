/*
 * Tests the version check that StartActivity runs before the camera list and that the main menu
 * offers, plus the About and Exit menu items and the back-key confirmation. A local HttpServer
 * answers paths ending in OEM.xml with a version document and every other path with the package
 * bytes. The fields ver, chunked and broken choose what it serves. A download lands in
 * /sdcard/update.apk, and the shadow package manager reports its package name and signatures to
 * the app. Checks and downloads finish after the call that starts them, so the helpers poll with
 * await for the started screen and the shown dialog.
 */
package object.vscam.client;

import static object.vscam.client.AppLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// the update hosts are pointed at a server on the loopback through the JVM's http.proxyHost / http.proxyPort
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	HttpServer server;
	/**
	 * The version offered; the app itself is 1.0, as the About and menu messages show.
	 */
	String ver = "1.0";
	/**
	 * The served package: 300000 zero bytes, whose full length is checked after download.
	 */
	byte[] apk = new byte[300000];
	/**
	 * chunked sends no Content-Length, and broken sends only half of the package.
	 */
	boolean chunked, broken;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy and the
		// download URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The download URL points back at this server, so both requests reach this
				// handler.
				byte[] body = exchange.getRequestURI().getPath().endsWith("OEM.xml") ? ("<PnPCam><ver>" + ver
						+ "</ver><downloadurl>http://127.0.0.1:" + server.getAddress().getPort()
						+ "/update.apk</downloadurl></PnPCam>").getBytes() : apk;
				// A length of 0 makes HttpServer use chunked encoding; otherwise the exact length
				// is declared.
				exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
				// When broken, only half the package is written, so with a declared length the
				// client sees the body end early.
				exchange.getResponseBody().write(body, 0, broken && body == apk ? body.length / 2 : body.length);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Any earlier update.apk is deleted so the length check sees only this download.
		new File("/sdcard").mkdirs();
		new File("/sdcard/update.apk").delete();
		// The package starts unsigned; signedBy replaces the info for the same path.
		signedBy(null);
	}

	// the downloaded package as the package manager reads it: this app's, signed as given
	static void signedBy(Signature[] signatures) {
		PackageInfo info = new PackageInfo();
		info.packageName = "object.vscam.client";
		info.signatures = signatures;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo("/sdcard/update.apk", info);
	}

	@After
	public void stop() {
		// Cleared so later tests are not routed through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	static Intent started(final Activity activity) throws Exception {
		return await(new Callable<Intent>() {
			public Intent call() {
				// Polls until the activity has started another.
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	static AlertDialog dialog() throws Exception {
		return await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is an AlertDialog, so it is skipped to get the prompt or message
				// rather than the download progress.
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
			}
		});
	}

	// the download lands in /sdcard/update.apk, its progress never goes below 0 and the installer opens it
	void installerOpens(Activity activity) throws Exception {
		// The positive button starts the download.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = started(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.length, new File("/sdcard/update.apk").length());
		String progress = null;
		// The last progress dialog shown holds the final text. A chunked response has no total
		// length, and \d+ rejects a negative percentage.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
			}
		}
		assertTrue(progress, progress.matches("Downloaded: \\d+%"));
	}

	@Test
	public void startGoesOnToTheCameraListWithoutAnUpdateServer() throws Exception {
		// With the server stopped the check fails, yet start still moves on without a dialog.
		stop();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(IpcamClientActivity.class.getName(), started(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startWithTheSameOrAnOlderVersionGoesStraightOn() throws Exception {
		// An equal and an older version both go straight on.
		for (String older : new String[] { "1.0", "0.9.1" }) {
			ver = older;
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			assertEquals(IpcamClientActivity.class.getName(), started(start).getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void newerVersionAtStartAsksAndNotNowGoesOn() throws Exception {
		ver = "1.1";
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A newer version prompts with a checkbox, and the negative button moves on.
		AlertDialog dialog = dialog();
		assertEquals("Don't check at start", ((CheckBox) dialog.findViewById(R.id.isupdate)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(IpcamClientActivity.class.getName(), started(start).getComponent().getClassName());
	}

	@Test
	public void newerVersionAtStartDownloadsAndInstalls() throws Exception {
		ver = "1.1";
		installerOpens(Robolectric.buildActivity(StartActivity.class).setup().get());
		// The same flow again with chunked responses.
		chunked = true;
		installerOpens(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	@Test
	public void downloadThatBreaksOrIsSignedByAnotherIsNotInstalledAndStartGoesOn() throws Exception {
		ver = "1.1";
		broken = true;
		// On the first pass the download breaks. On the second it is complete but carries a
		// made-up signature. Both end in "Update failed" and the camera list.
		for (int i = 0; i < 2; i++) {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(IpcamClientActivity.class.getName(), started(start).getComponent().getClassName());
			assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
			broken = false;
			signedBy(new Signature[] { new Signature("0a0b") });
		}
	}

	@Test
	public void menuChecksForUpdate() throws Exception {
		IpcamClientActivity main = startMain(new Intent());
		// Item 100 checks for updates. A dialog shows at once, then the answer: equal and older
		// versions say the latest is installed, and a newer one shows both versions and offers the
		// download.
		main.onMenuItemSelected(0, new RoboMenuItem(100));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("You have the latest version", shadowOf(dialog()).getMessage().toString());
		dialog().dismiss();
		ver = "0.9.1";
		main.onMenuItemSelected(0, new RoboMenuItem(100));
		assertEquals("You have the latest version", shadowOf(dialog()).getMessage().toString());
		dialog().dismiss();
		ver = "1.1";
		main.onMenuItemSelected(0, new RoboMenuItem(100));
		assertEquals("Your version: 1.0, new version: 1.1", shadowOf(dialog()).getMessage().toString());
		installerOpens(main);
		chunked = true;
		main.onMenuItemSelected(0, new RoboMenuItem(100));
		installerOpens(main);
	}

	@Test
	public void menuAboutShowsNameAndVersion() {
		IpcamClientActivity main = startMain(new Intent());
		// Item 102 opens About, whose first content view shows the name and version.
		main.onMenuItemSelected(0, new RoboMenuItem(102));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main)).setup().get();
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		assertEquals("IP Camera 1.0", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void backAsksBeforeLeavingAndMenuExitLeaves() {
		IpcamClientActivity main = startMain(new Intent());
		// Back, pressed down then up, asks before leaving. The negative button stays, and the
		// positive one finishes, here after a direct onKeyDown.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		main = startMain(new Intent());
		// Item 103 finishes at once, without asking.
		main.onMenuItemSelected(0, new RoboMenuItem(103));
		assertTrue(main.isFinishing());
	}
}
