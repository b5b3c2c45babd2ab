/*
 * Same listing as LocalPictureActivity, but from ipcam/video and opened as video.
 */
package object.vscam.client;

/**
 * 手机上该摄像机的录像
 */
public class LocalVideoListActivity extends LocalPictureActivity {
	@Override
	protected String folder() {
		return "ipcam/video";
	}

	@Override
	protected String type() {
		return "video/*";
	}
}
