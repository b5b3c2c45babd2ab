/*
 * Registers itself as the native callback in onCreate and hands each callback to whichever screen
 * has claimed it. IpcamClientInitNativeCaller sets the main activity and starts a connection for
 * every camera map, using its cameraid, camera_user and camera_pwd keys. Video, search and
 * record-file listeners sit in static slots that screens fill on start and clear on destroy, so
 * only the most recent screen of each kind gets data. Callbacks with no listener are dropped,
 * except alarms, which are written to the database whether or not any screen is open.
 */
package object.vscam.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * 后台服务：接收 P2P 库的所有回调，转给各界面，并记录报警
 */
public class BridgeService extends Service implements NativeCaller.CallBack {
	private IpcamClientActivity ipcamClientActivity;
	private static PlayInterface playInterface;
	private static SearchInterface searchInterface;
	private static PlayBackInterface playBackInterface;

	public interface PlayInterface {
		void callBackVideoData(String did, byte[] data, int len);
	}

	public interface SearchInterface {
		void callBackSearchResult(String did, String name);
	}

	public interface PlayBackInterface {
		void callBackRecordFile(String did, String file);
	}

	public static void setPlayInterface(PlayInterface pi) {
		playInterface = pi;
	}

	public static void setSearchInterface(SearchInterface si) {
		searchInterface = si;
	}

	public static void setPlayBackInterface(PlayBackInterface pbi) {
		playBackInterface = pbi;
	}

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.SetCallBack(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ControllerBinder();
	}

	public void IpcamClientInitNativeCaller(IpcamClientActivity activity, List<Map<String, Object>> list) {
		ipcamClientActivity = activity;
		for (Map<String, Object> map : list) {
			NativeCaller.StartPPPP((String) map.get("cameraid"), (String) map.get("camera_user"),
					(String) map.get("camera_pwd"));
		}
	}

	/**
	 * The name argument is not used; after this call, status and snapshot callbacks are dropped.
	 */
	public void unbindSetNull(String name) {
		ipcamClientActivity = null;
	}

	public void PPPPMsgNotify(String did, int type, int param) {
		if (ipcamClientActivity != null) {
			ipcamClientActivity.setPPPPMsgNotifyData(did, type, param);
		}
	}

	public void SnapshotNotify(String did, byte[] data, int len) {
		if (ipcamClientActivity != null) {
			ipcamClientActivity.setPPPPSnapshotNotify(did, data, len);
		}
	}

	public void AlarmNotify(String did, int type) {
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		dbUtil.addAlarm(did, type);
		dbUtil.close();
	}

	public void SearchResult(String did, String name) {
		if (searchInterface != null) {
			searchInterface.callBackSearchResult(did, name);
		}
	}

	public void RecordFileNotify(String did, String file) {
		if (playBackInterface != null) {
			playBackInterface.callBackRecordFile(did, file);
		}
	}

	public void VideoData(String did, byte[] data, int len) {
		// Reading the static slot once means the null check and the call use the same listener,
		// even if a screen clears it in between.
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackVideoData(did, data, len);
		}
	}
}
