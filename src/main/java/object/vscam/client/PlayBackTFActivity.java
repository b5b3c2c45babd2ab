/*
 * Asks the camera for the recording list on its SD card and adds each file name as it arrives. A
 * tapped file plays in the video view above the list. It claims both the record-file and video
 * listener slots on create, and on destroy it stops playback and then frees them.
 */
package object.vscam.client;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * 摄像机 TF 卡上的录像，点击一项在上方播放
 */
public class PlayBackTFActivity extends ListActivity implements BridgeService.PlayBackInterface,
		BridgeService.PlayInterface {
	private Handler handler = new Handler();
	private ArrayAdapter<String> adapter;
	private ImageView videoView;
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		setTitle(getIntent().getStringExtra("camera_name"));
		did = getIntent().getStringExtra("cameraid");
		videoView = (ImageView) findViewById(R.id.play_video);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
		BridgeService.setPlayBackInterface(this);
		BridgeService.setPlayInterface(this);
		NativeCaller.PPPPGetSDCardRecordFileList(did);
	}

	public void callBackRecordFile(String did, final String file) {
		// Posted to the main thread because ArrayAdapter.add refreshes the list view.
		handler.post(new Runnable() {
			public void run() {
				adapter.add(file);
			}
		});
	}

	/**
	 * Frames are drawn without checking the DID.
	 */
	public void callBackVideoData(String did, byte[] data, int len) {
		PlayActivity.show(handler, videoView, data, len);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item text is the file name exactly as the camera reported it.
		NativeCaller.StartPlayBack(did, adapter.getItem(position));
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopPlayBack(did);
		BridgeService.setPlayBackInterface(null);
		BridgeService.setPlayInterface(null);
		super.onDestroy();
	}
}
