/*
 * Shared base for the camera tests: before each test it saves four cameras and starts the main
 * screen, and after each it calls NativeCaller.Free so no connection or stream thread outlives the
 * test. Its static helpers open the database, list the saved cameras, build an activity from the
 * intent that started it, drive the per-camera menu and submit the add form.
 */
package object.vscam.client;

import static object.vscam.client.AppLauncher.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// the main screen started on four saved cameras: online, online, wrong password, unknown DID
public abstract class CameraTest {
	IpcamClientActivity main;
	ListView list;

	@Before
	public void startWithCameras() {
		DatabaseUtil db = db();
		db.createCamera("Front door", "DEMO-000001-AAAAA", "admin", "888888");
		db.createCamera("Garden", "DEMO-000002-BBBBB", "admin", "123456");
		db.createCamera("Garage", "DEMO-000003-CCCCC", "admin", "wrong");
		db.createCamera("Shed", "DEMO-999999-ZZZZZ", "admin", "1");
		db.close();
		// The cameras are saved and the database closed before startMain, so the screen finds them
		// when it starts.
		main = startMain(new Intent());
		list = (ListView) main.findViewById(R.id.listviewCamera);
	}

	@After
	public void free() {
		NativeCaller.Free();
	}

	/**
	 * Returns an open DatabaseUtil; the caller must close it.
	 */
	static DatabaseUtil db() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	/**
	 * Joins columns 2 and 4 as "DID:password" with single spaces, for example
	 * "DEMO-000001-AAAAA:888888 DEMO-000002-BBBBB:123456 ...", and returns "" when nothing is
	 * saved.
	 */
	static String savedCameras() {
		DatabaseUtil db = db();
		Cursor cursor = db.fetchAllCameras();
		String saved = "";
		while (cursor.moveToNext()) {
			saved += cursor.getString(2) + ":" + cursor.getString(4) + " ";
		}
		cursor.close();
		db.close();
		return saved.trim();
	}

	static <T> T build(Class<T> type, Intent intent) {
		// Fails early if the intent names another screen; the raw cast satisfies buildActivity's
		// Activity bound.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
	}

	// opens the camera menu with the row's button and taps an item: what it starts
	static Intent menu(IpcamClientActivity main, int row, int item) {
		main.listAdapter.getView(row, null, null).findViewById(R.id.camera_setting).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_list);
		items.performItemClick(null, item, item);
		return next(main);
	}

	static AddCameraActivity fill(AddCameraActivity screen, String did, String pwd) {
		((EditText) screen.findViewById(R.id.edit_did)).setText(did);
		((EditText) screen.findViewById(R.id.edit_pwd)).setText(pwd);
		screen.findViewById(R.id.done).performClick();
		// Runs the posted work so callers can check isFinishing and the saved state.
		idle();
		return screen;
	}
}
