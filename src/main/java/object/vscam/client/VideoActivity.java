/*
 * Lists the cameras passed in under "listcamera" and lets the user browse either recordings stored
 * on the phone or recordings on the camera itself. The two toggle buttons set the adapter mode, 1
 * for phone and 2 for remote, and a row tap opens LocalVideoListActivity or PlayBackTFActivity
 * according to that mode. A receiver for "camera_status_change" updates each camera's status in
 * the adapter, and that status decides whether remote playback is allowed.
 */
package object.vscam.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * 查看摄像机视频界面
 */
public class VideoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button bntPhone;
	private Button bntRemote;
	private ListView listView;
	private PictureActivityAdapter mAdapter;
	private ArrayList<CameraParamsBean> arrayList;
	private MyStatusBroadCast broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter is built, because the adapter takes arrayList.
		getDataFromOther();
		setContentView(R.layout.pictureactivity);
		findView();
		setListener();
		mAdapter = new PictureActivityAdapter(this, arrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// 注册广播
		broadcast = new MyStatusBroadCast();
		IntentFilter filter = new IntentFilter("camera_status_change");
		// Only senders holding this package-specific permission reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(broadcast, filter, getPackageName() + ".permission.BROADCAST", null);
	}

	private void setListener() {
		bntPhone.setOnClickListener(this);
		bntRemote.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private void getDataFromOther() {
		arrayList = (ArrayList<CameraParamsBean>) getIntent()
				.getSerializableExtra("listcamera");
	}

	private void findView() {
		bntPhone = (Button) findViewById(R.id.picture_phone);
		bntRemote = (Button) findViewById(R.id.picture_remote);
		listView = (ListView) findViewById(R.id.piclistview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_phone:
			bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
			bntRemote.setBackgroundResource(R.drawable.checkright_normal);
			// Mode 1 selects phone recordings; the adapter is refreshed after either button.
			mAdapter.setMode(1);
			break;
		case R.id.picture_remote:
			bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
			bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
			mAdapter.setMode(2);
			break;

		}
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes arrayList directly, relying on the adapter showing that list in
		// the same order.
		CameraParamsBean bean = arrayList.get(position);
		String did = bean.getDid();
		String name = bean.getName();
		String pwd = bean.getPwd();
		String user = bean.getUser();
		int status = bean.getStatus();
		
		// A mode other than 1 or 2 does nothing on tap.
		int mode = mAdapter.getMode();
		switch (mode) {
		case 1:
			// 手机端
			Intent intentpic = new Intent(this, LocalVideoListActivity.class);
			intentpic.putExtra("camera_name", name);
			intentpic.putExtra("cameraid", did);
			startActivity(intentpic);
			break;
		case 2:
			// 远程端，摄像机在线时才能查看
			if (status == 2) {
				Intent intentVid = new Intent(this, PlayBackTFActivity.class);
				intentVid.putExtra("camera_name", name);
				intentVid.putExtra("cameraid", did);
				intentVid.putExtra("camera_pwd", pwd);
				intentVid.putExtra("camera_user", user);
				startActivity(intentVid);
			}
			else{
				showToast(R.string.remote_video_offline);
			}
			break;

		default:
			break;
		}

	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int rid) {
		// The resource overload shows a long toast, while the string overload shows a short one.
		Toast.makeText(this, this.getResources().getString(rid), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册广播
		unregisterReceiver(broadcast);
		if (arrayList != null) {
			arrayList.clear();
			arrayList = null;
		}
	}

	/**
	 * 摄像机状态改变广播接收者，用于更新listview
	 */
	private class MyStatusBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("camera_status_change".equals(action)) {
				String did = intent.getStringExtra("cameraid");
				// A missing status extra arrives as -1 and is passed to the adapter unchanged.
				int status = intent.getIntExtra("pppp_status", -1);
				mAdapter.changeCameraStatus(did, status);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
