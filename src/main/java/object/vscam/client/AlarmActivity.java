/*
 * Lists the cameras passed in the listcamera extra as PictureActivityAdapter rows and opens the
 * alarm log for the tapped one, passing its DID and name. The same list backs both the rows and
 * the click lookup, so a position maps straight to its bean.
 */
package object.vscam.client;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * 摄像机列表，点击一项查看其报警记录
 */
public class AlarmActivity extends ListActivity {
	private ArrayList<CameraParamsBean> list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = (ArrayList<CameraParamsBean>) getIntent().getSerializableExtra("listcamera");
		setListAdapter(new PictureActivityAdapter(this, list));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, AlarmLogActivity.class);
		intent.putExtra("cameraid", list.get(position).getDid());
		intent.putExtra("camera_name", list.get(position).getName());
		startActivity(intent);
	}
}
