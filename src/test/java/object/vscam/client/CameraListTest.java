/*
 * Drives the camera list screen through real clicks under Robolectric, starting from the four
 * saved cameras that CameraTest sets up before each test. Each test acts on the list, its footer
 * row, the top buttons or the per-camera menu. It then checks the outcome in three places: the
 * rows the adapter shows, the screen or dialog that opened, and what DatabaseUtil has saved.
 * Connection callbacks and video frames arrive later, so idle or await runs before the asserts.
 */
package object.vscam.client;

import static object.vscam.client.AppLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends CameraTest {
	@Test
	public void savedCamerasConnectAndShowTheirStatus() {
		// Each row reads name, DID and status. The status follows the connection made with the
		// saved credentials: Garage, saved with password "wrong", is refused, and Shed, whose DID
		// is unknown, never comes online.
		assertEquals("Front door | DEMO-000001-AAAAA | Online", row(main, 0));
		assertEquals("Garden | DEMO-000002-BBBBB | Online", row(main, 1));
		assertEquals("Garage | DEMO-000003-CCCCC | Wrong user or password", row(main, 2));
		assertEquals("Shed | DEMO-999999-ZZZZZ | Not online", row(main, 3));
		// Only a camera that connected has a snapshot under camera_image.
		assertNotNull(main.listAdapter.getItemContent(0).get("camera_image"));
		assertNull(main.listAdapter.getItemContent(3).get("camera_image"));
	}

	@Test
	public void addButtonAndFooterRowAddACamera() {
		// Position 4 is one past the four cameras, the footer row, and it opens AddCameraActivity
		// just as the add button below does.
		list.performItemClick(null, 4, 4);
		assertEquals(AddCameraActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.imgAddDevice).performClick();
		AddCameraActivity add = build(AddCameraActivity.class, next(main));
		((EditText) add.findViewById(R.id.edit_name)).setText("Hall");
		((EditText) add.findViewById(R.id.edit_user)).setText("admin");
		// A finishing screen means the camera was accepted; it then shows as a connected fifth row
		// and is saved last.
		assertTrue(fill(add, "DEMO-000004-DDDDD", "111111").isFinishing());
		assertEquals("Hall | DEMO-000004-DDDDD | Online", row(main, 4));
		assertTrue(savedCameras().endsWith("DEMO-000004-DDDDD:111111"));
	}

	@Test
	public void emptyOrListedDidIsNotAdded() {
		// An empty DID is refused with a toast and the screen stays open. A DID already listed is
		// refused too, so both the adapter and the saved list keep four cameras.
		AddCameraActivity add = fill(build(AddCameraActivity.class, new Intent(main, AddCameraActivity.class)), "", "x");
		assertEquals("Please enter the camera ID", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		fill(add, "DEMO-000002-BBBBB", "x");
		assertEquals(4, main.listAdapter.getCount());
		assertEquals(4, savedCameras().split(" ").length);
	}

	@Test
	public void searchPicksAFoundCameraToAdd() {
		main.findViewById(R.id.imgSearchDevice).performClick();
		SearchActivity search = build(SearchActivity.class, next(main));
		idle();
		assertEquals(4, search.getListAdapter().getCount());
		// Picking result 2 opens AddCameraActivity with that camera's DID and name already filled
		// in.
		search.getListView().performItemClick(null, 2, 2);
		AddCameraActivity add = build(AddCameraActivity.class, next(search));
		assertEquals("DEMO-000003-CCCCC", ((EditText) add.findViewById(R.id.edit_did)).getText().toString());
		assertEquals("Garage", ((EditText) add.findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void cameraMenuHasSixItemsOnlineAndFiveOtherwise() {
		// A long press on the footer row opens no menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
		assertNull(ShadowDialog.getLatestDialog());
		main.listAdapter.getView(0, null, null).findViewById(R.id.camera_setting).performClick();
		MainSettingDialog dialog = (MainSettingDialog) ShadowDialog.getLatestDialog();
		// Online row 0 gets six menu items; tapping the dialog's mRoot closes it.
		assertEquals(6, ((ListView) dialog.findViewById(R.id.setting_list)).getCount());
		dialog.mRoot.performClick();
		assertFalse(dialog.isShowing());
		// Not-online row 3 gets only five, so later item positions shift by one for it; MediaTest
		// relies on this.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		dialog = (MainSettingDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, ((ListView) dialog.findViewById(R.id.setting_list)).getCount());
	}

	@Test
	public void settingsEditAndReconnectTheCamera() {
		// SettingActivity opens with the saved wrong password. fill accepts it because
		// SettingActivity is an AddCameraActivity, and saving the right password reconnects the
		// row and updates the saved entry.
		SettingActivity setting = build(SettingActivity.class, menu(main, 2, 0));
		assertEquals("wrong", ((EditText) setting.findViewById(R.id.edit_pwd)).getText().toString());
		fill(setting, "DEMO-000003-CCCCC", "000000");
		assertEquals("Garage | DEMO-000003-CCCCC | Online", row(main, 2));
		assertTrue(savedCameras().contains("DEMO-000003-CCCCC:000000"));
	}

	@Test
	public void deleteAsksThenRemovesAndDisconnects() {
		// Item 1 asks first: the negative button keeps all four rows, and the positive one removes
		// Front door so Garden moves to row 0.
		menu(main, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(4, main.listAdapter.getCount());
		menu(main, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Garden | DEMO-000002-BBBBB | Online", row(main, 0));
		assertFalse(savedCameras().contains("DEMO-000001-AAAAA"));
		// NativeCaller reports record files only for DIDs still online, so an empty list shows the
		// deleted camera was disconnected.
		final List<String> files = new ArrayList<String>();
		BridgeService.setPlayBackInterface(new BridgeService.PlayBackInterface() {
			public void callBackRecordFile(String did, String file) {
				files.add(file);
			}
		});
		NativeCaller.PPPPGetSDCardRecordFileList("DEMO-000001-AAAAA");
		assertEquals(0, files.size());
	}

	@Test
	public void onlineCameraPlaysAndBackUpdatesTheThumbnail() throws Exception {
		// The thumbnail taken on return is written to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		list.performItemClick(null, 0, 0);
		Intent intent = next(main);
		// Built through a controller rather than build so the activity can be destroyed later.
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		assertEquals("Front door", text(play.get().getWindow().getDecorView(), R.id.play_name));
		final ImageView video = (ImageView) play.get().findViewById(R.id.play_video);
		await(new Callable<Object>() {
			public Object call() {
				return video.getDrawable();
			}
		});
		Object thumbnail = main.listAdapter.getItemContent(0).get("camera_image");
		// Back finishes with result code 2. Fed to main, that result replaces the thumbnail,
		// writes ipcam/pic/<DID>.jpg and stores one first-picture row.
		play.get().onBackPressed();
		assertEquals(2, shadowOf(play.get()).getResultCode());
		shadowOf(main).receiveResult(intent, 2, shadowOf(play.get()).getResultIntent());
		assertNotSame(thumbnail, main.listAdapter.getItemContent(0).get("camera_image"));
		File pic = new File(Environment.getExternalStorageDirectory(), "ipcam/pic/DEMO-000001-AAAAA.jpg");
		assertTrue(pic.length() > 0);
		assertEquals(1, db().queryFirstpic("DEMO-000001-AAAAA").getCount());
		// Frames are sent every 100 ms, so 300 ms with no callback to the new PlayInterface shows
		// the stream stopped with the screen.
		play.destroy();
		final List<String> frames = new ArrayList<String>();
		BridgeService.setPlayInterface(new BridgeService.PlayInterface() {
			public void callBackVideoData(String did, byte[] data, int len) {
				frames.add(did);
			}
		});
		Thread.sleep(300);
		assertEquals(0, frames.size());
	}

	@Test
	public void tapOnOfflineCameraReconnectsButNotOnWrongPassword() {
		// A tap on the wrong-password row sends no broadcast, a tap on the not-online row sends
		// two, and neither opens a screen.
		int sent = shadowOf(main.getApplication()).getBroadcastIntents().size();
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals(sent, shadowOf(main.getApplication()).getBroadcastIntents().size());
		list.performItemClick(null, 3, 3);
		idle();
		assertEquals(sent + 2, shadowOf(main.getApplication()).getBroadcastIntents().size());
		assertNull(next(main));
	}

	@Test
	public void multiScreenPlaysTheOnlineCamerasOrSaysNoneIs() throws Exception {
		main.findViewById(R.id.ptz_vert_muscreen).performClick();
		final PlayActivity_four four = build(PlayActivity_four.class, next(main));
		await(new Callable<Boolean>() {
			public Boolean call() {
				ImageView first = (ImageView) four.findViewById(R.id.play_video);
				return first.getDrawable() != null;
			}
		});
		// Only the online cameras' names are passed.
		assertEquals(Arrays.asList("Front door", "Garden"), four.getIntent().getStringArrayListExtra("namelist"));
		// VideoActivity shows this notification as Disconnected (see MediaTest). Once no camera is
		// online, the button opens nothing and shows an alert instead.
		main.setPPPPMsgNotifyData("DEMO-000001-AAAAA", 0, 4);
		main.setPPPPMsgNotifyData("DEMO-000002-BBBBB", 0, 4);
		idle();
		main.findViewById(R.id.ptz_vert_muscreen).performClick();
		assertNull(next(main));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
