/*
 * Starts a live stream for the DID in the intent, using stream type 3 unless the stream_type extra
 * says otherwise, and draws each decoded frame. It registers as the single video listener on
 * create, and on destroy it stops the stream and clears the listener. On back, the newest frame
 * and the DID go back as result code 2; with no decoded frame, no result is set.
 */
package object.vscam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * 实时视频，返回时把最后一帧交给主界面
 */
public class PlayActivity extends Activity implements BridgeService.PlayInterface {
	// 每个摄像机最近一次显示的分辨率
	public static Map<String, String> reslutionlist = new HashMap<String, String>();
	private Handler handler = new Handler();
	private ImageView videoView;
	private String did;
	/**
	 * Written from the video callback and read by onBackPressed on the main thread; volatile makes
	 * the newest frame visible there.
	 */
	private volatile Bitmap lastFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);
		did = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.play_name)).setText(getIntent().getStringExtra("camera_name"));
		videoView = (ImageView) findViewById(R.id.play_video);
		BridgeService.setPlayInterface(this);
		NativeCaller.StartPPPPLivestream(did, getIntent().getIntExtra("stream_type", 3));
	}

	public void callBackVideoData(String did, byte[] data, int len) {
		if (did.equals(this.did)) {
			Bitmap bmp = show(handler, videoView, data, len);
			if (bmp != null) {
				lastFrame = bmp;
				// A 640 by 480 frame stores "640x480" under this DID.
				reslutionlist.put(did, bmp.getWidth() + "x" + bmp.getHeight());
			}
		}
	}

	// 在主线程中显示一帧
	static Bitmap show(Handler handler, final ImageView view, byte[] data, int len) {
		// Decoding happens on the calling thread. A buffer that cannot be decoded gives null and
		// nothing is posted, so the view keeps its last frame.
		final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
		if (bmp != null) {
			handler.post(new Runnable() {
				public void run() {
					view.setImageBitmap(bmp);
				}
			});
		}
		return bmp;
	}

	@Override
	public void onBackPressed() {
		if (lastFrame != null) {
			Intent data = new Intent();
			data.putExtra("bmp", lastFrame);
			data.putExtra("did", did);
			setResult(2, data);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopPPPPLivestream(did);
		BridgeService.setPlayInterface(null);
		super.onDestroy();
	}
}
