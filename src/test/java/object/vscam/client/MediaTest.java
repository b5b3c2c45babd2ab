/*
 * Tests the screens for a camera's media and alarms, most of them opened from the per-camera menu
 * that CameraTest sets up. They cover local pictures and videos, recordings on the camera, the
 * alarm log, and the VideoActivity and AlarmActivity screens, which take the whole camera list as
 * the "listcamera" extra. Each test builds the screen from the intent that started it and checks
 * what the next tap starts.
 */
package object.vscam.client;

import static object.vscam.client.AppLauncher.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import object.p2pipcam.utils.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends CameraTest {

	// the camera's files under external storage, and another camera's that is not listed
	private void localFilesOpenWithView(String folder, int item, Class<?> screen, String type) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// Two empty files for Front door and one for Garden; only Front door's two must be listed.
		for (String name : new String[] { "DEMO-000001-AAAAA_1", "DEMO-000001-AAAAA_2", "DEMO-000002-BBBBB_1" }) {
			new FileOutputStream(new File(dir, name)).close();
		}
		// The cast also holds for LocalVideoListActivity, so that screen must be a
		// LocalPictureActivity.
		LocalPictureActivity files = (LocalPictureActivity) build(screen, menu(main, 0, item));
		assertEquals(2, files.getListAdapter().getCount());
		// Position 1 is the second file, which is handed to a viewer by file URI with the given
		// MIME type.
		files.getListView().performItemClick(null, 1, 1);
		Intent view = next(files);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		assertEquals(Uri.fromFile(new File(dir, "DEMO-000001-AAAAA_2")), view.getData());
	}

	@Test
	public void localPictures() throws Exception {
		localFilesOpenWithView("ipcam/pic", 2, LocalPictureActivity.class, "image/*");
	}

	@Test
	public void localVideos() throws Exception {
		localFilesOpenWithView("ipcam/video", 3, LocalVideoListActivity.class, "video/*");
	}

	@Test
	public void remoteVideoListsAndPlaysTheRecordings() throws Exception {
		// Menu item 4 of an online camera lists its recordings. idle lets the reported file names
		// arrive before they are read.
		final PlayBackTFActivity playback = build(PlayBackTFActivity.class, menu(main, 0, 4));
		idle();
		assertEquals("20261201_080000.h264", playback.getListAdapter().getItem(0));
		assertEquals(2, playback.getListAdapter().getCount());
		// Tapping a recording plays it into the same video view; await waits for a frame.
		playback.getListView().performItemClick(null, 0, 0);
		await(new Callable<Object>() {
			public Object call() {
				return ((ImageView) playback.findViewById(R.id.play_video)).getDrawable();
			}
		});
	}

	@Test
	public void alarmLogListsTheCamerasAlarmsNewestFirst() {
		DatabaseUtil db = db();
		// One type-2 alarm is added to the type-1 entry already logged; the newer one must be
		// listed first.
		db.addAlarm("DEMO-000001-AAAAA", 2);
		db.close();
		ListView log = build(AlarmLogActivity.class, menu(main, 0, 5)).getListView();
		assertEquals(2, log.getCount());
		assertTrue(((String) log.getItemAtPosition(0)).endsWith("Alarm type 2"));
		assertTrue(((String) log.getItemAtPosition(1)).endsWith("Alarm type 1"));
		// Garage is not online, so its shorter menu has the log at item 4, and it has no alarms.
		assertEquals(0, build(AlarmLogActivity.class, menu(main, 2, 4)).getListView().getCount());
	}

	@Test
	public void videoScreenSwitchesPhoneAndRemoteAndFollowsStatus() {
		Intent intent = new Intent(main, VideoActivity.class).putExtra("listcamera", main.listAdapter.getListItems());
		VideoActivity video = build(VideoActivity.class, intent);
		ListView list = (ListView) video.findViewById(R.id.piclistview);
		// In phone mode row 0 opens the local videos. After switching to remote, a not-online
		// camera is refused with a toast and an online one passes its DID as "cameraid".
		list.performItemClick(null, 0, 0);
		assertEquals(LocalVideoListActivity.class.getName(), next(video).getComponent().getClassName());
		video.findViewById(R.id.picture_remote).performClick();
		list.performItemClick(null, 2, 2);
		assertEquals("The camera is not online", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		assertEquals("DEMO-000001-AAAAA", next(video).getStringExtra("cameraid"));
		// The notification goes to main, yet the video screen's row shows the new status, so that
		// screen follows main's updates.
		main.setPPPPMsgNotifyData("DEMO-000001-AAAAA", 0, 4);
		idle();
		assertEquals("Disconnected", text(list.getAdapter().getView(0, null, list), R.id.camera_status));
	}

	@Test
	public void alarmScreenOpensACamerasLog() {
		Intent intent = new Intent(main, AlarmActivity.class).putExtra("listcamera", main.listAdapter.getListItems());
		AlarmActivity alarms = build(AlarmActivity.class, intent);
		assertEquals(4, alarms.getListAdapter().getCount());
		// Row 1 passes Garden's DID.
		alarms.getListView().performItemClick(null, 1, 1);
		assertEquals("DEMO-000002-BBBBB", next(alarms).getStringExtra("cameraid"));
	}
}
