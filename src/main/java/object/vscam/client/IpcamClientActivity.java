/*
 * Shows the saved network cameras as a list and keeps the database, the list adapter and the
 * native connections in step. onCreate loads the cameras from DatabaseUtil into CameraListAdapter
 * and binds BridgeService, which receives id, user and password for every row once connected.
 * Status, type and snapshot events come in through the public setPPPP methods, which post to
 * Handlers so the list is redrawn on the main thread. Add and edit broadcasts reach
 * CameraInfoReceiver, while taps, long presses and menus open the other camera screens. The
 * options menu also checks an XML update feed and downloads and installs an APK on background
 * threads, reporting back through getHandler and downhandler.
 */
package object.vscam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class IpcamClientActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "IpcamClientActivity";
	
	/**
	 * Bundle keys shared by setPPPPMsgNotifyData and the two PPPP handlers; sender and reader must
	 * use the same strings.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	
	private CameraInfoReceiver receiver = null;
	private ListView cameraListView = null;
	private ImageView imgAddCamera = null;
	private ImageView imgSearchCamera = null;
	private ImageButton muScreen=null;
	
	/**
	 * Each adapter row is a map read here by the keys "cameraid", "camera_name", "camera_user",
	 * "camera_pwd", "pppp_status" and "camera_type".
	 */
	public CameraListAdapter listAdapter = null;
	
	private DatabaseUtil dbUtil = null;
	
	private boolean bManualExit = false;
	
	private BridgeService mBridgeService;

	/**
	 * Item ids for the list context menu, matched in onContextItemSelected.
	 */
	private static final int CONTEXTMENU_DELET_CAMERA = 0;
	private static final int CONTEXTMENU_SETTING_CAMERA = 1;
	private static final int CONTEXTMENU_LOCALPICTURE_CAMERA = 2;
	private static final int CONTEXTMENU_LOCALVIDEO_CAMERA = 3;
	private static final int CONTEXTMENU_REMOTEVIDEO_CAMERA = 4;
	private static final int CONTEXTMENU_LOCALEVENT_CAMERA = 5;
	/**
	 * Static, so the value is shared by every instance and can be written through
	 * changerCameraStatus without a reference to the activity.
	 */
	private static int cameraStatus;

	/**
	 * Options menu ids, dispatched in onMenuItemSelected.
	 */
	private static final int MENU_ID_UPDATE = 100;
	private static final int MENU_ID_SEARCH = 101;
	private static final int MENU_ID_ABOUT = 102;
	private static final int MENU_ID_EXIT = 103;
	
	private LinearLayout ipcammain;
	/**
	 * ver and downloadurl are written by getUpdate's background thread before it sends message 1,
	 * so getHandler's case 1 and the download button read the values from that check.
	 */
	private String downloadurl = null;
	private String ver = null;
	private ProgressDialog progressDialog = null;
	private PopupWindow popupWindow;

	public static void changerCameraStatus(int type) {
		cameraStatus = type;
	}

	private ServiceConnection mConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			// Each row is copied into a fresh map holding only id, user and password, so the
			// service gets its own list rather than the adapter's maps. The callback arrives after
			// onCreate has run getCameraList, so every saved camera is already in the adapter.
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			Map<String, Object> mapItem;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				mapItem = listAdapter.getItemContent(i);
				map.put("cameraid", mapItem.get("cameraid"));
				map.put("camera_user", mapItem.get("camera_user"));
				map.put("camera_pwd", mapItem.get("camera_pwd"));
				listItems.add(map);
			}
			// The reference is kept so onDestroy can call unbindSetNull before unbinding.
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.IpcamClientInitNativeCaller(IpcamClientActivity.this,listItems);

		}

	};
	
	/**
	 * Given a did, reloads that camera from the adapter and writes the same values back, with the
	 * old and new did equal. Only if both the database and the adapter accept the write is the
	 * native connection stopped and started again with the stored credentials.
	 */
	private Handler ppppRestartHandler = new Handler()	{
		@Override
		public void handleMessage(Message msg) 
		{
			String did;
			
			Bundle bd = msg.getData();
			did = bd.getString(STR_DID);
			CameraParamsBean camera = listAdapter.getCameraParams(did);
			String user = camera.getUser();
			String pwd = camera.getPwd();
			String name = camera.getName();
			Log.d(TAG, camera.toString());
			
			// The && short-circuits, so the adapter is left unchanged when the database update
			// fails.
			if(UpdataCamera2db(did,name,did, user, pwd) 
					&& listAdapter.UpdateCamera(did,name,did, user, pwd))
			{
				Log.d(TAG, "修改 did:"+did+" user:"+user);
				listAdapter.notifyDataSetChanged();
				NativeCaller.StopPPPP(did);
				NativeCaller.StartPPPP(did, user, pwd);	
			}
			
		}
	};
	
	/**
	 * Receives the messages built by setPPPPMsgNotifyData: what 0 carries a connection status in
	 * the param, and what 1 carries a camera type.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int msgParam;
			int msgType;
			String did;
			
			Bundle bd = msg.getData();
			msgParam = bd.getInt(STR_MSG_PARAM);
			msgType = msg.what;
			did = bd.getString(STR_DID);
			
			switch(msgType){
			case 0:
				// The broadcast goes out before the adapter check, so listeners see every status
				// report, including ones the adapter rejects.
				Intent intent=new Intent("camera_status_change");
				intent.putExtra("cameraid", did);
				intent.putExtra("pppp_status", msgParam);
				//发送
				sendBroadcast(intent);
				if(listAdapter.UpdataCameraStatus(did, msgParam)){
					listAdapter.notifyDataSetChanged();	
					// Only when UpdataCameraStatus returns true are these particular status values
					// (5, 3, 6, 7, 8) followed by StopPPPP; any other value leaves the connection
					// running.
					if(msgParam == 5 
					  || msgParam == 3 
					  || msgParam == 6
					  || msgParam == 7
					  || msgParam == 8){
						NativeCaller.StopPPPP(did);
					}
				}
				break;
			case 1:
				if(listAdapter.UpdataCameraType(did, msgParam)){
					listAdapter.notifyDataSetChanged();	
				}
				break;
			}
		}
	};
	
	/**
	 * setPPPPSnapshotNotify sends empty messages here so the redraw runs on the handler's thread.
	 */
	private Handler updateListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			listAdapter.notifyDataSetChanged();		
		}
		
	};
	
	//更新软件
	private AlertDialog dialog = null;
	private MainSettingDialog settingDialog;
	private boolean isDismiss = false;
	/**
	 * Download progress as a percentage from 0 to 100, computed on the download thread and shown
	 * by downhandler case 1.
	 */
	private int downlaodLength = 0;
	/**
	 * Byte count taken from the response entity's content length, which is negative when the
	 * server does not report it.
	 */
	private int fileLength;

	/**
	 * Handles the codes sent by send(): 0 sets the maximum, 1 shows the percentage, 2 dismisses
	 * the dialog and 3 reports failure. A successful install goes through down() instead of a
	 * message.
	 */
	Handler downhandler = new Handler() {

		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {

				switch (msg.what) {
				case 0:

					// The maximum is counted in whole megabytes, for example 5,242,880 bytes /
					// 1024 / 1024 = 5; any file under 1 MB gives 0.
					progressDialog.setMax(fileLength / 1024 / 1024);//设置进度条显示的
																	// 长度

					break;
				case 1:
					// Re-shows the dialog with text such as the alreadydown string followed by
					// "50%".
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downlaodLength + "%");
					progressDialog.show();
					break;

				case 2:
					 progressDialog.dismiss(); Log.d("StartActivity", "下载完成");
					 break;

					case 3:
					Log.d("StartActivity", "下载失败");
					progressDialog.dismiss();
					Toast.makeText(IpcamClientActivity.this, R.string.updatefailed, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Results of getUpdate: 0 means no newer version, 1 means a newer one is offered, 2 means the
	 * check failed. Each case first dismisses the spinner that onMenuItemSelected showed.
	 */
	private Handler getHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				versionProgressDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						IpcamClientActivity.this);
				dialog.setTitle(getResources().getText(R.string.update_result));
				dialog.setMessage(getResources().getText(R.string.updateversion));
				dialog.setPositiveButton(getResources().getText(
						R.string.str_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				

				break;
			case 1:

				versionProgressDialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						IpcamClientActivity.this);
				adb.setTitle(getResources().getText(R.string.update_result));
				// The message puts the installed version name next to the ver read from the feed.
				adb.setMessage(getResources().getText(R.string.updates)
						+ getVersionName() + "," + getText(R.string.updatess)
						+ ver);

				adb.setPositiveButton(getResources().getText(R.string.str_update),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// When external storage is not mounted, the button only closes the
								// dialog and nothing is downloaded.
								if (isSDCardValid()) {
									try {
										// progressDialog has to exist before downLoad, because
										// downLoad shows it at once and downhandler updates the
										// same instance.
										progressDialog = new ProgressDialog(
												IpcamClientActivity.this);
										progressDialog.setTitle(getResources().getText(R.string.downloading));// 设置标题
										progressDialog.setMessage(getResources().getText(R.string.downwait));// 设置消息内容
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置标准的圆形的进度条

										downLoad(downloadurl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
				adb.setNegativeButton(getResources().getText(R.string.str_noupdate), null);
				adb.create().show();
				break;
			case 2:
				versionProgressDialog.dismiss();
				Toast.makeText(IpcamClientActivity.this, R.string.updatefailed, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * timeTag 0 means no back press is pending; 1 means one was recorded, with timeOne holding its
	 * time in whole seconds.
	 */
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	private boolean ismuScreen = false;
	private ProgressDialog versionProgressDialog = null;
	
    
	/**
	 * Views are found before listeners are attached, and the adapter and dbUtil are created before
	 * getCameraList fills the list. Binding comes last, so the service connection callback sees
	 * the loaded rows.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tag", "IpcamClient onCreate()");

		// 设置风格为无标题的
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		findView();
		setControlListener();
		listAdapter = new CameraListAdapter(this, this);
		cameraListView.setAdapter(listAdapter);
		//初始化数据库
		dbUtil = new DatabaseUtil(this);
		//初始化camera列表
		getCameraList();
		versionProgressDialog = new ProgressDialog(this);
		versionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		versionProgressDialog.setMessage(getString(R.string.searching_tip));
		//绑定后台服务
		Intent intent=new Intent();
		intent.setClass(this, BridgeService.class);
		// BIND_AUTO_CREATE starts BridgeService if it is not running; mConn.onServiceConnected
		// fires later on the main thread.
		bindService(intent, mConn, BIND_AUTO_CREATE);
		//注册广播接收器
		myreceiver = new MyBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("back");
		// The receiver permission restricts delivery of "back" to senders that hold the package's
		// BROADCAST permission.
		registerReceiver(myreceiver, filter, getPackageName() + ".permission.BROADCAST", null);	
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 return super.onTouchEvent(event); 
	}

    public void showSettingPopWindow(int pos)
    {
    	showSettingContextMenu(pos);
    }
	/**
	 * Entry point for connection events. The type and param are packed into a Bundle and posted,
	 * so PPPPMsgHandler runs on the thread that created it, whichever thread calls this method.
	 */
	public void setPPPPMsgNotifyData(String did, int msgType, int param) 
	{
		Log.d(TAG, "type:"+msgType+" param:"+param);
		
		
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);	
		
	}

	/**
	 * Decodes len bytes of bImage. A failed decode is logged and dropped, and the list is redrawn
	 * only when the adapter accepts the new image.
	 */
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) 
	{
		//将接收到的快照更新到列表中对应的项
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if(bmp == null){
			Log.d(TAG, "bmp can't be decode...");
		}
		else{
			Drawable drawable = new BitmapDrawable(bmp);
			if(listAdapter.UpdateCameraImage(did, drawable)){
				Message msg = new Message();
				updateListHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Nothing is removed until OK is pressed. The database row is deleted first, and only if that
	 * succeeds are the adapter row removed, the connection stopped and the list redrawn.
	 */
	private void showDelSureDialog(Context context,final String did) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.del_alert);
		
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						
						if(delCameraFromdb(did))
						{
							
							
							listAdapter.delCamera(did);
							NativeCaller.StopPPPP(did);
							listAdapter.notifyDataSetChanged();
						}
						

					}

				});

		builder.setNegativeButton(R.string.str_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.show();
	}

    /**
     * OK finishes the activity and cancel resets the back-press state. The key listener is
     * attached after show() to handle a second back press.
     */
    private void showSureDialog(Context context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setIcon(R.drawable.app);
    	builder.setMessage(R.string.exit_alert);
    	builder.setPositiveButton(R.string.str_ok,
    			new DialogInterface.OnClickListener() {


    		public void onClick(DialogInterface dialog, int whichButton) {

    			IpcamClientActivity.this.finish();

    		}

    	});

    	builder.setNegativeButton(R.string.str_cancel,
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			timeTag = 0;
    			dialog.dismiss();
    		}
    	});
    	// The dialog is kept in the field so onKeyDown can tell whether one was ever created.
    	dialog = builder.create();

    	dialog.show();
    	
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog1, int keyCode,
					KeyEvent event) {

				// Traced example: a first back event at 100 s stores timeOne = 100. A next event
				// at 102 s gives 2 ≤ 3, so the task moves to the background and the state resets.
				// A next event at 106 s gives 6 > 3, so a new confirmation dialog opens with
				// timeTag still 1.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Date d = new Date();
					if (timeTag == 0) {
						timeTag = 1;
						timeOne = (int) (d.getTime() / 1000);
					} else if (timeTag == 1) {
						timeTwo = (int) (d.getTime() / 1000);

						if (timeTwo - timeOne <= 3) {

							moveTaskToBack(true);
							timeTag = 0;
							dialog.dismiss();
						} else {
							timeTag = 1;
							showSureDialog(IpcamClientActivity.this);
						}

					}

				}

				// Returning false lets the dialog's own back handling run as well.
				return false;
			}

		});
    	

    }

    private void getDismiss() {
    }
    /**
     * Each database helper opens and closes dbUtil around a single call, so no connection stays
     * open between calls.
     */
    private boolean delCameraFromdb(String did) 
	{
		boolean bRes = false;		
		dbUtil.open();		
		if(dbUtil.deleteCamera(did)) {
			bRes = true;
		}
		dbUtil.close();		
		return bRes;
	}
	private boolean UpdataCamera2db(String oldDID,String name, String did, String user, String pwd) 
	{
		boolean bRes = false;		
		dbUtil.open();		
		if(dbUtil.updateCamera(oldDID, name, did, user, pwd)) {
			bRes = true;
		}
		dbUtil.close();		
		return bRes;
	}
	private void addCamera2db(String name, String did, String user, String pwd)
	{
		dbUtil.open();
		dbUtil.createCamera(name, did, user, pwd);
		dbUtil.close();
	}
	
	/**
	 * Columns 1 to 4 are read as name, did, user and password; column 0 is not read. A null cursor
	 * leaves the list empty, and the list is redrawn once after all rows are added.
	 */
	private void getCameraList()
	{   
		dbUtil.open();
		//使用这种方法注意如果有动态的更新列表的话，要使用CursorLoader来进行更新
		Cursor cursor = dbUtil.fetchAllCameras();
		if(cursor!=null){
			while(cursor.moveToNext())
				{
					String name = cursor.getString(1);
					String did = cursor.getString(2);
					String user = cursor.getString(3);
					String pwd = cursor.getString(4);
					listAdapter.AddCamera(name, did, user, pwd);
				}
				listAdapter.notifyDataSetChanged();
				cursor.close();
		}
		dbUtil.close();
			
	}
	
	protected void onRestart() {
		super.onRestart();

		Log.d("tag", "IpcamClient onRestart()");
	}

	protected void onStart() {
		super.onStart();
		
		Log.d("tag", "IpcamClient onStart() 1");
		
		// The null guard keeps repeated onStart calls from registering the receiver twice; it is
		// unregistered only in onDestroy.
		if (receiver == null) {
			Log.d("tag", "IpcamClient onStart() 2");
			receiver = new CameraInfoReceiver();
			registerReceiver(receiver, new IntentFilter("object.ipcam.client.camerainforeceiver"),
					getPackageName() + ".permission.BROADCAST", null);
			
		}
	}
	protected void onDestroy() {
		Log.d("tag", "IpcamClient onDestroy()");
		// Teardown order: both receivers are unregistered, the service is told to drop this
		// client, the service is unbound, the native layer is freed, and the service is stopped
		// after super.onDestroy.
		bManualExit = true;
		
		unregisterReceiver(receiver);
		unregisterReceiver(myreceiver);
		if (mBridgeService != null)
			mBridgeService.unbindSetNull("IpcamClientActivity");
		unbindService(mConn);
		
		NativeCaller.Free();
		
		super.onDestroy();
		Intent intent=new Intent();
		intent.setClass(this,BridgeService.class);
		stopService(intent);
	}


	private void setControlListener() {
		muScreen.setOnClickListener(this);
		ipcammain.setOnClickListener(this);
		imgAddCamera.setOnClickListener(this);
		imgSearchCamera.setOnClickListener(this);
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// A position at or beyond listItems.size() is the footer added in findView, which
				// opens AddCameraActivity. For a real row, status 5 does nothing, status 2 opens
				// live view, and any other status retries StartPPPP with the stored credentials.
				if(position < listAdapter.listItems.size())
				{
					Map<String, Object> mapItem = listAdapter.getItemContent(position);
					if(mapItem != null)
					{
						int status = ((Integer) mapItem.get("pppp_status")).intValue();
						if(status == 5)
						{//do nothing
						}
						else if(status != 2)
						{
							//重新连接
							String did = (String)mapItem.get("cameraid");
							String user  = (String)mapItem.get("camera_user");
							String pwd = (String)mapItem.get("camera_pwd");
							NativeCaller.StartPPPP(did, user, pwd);
						}
						else
						{
							String name = (String)mapItem.get("camera_name");
							String did = (String)mapItem.get("cameraid");	
							String user  = (String)mapItem.get("camera_user");
							String pwd = (String)mapItem.get("camera_pwd");
							int p2pMode = ((Integer) mapItem.get("camera_type")).intValue();
							Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
							in.putExtra("camera_type", 1);
							in.putExtra("stream_type", 3);
							in.putExtra("camera_name", name);
							in.putExtra("cameraid", did);	
							in.putExtra("camera_user", user);
							in.putExtra("camera_pwd", pwd);
							// The second put of "camera_type" replaces the earlier 1 with the
							// row's own type.
							in.putExtra("camera_type", p2pMode);
							Log.d("IpcamClientActivity", position+"<<<<<<<<<");
							in.putExtra("position", position+"");
							// Request code 2 is what onActivityResult checks before reading the
							// returned bitmap.
							startActivityForResult(in,2);
						}
					}
				}
				else
				{
					showAddActivity();
				}
				
			}
		});
		cameraListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The footer's long press is ignored. Returning false reports the event as not
				// consumed.
				if (pos < listAdapter.listItems.size())
					showSettingContextMenu(pos);
				
				return false;
			}
		});

	}
	/**
	 * 设置Activity的返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result is read only when both the request code and the result code are 2; it carries
		// the "bmp" parcelable and the camera's did.
		if(requestCode==2&&resultCode==2)
		{
			
			Bitmap btmp=data.getParcelableExtra("bmp");
			String did=data.getStringExtra("did");
			Drawable drawable = new BitmapDrawable(btmp);
			if(listAdapter.UpdateCameraImage(did, drawable)){
				listAdapter.notifyDataSetChanged();
			}
			if(existSdcard()){
				saveBmpToSDcard(did,btmp);
			}
		}

		
		
	}
	  
	/**
	 * Writes the bitmap to ipcam/pic/<did>.jpg at JPEG quality 80, for example did "ABC" becomes
	 * <external storage>/ipcam/pic/ABC.jpg. The path is recorded with addFirstpic only when
	 * queryFirstpic finds no row, so later saves overwrite the file but keep the first record.
	 */
	private  void saveBmpToSDcard(String did, Bitmap bitmap) {   
		File div = new File(Environment.getExternalStorageDirectory(),
				 "ipcam/pic");
				 
				 if (!div.exists()) {
				 div.mkdirs();
				 }
	        
			try { 
				File file = new File(div,did+".jpg");
				FileOutputStream fos = new FileOutputStream(file);
				// fos is closed whether or not compress succeeds; an exception from any step is
				// only printed.
				if ( bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
							fos.flush();

					dbUtil.open();
					//查询对应did的是否存在图片
					Cursor cursor =dbUtil.queryFirstpic(did);
					if(cursor.getCount()<=0){
						Log.d("tag","还没有图片，则保存");
						String path=file.getAbsolutePath();
						dbUtil.addFirstpic(did, path);
						
					}
					cursor.close();
					dbUtil.close();
			
				}
				fos.close();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	private boolean existSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	private void showSettingContextMenu(int pos)
	{
		// The screen size and the row's status are passed to MainSettingDialog. Its mRoot clicks
		// go to onClick's R.id.root case, which dismisses it.
		int width = this.getWindowManager().getDefaultDisplay()
		.getWidth();
		int height = this.getWindowManager().getDefaultDisplay()
		.getHeight();
		Log.d("tag", "long position");
		final Map<String, Object> mapItem = listAdapter.getItemContent(pos);
		final int position=pos;
		final int status = ((Integer) mapItem.get("pppp_status"))
		.intValue();
		settingDialog = new MainSettingDialog(this, width, height, status);
		settingDialog.mRoot.setOnClickListener(this);
		settingDialog.setOnClickListener(new MainSettingDialog.OnListener() {

			@Override
			public void onItemClick(int itemposition, int count) {

				// With six items: 0 settings, 1 delete, 2 local pictures, 3 local videos, 4 remote
				// playback, 5 alarm log. The other layout has no playback entry, so its 4 is the
				// alarm log.
				if (count == 6) {
					switch (itemposition) {

						case 0: {

							String did = (String) mapItem.get("cameraid");
							String name = (String) mapItem.get("camera_name");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							String staus = "" + mapItem.get("pppp_status");
							Intent intent = new Intent(
									IpcamClientActivity.this,
									SettingActivity.class);
							intent.putExtra("cameraid", did);
							intent.putExtra("camera_name", name);
							intent.putExtra("camera_user", user);
							intent.putExtra("camera_pwd", pwd);
							intent.putExtra("status", staus);
							startActivity(intent);

							break;
						}
						case 1: {

							final String did = (String) mapItem.get("cameraid");
							showDelSureDialog(IpcamClientActivity.this, did);
							// showDelSureDialog returns at once, so the PresentAdapter lists are
							// trimmed at this index while the dialog is still open. Each list is
							// checked for size and for a non-null entry first, so shorter lists
							// are left alone.
							if (PresentAdapter.list.size() > position
									&& PresentAdapter.list.get(position) != null) {
								PresentAdapter.list.remove(position);
							}
							if (PresentAdapter.list1.size() > position
									&& PresentAdapter.list1.get(position) != null) {
								PresentAdapter.list1.remove(position);
							}
							if (PresentAdapter.list2.size() > position
									&& PresentAdapter.list2.get(position) != null) {
								PresentAdapter.list2.remove(position);
							}
							if (PresentAdapter.list3.size() > position
									&& PresentAdapter.list3.get(position) != null) {
								PresentAdapter.list3.remove(position);
							}
							if (PresentAdapter.list4.size() > position
									&& PresentAdapter.list4.get(position) != null) {
								PresentAdapter.list4.remove(position);
							}

							break;
						}
						case 2: {

							
							Intent intentpic = new Intent(
									IpcamClientActivity.this,
									LocalPictureActivity.class);
							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							intentpic.putExtra("camera_name", name);
							intentpic.putExtra("cameraid", did);
							startActivity(intentpic);

							break;
						}
						case 3: {

							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							Intent intentvideo = new Intent(
									IpcamClientActivity.this,
									LocalVideoListActivity.class);
							intentvideo.putExtra("camera_name", name);
							intentvideo.putExtra("cameraid", did);
							startActivity(intentvideo);

							break;
						}
						case 4: {

							// Remote playback opens only for status 2, the same status that allows
							// live view on tap; any other status shows a toast.
							if(status==2){
							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							
							Intent intentVid = new Intent(
									IpcamClientActivity.this,
									PlayBackTFActivity.class);
							intentVid.putExtra("camera_name", name);
							intentVid.putExtra("cameraid", did);
							intentVid.putExtra("camera_pwd", pwd);
							intentVid.putExtra("camera_user", user);
							startActivity(intentVid);
							}
							else
							{
								Toast.makeText(IpcamClientActivity.this, getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
								
							}
							

							break;
						}
						case 5: {

							
							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							Intent intentevent = new Intent(
									IpcamClientActivity.this,
									AlarmLogActivity.class);
							
							intentevent.putExtra("cameraid", did);
							intentevent.putExtra("camera_name", name);

							startActivity(intentevent);
							

							break;
						}

						default:
							break;
					}

				} else {
					switch (itemposition) {

						case 0: {

							String did = (String) mapItem.get("cameraid");
							String name = (String) mapItem.get("camera_name");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							String staus = "" + mapItem.get("pppp_status");
							Intent intent = new Intent(
									IpcamClientActivity.this,
									SettingActivity.class);
							intent.putExtra("cameraid", did);
							intent.putExtra("camera_name", name);
							intent.putExtra("camera_user", user);
							intent.putExtra("camera_pwd", pwd);
							intent.putExtra("status", staus);
							startActivity(intent);

							break;
						}
						case 1: {

							String did = (String) mapItem.get("cameraid");
							showDelSureDialog(IpcamClientActivity.this, did);
							// This layout also drops the did's entry from
							// PlayActivity.reslutionlist.
							if (PlayActivity.reslutionlist.size() != 0
									&& PlayActivity.reslutionlist
											.containsKey(did)) {
								PlayActivity.reslutionlist.remove(did);
							}
							
							if (PresentAdapter.list.size() > position
									&& PresentAdapter.list.get(position) != null) {
								PresentAdapter.list.remove(position);
							}
							if (PresentAdapter.list1.size() > position
									&& PresentAdapter.list1.get(position) != null) {
								PresentAdapter.list1.remove(position);
							}
							if (PresentAdapter.list2.size() > position
									&& PresentAdapter.list2.get(position) != null) {
								PresentAdapter.list2.remove(position);
							}
							if (PresentAdapter.list3.size() > position
									&& PresentAdapter.list3.get(position) != null) {
								PresentAdapter.list3.remove(position);
							}
							if (PresentAdapter.list4.size() > position
									&& PresentAdapter.list4.get(position) != null) {
								PresentAdapter.list4.remove(position);
							}

							
						
							break;
						}
						case 2: {
							
							Intent intentpic = new Intent(
									IpcamClientActivity.this,
									LocalPictureActivity.class);
							String did = (String) mapItem.get("cameraid");

							String name = (String) mapItem.get("camera_name");
							intentpic.putExtra("camera_name", name);
							intentpic.putExtra("cameraid", did);
							startActivity(intentpic);

							break;
						}
						case 3: {

							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							Intent intentvideo = new Intent(
									IpcamClientActivity.this,
									LocalVideoListActivity.class);
							intentvideo.putExtra("camera_name", name);
							intentvideo.putExtra("cameraid", did);
							startActivity(intentvideo);

							break;
						}
						case 4: {
							String name = (String) mapItem.get("camera_name");
							String did = (String) mapItem.get("cameraid");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							Intent intentevent = new Intent(
									IpcamClientActivity.this,
									AlarmLogActivity.class);
							
							intentevent.putExtra("cameraid", did);
							intentevent.putExtra("camera_name", name);

							startActivity(intentevent);
							
							break;
						}
						default:
							break;
					}

				}

			}

		});
		settingDialog.show();

	}
	/**
	 * Starts live view with a camera type and stream type chosen by the caller.
	 */
	protected void startPlayActivity(int cameraType, int streamType, Map<String, Object> mapItem) 
	{
		String name = (String) mapItem.get("camera_name");
		String did = (String) mapItem.get("cameraid");	
		String user  = (String) mapItem.get("camera_user");
		String pwd = (String) mapItem.get("camera_pwd");
		Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
		in.putExtra("camera_type", cameraType);
		in.putExtra("stream_type", streamType);
		in.putExtra("camera_name", name);
		in.putExtra("cameraid", did);	
		in.putExtra("camera_user", user);
		in.putExtra("camera_pwd", pwd);
		startActivity(in);
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {

		// 检查更新
		menu.add(0, MENU_ID_UPDATE, 0, R.string.updateruan).setIcon(
				R.drawable.updated);


		// 产品关于
		menu.add(0, MENU_ID_ABOUT, 0, R.string.str_about).setIcon(
				R.drawable.info);
		
		menu.add(0, MENU_ID_EXIT, 0, R.string.exit).setIcon(
				R.drawable.content_remove);

		return super.onCreateOptionsMenu(menu);
	}

	private boolean isSDCardValid() {

		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Shows progressDialog, then on a new thread streams the response into /sdcard/update.apk in
	 * reads of up to 1 MB. Every outcome is reported through send() or down().
	 */
	private void downLoad(final String url) {

		progressDialog.show();
		new Thread() {

			public void run() {

				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = http.execute(get);
					HttpEntity entity = response.getEntity();
					fileLength = (int) entity.getContentLength();// 即为获取网络文件的字节长度，以此可大体判断所下载文件的大小

					InputStream is = entity.getContent();
					// The file is written when either the length is known or a stream was
					// returned; otherwise failure code 3 is sent.
					if (fileLength > 0 || is != null) {
						File file = new File("/sdcard/update.apk");// 设置apk文件的存放位置

						FileOutputStream fos = new FileOutputStream(file);// 为在指定位置打开文件定义流
						byte[] buf = new byte[1024 * 1024];
						downlaodLength = 0;
						send(0);
						int count = 0;
						while (true) {

							int numread = is.read(buf);

							if (numread != -1) {// 输入流循环写入输出流
								fos.write(buf, 0, numread);

							} else {
								break;// 当numread=-1时，跳出循环

							}
							count = count + numread;
							// count * 100L is computed as a long because an int product would
							// overflow once count passes 21,474,836 bytes. Example: 2,621,440 of
							// 5,242,880 bytes gives 262,144,000 / 5,242,880 = 50. An unknown
							// length keeps the value at 0.
							downlaodLength = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;
							send(1);// 发送下载进度，更新状态。

						}// end while

						fos.flush();
						if (fos != null)
							fos.close();
						is.close();

						// The installer starts only when StartActivity.isOwnUpdate accepts the
						// downloaded file; otherwise failure code 3 is sent.
						if (StartActivity.isOwnUpdate(IpcamClientActivity.this, file)) {
							down();
						} else {
							send(3);
						}

					} else {
						send(3);// 强制标志3并传递给handler

					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}// end run
		}.start();
	}

	void down() {

		// Posting to downhandler runs the dialog cancel, the toast and the installer launch on the
		// main thread instead of the download thread.
		downhandler.post(new Runnable() {
			public void run() {

				progressDialog.cancel();
				Toast.makeText(
						IpcamClientActivity.this,
						getResources().getText(R.string.downloadinstall),
						Toast.LENGTH_LONG).show();
				/* 安装程序 */
				update();
			}

		});
	}

	void update() {

		File file = new File("/sdcard/update.apk");
		// ACTION_VIEW with the package-archive MIME type hands the file to the system's package
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void send(int what) {// send方法

		// A fresh Message carrying only what is sent on each call.
		Message msg = new Message();
		msg.what = what;
		downhandler.sendMessage(msg);
	}

	private void getUpdate() {
		// The XML is fetched on its own thread with a 6-second connect timeout; any response other
		// than 200 sends failure code 2 to getHandler.
		new Thread() {

			public void run() {
				try {
					URL url = new URL(
							"http://updates.example/Updates/2000/OEM.xml");
					try {
						HttpURLConnection http = (HttpURLConnection) url
								.openConnection();

						http.setRequestMethod("GET");
						http.setConnectTimeout(6000);

						if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

							InputStream is = http.getInputStream();

							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							// 不展开实体，尽量禁止DOCTYPE
							factory.setExpandEntityReferences(false);
							try {
								factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
							try {

								DocumentBuilder builder = factory
										.newDocumentBuilder();

								Document doc = builder.parse(is);

								// Takes the first PnPCam element and the text of the first child
								// of its first ver and downloadurl elements. Both fields are set
								// before any message is sent.
								Element em = (Element) doc.getElementsByTagName(
										"PnPCam").item(0);
								ver = em.getElementsByTagName("ver").item(0)
										.getFirstChild().getNodeValue();
								downloadurl = em
										.getElementsByTagName("downloadurl")
										.item(0).getFirstChild().getNodeValue();

								// A compareVersion result of 0 or less sends message 0; a positive
								// result sends 1, which offers the download.
								if (StartActivity.compareVersion(ver, getVersionName()) <= 0)

								{
									Message msg = new Message();
									msg.what = 0;
									getHandler.sendMessage(msg);

								} else {

									Message msg = new Message();
									msg.what = 1;
									getHandler.sendMessage(msg);
								}
							} catch (SAXException e) {

								e.printStackTrace();
								getHandler.sendEmptyMessage(2);
							} catch (ParserConfigurationException e) {

								e.printStackTrace();
							}

						} else {
							getHandler.sendEmptyMessage(2);
						}

					} catch (IOException e) {

						e.printStackTrace();
						getHandler.sendEmptyMessage(2);
					}

				} catch (MalformedURLException e1) {

					e1.printStackTrace();
				}

			}
		}.start();

	}

	// 获取当前版本
	private String getVersionName() {

		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Stays null when the package lookup throws NameNotFoundException.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return version;
	}
	

	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		// Check for updates shows the spinner first; getHandler dismisses it whatever the result.
		case MENU_ID_UPDATE:
			// 检查版本升级
			versionProgressDialog.show();
			getUpdate();
			return true;
		case MENU_ID_SEARCH:
			// 搜索摄像头
			showSearchActivity();
			return true;
		case MENU_ID_ABOUT:
			showAbout();

			return true;
		case MENU_ID_EXIT:
			// There is no return after finish(), so the call falls through to
			// super.onMenuItemSelected.
			finish();
			
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void showSearchActivity() {
		Intent in = new Intent(IpcamClientActivity.this, SearchActivity.class);
		startActivity(in);
	}

	private void showAbout() {
		Intent intent=new Intent(IpcamClientActivity.this,AboutActivity.class);
		startActivity(intent);
		
	}

	private void showAddActivity() {
		Log.d(TAG, "showAddActivity() 1");
		Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
		startActivity(in);
		Log.d(TAG, "showAddActivity() 2");
	}

	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row comes from the context menu's AdapterContextMenuInfo position; its status is
		// read up front for the remote playback case.
		int pos = menuInfo.position;
		final Map<String, Object> mapItem = listAdapter.getItemContent(pos);
		final int position=pos;
		final int status = ((Integer) mapItem.get("pppp_status")).intValue();
		if ( mapItem == null)
			return false;
		
		switch(item.getItemId()){
		case CONTEXTMENU_SETTING_CAMERA:
			{
				String did = (String)mapItem.get("cameraid");
				String name = (String)mapItem.get("camera_name");
				String user  = (String)mapItem.get("camera_user");
				String pwd = (String)mapItem.get("camera_pwd");
				String staus=""+mapItem.get("pppp_status");
				Intent intent = new Intent(this, SettingActivity.class);
				intent.putExtra("cameraid", did);
				intent.putExtra("camera_name", name);
				intent.putExtra("camera_user", user);
				intent.putExtra("camera_pwd", pwd);
				intent.putExtra("status", staus);
				startActivity(intent);
				return true;	
			}
		case CONTEXTMENU_DELET_CAMERA:
		{

			final String did = (String) mapItem.get("cameraid");
			showDelSureDialog(IpcamClientActivity.this, did);
			// As in the settings dialog, the PresentAdapter lists are trimmed at this index while
			// the delete confirmation is still showing.
			if (PresentAdapter.list.size() > position
					&& PresentAdapter.list.get(position) != null) {
				PresentAdapter.list.remove(position);
			}
			if (PresentAdapter.list1.size() > position
					&& PresentAdapter.list1.get(position) != null) {
				PresentAdapter.list1.remove(position);
			}
			if (PresentAdapter.list2.size() > position
					&& PresentAdapter.list2.get(position) != null) {
				PresentAdapter.list2.remove(position);
			}
			if (PresentAdapter.list3.size() > position
					&& PresentAdapter.list3.get(position) != null) {
				PresentAdapter.list3.remove(position);
			}
			if (PresentAdapter.list4.size() > position
					&& PresentAdapter.list4.get(position) != null) {
				PresentAdapter.list4.remove(position);
			}

			return true;
		}
		case CONTEXTMENU_LOCALPICTURE_CAMERA:
			{

			Intent intentpic = new Intent(
					IpcamClientActivity.this,
					LocalPictureActivity.class);
			String did = (String) mapItem.get("cameraid");

			String name = (String) mapItem.get("camera_name");
			intentpic.putExtra("cameraid", did);
			intentpic.putExtra("camera_name", name);
			startActivity(intentpic);

			return true;	
			}
			
		case CONTEXTMENU_LOCALVIDEO_CAMERA:
			{

			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");	
			String user  = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			Intent intentvideo = new Intent(
					IpcamClientActivity.this,
					LocalVideoListActivity.class);
			intentvideo.putExtra("camera_name", name);
			intentvideo.putExtra("cameraid", did);
			intentvideo.putExtra("camera_user", user);
			intentvideo.putExtra("camera_pwd", pwd);
			startActivity(intentvideo);

			return true;	
			}
			
		case CONTEXTMENU_REMOTEVIDEO_CAMERA:
		{

			if(status==2){
			String name = (String) mapItem.get("camera_name");
			String did = (String) mapItem.get("cameraid");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			
			Intent intentVid = new Intent(
					IpcamClientActivity.this,
					PlayBackTFActivity.class);
			intentVid.putExtra("camera_name", name);
			intentVid.putExtra("cameraid", did);
			intentVid.putExtra("camera_pwd", pwd);
			intentVid.putExtra("camera_user", user);

			startActivity(intentVid);

			}
			else
			{
				Toast.makeText(IpcamClientActivity.this, getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
				
			}
			return true;
		}
		case CONTEXTMENU_LOCALEVENT_CAMERA:
		{
			Intent intentevent = new Intent(
					IpcamClientActivity.this,
					AlarmActivity.class);
			// The full adapter list is passed to AlarmActivity rather than only the selected
			// camera.
			intentevent.putExtra("listcamera", listAdapter.getListItems());

			startActivity(intentevent);

			return true;
		}
			
		}
		
		return super.onContextItemSelected(item);
	}

	// 接收摄像头添加或修改的广播
	class CameraInfoReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String strName, strDID, strUser, strPwd;
			String strOldDID;
			int nOption = 0;
			
			// 0xFFFF is the default when "camera_option" is absent, and such intents are ignored.
			// Option 2 updates the database and adapter, option 3 updates only the adapter, and
			// any other value adds a camera.
			nOption = intent.getIntExtra("camera_option", 0xFFFF);
			
			if (nOption != 0xFFFF) 
			{
				strName = intent.getStringExtra("camera_name");
				strDID = intent.getStringExtra("cameraid");
				strUser = intent.getStringExtra("camera_user");
				strPwd = intent.getStringExtra("camera_pwd");
				
				if (2 == nOption) {
					
					strOldDID = intent.getStringExtra("camera_old_id");
					// The connection moves from the old did to the new one only when both the
					// database and the adapter accept the change.
					if(UpdataCamera2db(strOldDID,strName, strDID, strUser, strPwd) 
							&& listAdapter.UpdateCamera(strOldDID,strName, strDID, strUser, strPwd))
					{
						Log.d(TAG, "修改 did:"+strDID+" user:"+strUser);
						listAdapter.notifyDataSetChanged();
						NativeCaller.StopPPPP(strOldDID);
						NativeCaller.StartPPPP(strDID, strUser, strPwd);	
					}

				} else if (3 == nOption) {
					
					strOldDID = intent.getStringExtra("camera_old_id");
					if(listAdapter.UpdateCamera(strOldDID, strName, strDID, strUser, strPwd))
					{
						Log.d(TAG, "did:"+strDID+" user:"+strUser);
						listAdapter.notifyDataSetChanged();
						NativeCaller.StopPPPP(strOldDID);
						NativeCaller.StartPPPP(strDID, strUser, strPwd);	
					}

				} else {
				
					// If AddCamera returns false, nothing is saved and no connection is started;
					// otherwise the row is stored and a connection starts at once.
					if(listAdapter.AddCamera(strName, strDID, strUser, strPwd))
					{	
						listAdapter.notifyDataSetChanged();
						addCamera2db(strName,strDID,strUser,strPwd);
						//添加完成后，自动出发一次连接
						NativeCaller.StartPPPP(strDID, strUser, strPwd);
					}
				}
			}		
			
		}
	}
	private void findView() {
		ipcammain = (LinearLayout) findViewById(R.id.ipcammain);
		imgAddCamera = (ImageView)findViewById(R.id.imgAddDevice);
		imgSearchCamera = (ImageView)findViewById(R.id.imgSearchDevice);
		cameraListView = (ListView)findViewById(R.id.listviewCamera);
		muScreen=(ImageButton) findViewById(R.id.ptz_vert_muscreen);
		 // The footer is attached here, before onCreate calls setAdapter. Its position is the one
		 // the item click treats as "add camera".
		 addview = this.getLayoutInflater().inflate(R.layout.addvidicon_listitem, null);
		 cameraListView.addFooterView(addview);
		//背景平铺
	  	RelativeLayout  topRelativeLayout = (RelativeLayout)findViewById(R.id.top_relativeLayout);
	  	Bitmap  top2Bitmap = BitmapFactory.decodeResource(getResources(),
	  			R.drawable.top_bg);
	  	BitmapDrawable  top2BitmapDrawable = new BitmapDrawable(top2Bitmap);
	  	// Repeating in both directions tiles top_bg across the top bar instead of stretching it.
	  	top2BitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, 
	  			Shader.TileMode.REPEAT);
	  	top2BitmapDrawable.setDither(true);
	  	topRelativeLayout.setBackgroundDrawable(top2BitmapDrawable);
		}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("tag", "onKeyDown 1");
		// The back key is always consumed here and opens the exit confirmation; timeTag is reset
		// only if a dialog was created before.
		if(keyCode ==KeyEvent.KEYCODE_BACK) {
			if(dialog != null) {
			timeTag = 0;
			}
			showSureDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ptz_vert_muscreen://同时播放多个视频
			System.out.println(CameraListAdapter.statuslist.size()+"!!!!!!!!!!!!!!!!!!");
			System.out.println(CameraListAdapter.statuslist);
	    	ArrayList<String> didList=new ArrayList<String>();
	    	ArrayList<String> nameList=new ArrayList<String>();
	    	ArrayList<Integer> positonList=new ArrayList<Integer>();
	    	ArrayList<Integer> stypeList=new ArrayList<Integer>();
	    	didList.clear();
	    	nameList.clear();
	    	positonList.clear();
	    	// For each adapter row, every statuslist entry with the same cameraid is collected,
	    	// and the stored position is the index n in statuslist. Example: rows [A, B, C] with
	    	// statuslist [C, A] give didList [A, C] and positions [1, 0]. An empty result shows an
	    	// alert instead.
	    	for (int k = 0; k < listAdapter.listItems.size(); k++) {
				for (int n = 0; n < CameraListAdapter.statuslist.size(); n++) {
					if (listAdapter.listItems.get(k)
							.get("cameraid").equals(CameraListAdapter.statuslist.get(n).get("cameraid"))) {

							didList.add(""+CameraListAdapter.statuslist.get(n).get("cameraid"));
								nameList.add(""+CameraListAdapter.statuslist.get(n).get("camera_name"));
								stypeList.add((Integer) CameraListAdapter.statuslist.get(n).get("camera_type"));
								positonList.add(n);
							
						
					}
				}
				}
			System.out.println(didList);
	    	if(didList.size()!=0){
	    	Intent intent=new Intent(this,PlayActivity_four.class);
	    	intent.putStringArrayListExtra("didlist", didList);
	    	intent.putStringArrayListExtra("namelist", nameList);
	    	intent.putIntegerArrayListExtra("positionlist", positonList);
	    	intent.putIntegerArrayListExtra("stypelist", stypeList);
	    	startActivity(intent);}else{
	    		new AlertDialog.Builder(IpcamClientActivity.this).setMessage(R.string.alert_no)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).create().show();
	    	}
			break;
		case R.id.imgAddDevice://增加摄像头
			Log.d(TAG, "imgAddCamera 1");
			showAddActivity();
			break;
		case R.id.imgSearchDevice:
			// 搜索摄像头
			showSearchActivity();
			break;
		// Clicks on the settings dialog's root area close the dialog if it is showing.
		case R.id.root:
			if(settingDialog.isShowing()){
				settingDialog.dismiss();
			}
			break;
			default:
				break;
		}
	}
	private MyBroadCast myreceiver;
	private PresentAdapter presentadapter ;
	private View addview;
	private ListView addVidiconListView;

	/**
	 * A "back" broadcast sends the task to the background without finishing the activity.
	 */
	private class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// 把应用放到后台
			moveTaskToBack(true);
		}
	}

}
