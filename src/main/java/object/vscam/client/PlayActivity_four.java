/*
 * Plays up to four cameras at once in a two-column grid, one cell per DID from the didlist extra,
 * with its title taken from namelist at the same index. Frames are matched to a cell by the DID's
 * index in didList. Only the first four DIDs are started, shown and stopped.
 */
package object.vscam.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * 同时播放至多四个在线摄像机
 */
public class PlayActivity_four extends Activity implements BridgeService.PlayInterface {
	private Handler handler = new Handler();
	private ArrayList<String> didList;
	private ImageView[] cells = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		didList = getIntent().getStringArrayListExtra("didlist");
		ArrayList<String> nameList = getIntent().getStringArrayListExtra("namelist");
		LinearLayout grid = new LinearLayout(this);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// Registered before any stream starts, so the first frames already have a listener.
		BridgeService.setPlayInterface(this);
		for (int i = 0; i < didList.size() && i < cells.length; i++) {
			// Every even index opens a new row of weight 1. With three DIDs, cells 0 and 1 share
			// the top row and cell 2 fills the bottom row alone.
			if (i % 2 == 0) {
				row = new LinearLayout(this);
				grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			View cell = getLayoutInflater().inflate(R.layout.play, row, false);
			((TextView) cell.findViewById(R.id.play_name)).setText(nameList.get(i));
			cells[i] = (ImageView) cell.findViewById(R.id.play_video);
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			NativeCaller.StartPPPPLivestream(didList.get(i), 3);
		}
		setContentView(grid);
	}

	public void callBackVideoData(String did, byte[] data, int len) {
		int i = didList.indexOf(did);
		// Frames from a DID not in the list, or past the fourth, are ignored.
		if (i >= 0 && i < cells.length) {
			PlayActivity.show(handler, cells[i], data, len);
		}
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < didList.size() && i < cells.length; i++) {
			NativeCaller.StopPPPPLivestream(didList.get(i));
		}
		BridgeService.setPlayInterface(null);
		super.onDestroy();
	}
}
