/*
 * Stand-in for the camera maker's native P2P library, which can't be had, and for the cameras
 * themselves, which are devices. It simulates the cameras listed in stubs/cameras.properties
 * (on the class path as cameras.properties) and reports to the one CallBack as the library does.
 */
package object.p2pipcam.nativecaller;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class NativeCaller {

	public interface CallBack {
		void PPPPMsgNotify(String did, int type, int param);

		void SnapshotNotify(String did, byte[] data, int len);

		void AlarmNotify(String did, int type);

		void SearchResult(String did, String name);

		void RecordFileNotify(String did, String file);

		void VideoData(String did, byte[] data, int len);
	}

	private static CallBack callBack;
	private static String server;
	private static Map<String, String[]> cameras;
	private static final Set<String> online = ConcurrentHashMap.newKeySet();
	private static final Map<String, Thread> streams = new ConcurrentHashMap<String, Thread>();

	// the string is kept as given: it is encoded, and nothing here reads it
	public static void PPPPInitial(String svr) {
		server = svr;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static void Free() {
		for (String did : online) {
			StopPPPP(did);
		}
	}

	public static void SetCallBack(CallBack cb) {
		callBack = cb;
	}

	public static void StartPPPP(String did, String user, String pwd) {
		callBack.PPPPMsgNotify(did, 0, 0);
		String[] camera = cameras().get(did);
		if (camera == null) {
			callBack.PPPPMsgNotify(did, 0, 6);
		} else if (!camera[1].equals(user) || !camera[2].equals(pwd)) {
			callBack.PPPPMsgNotify(did, 0, 5);
		} else {
			online.add(did);
			callBack.PPPPMsgNotify(did, 0, 2);
			callBack.PPPPMsgNotify(did, 1, 1);
			byte[] jpeg = frame(did);
			callBack.SnapshotNotify(did, jpeg, jpeg.length);
			int alarm = Integer.parseInt(camera[3].trim());
			if (alarm != 0) {
				callBack.AlarmNotify(did, alarm);
			}
		}
	}

	public static void StopPPPP(String did) {
		online.remove(did);
		StopPPPPLivestream(did);
	}

	public static void StartSearch() {
		for (Map.Entry<String, String[]> camera : cameras().entrySet()) {
			callBack.SearchResult(camera.getKey(), camera.getValue()[0]);
		}
	}

	public static void StopSearch() {
	}

	public static void StartPPPPLivestream(String did, int streamType) {
		stream(did, did);
	}

	public static void StopPPPPLivestream(String did) {
		Thread stream = streams.remove(did);
		if (stream != null) {
			stream.interrupt();
		}
	}

	public static void PPPPGetSDCardRecordFileList(String did) {
		String[] camera = cameras().get(did);
		for (int i = 4; online.contains(did) && i < camera.length; i++) {
			callBack.RecordFileNotify(did, camera[i].trim());
		}
	}

	public static void StartPlayBack(String did, String file) {
		stream(did, did + file);
	}

	public static void StopPlayBack(String did) {
		StopPPPPLivestream(did);
	}

	private static void stream(final String did, final String picture) {
		StopPPPPLivestream(did);
		if (!online.contains(did)) {
			return;
		}
		Thread stream = new Thread("stream " + did) {
			public void run() {
				byte[] jpeg = frame(picture);
				while (!isInterrupted() && online.contains(did)) {
					callBack.VideoData(did, jpeg, jpeg.length);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		streams.put(did, stream);
		stream.start();
	}

	// one solid colour per camera (and per recording)
	private static byte[] frame(String picture) {
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF000000 | picture.hashCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static synchronized Map<String, String[]> cameras() {
		if (cameras == null) {
			Properties file = new Properties();
			try {
				file.load(NativeCaller.class.getResourceAsStream("/cameras.properties"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			cameras = new TreeMap<String, String[]>();
			for (String did : file.stringPropertyNames()) {
				cameras.put(did, file.getProperty(did).split(","));
			}
		}
		return cameras;
	}
}
