/*
 * Keeps the camera list as one string-keyed map per camera and draws each map as a row with name,
 * DID, status text and a settings button. Every update finds its row by the cameraid value through
 * find, and AddCamera refuses a DID that is already present. The static statuslist holds the maps
 * whose status is 2. It is shared by all instances and emptied by each constructor. bean copies
 * the fields into CameraParamsBean objects for the screens that take them.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.vscam.client.IpcamClientActivity;
import object.vscam.client.R;

public class CameraListAdapter extends BaseAdapter {
	/**
	 * Keys used are cameraid, camera_name, camera_user, camera_pwd, pppp_status, camera_type and,
	 * once it is set, camera_image; a row's position is its index in this list.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	// 在线的摄像机
	public static ArrayList<Map<String, Object>> statuslist = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private IpcamClientActivity activity;

	public CameraListAdapter(Context context, IpcamClientActivity activity) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		statuslist.clear();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.camera_list_item, null);
		}
		Map<String, Object> item = listItems.get(position);
		Drawable image = (Drawable) item.get("camera_image");
		ImageView imageView = (ImageView) view.findViewById(R.id.camera_img);
		if (image != null) {
			imageView.setImageDrawable(image);
		} else {
			imageView.setImageResource(R.drawable.vidicon);
		}
		((TextView) view.findViewById(R.id.camera_name)).setText((String) item.get("camera_name"));
		((TextView) view.findViewById(R.id.camera_did)).setText((String) item.get("cameraid"));
		setStatusText(view, (Integer) item.get("pppp_status"));
		// The listener is set on every call so that a recycled row reports its current position,
		// not the one it was built for.
		view.findViewById(R.id.camera_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showSettingPopWindow(position);
			}
		});
		return view;
	}

	// 状态 0..8 的文字，其余不显示
	static void setStatusText(View row, int status) {
		// Indexes the camera_status array, so the -1 that AddCamera stores shows as empty text
		// until UpdataCameraStatus sets a real value.
		String[] texts = row.getResources().getStringArray(R.array.camera_status);
		((TextView) row.findViewById(R.id.camera_status)).setText(status >= 0 && status < texts.length ? texts[status] : "");
	}

	/**
	 * Adds a map with status -1 and type 0, then lets UpdateCamera fill in the rest; that lookup
	 * always succeeds, so a new DID returns true.
	 */
	public boolean AddCamera(String name, String did, String user, String pwd) {
		if (find(did) != null) {
			return false;
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("cameraid", did);
		item.put("pppp_status", -1);
		item.put("camera_type", 0);
		listItems.add(item);
		return UpdateCamera(did, name, did, user, pwd);
	}

	/**
	 * The row is found by its old DID, so this call can also change the DID; it returns false when
	 * no row has oldDid.
	 */
	public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		Map<String, Object> item = find(oldDid);
		if (item == null) {
			return false;
		}
		item.put("camera_name", name);
		item.put("cameraid", did);
		item.put("camera_user", user);
		item.put("camera_pwd", pwd);
		return true;
	}

	public boolean delCamera(String did) {
		// An unknown DID gives null, which neither list holds, so nothing changes and the result
		// is false.
		Map<String, Object> item = find(did);
		statuslist.remove(item);
		return listItems.remove(item);
	}

	public boolean UpdataCameraStatus(String did, int status) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		item.put("pppp_status", status);
		// Removing first keeps each map in statuslist at most once; a camera reported as 2 again
		// moves to the end.
		statuslist.remove(item);
		if (status == 2) {
			statuslist.add(item);
		}
		return true;
	}

	public boolean UpdataCameraType(String did, int type) {
		return put(did, "camera_type", type);
	}

	public boolean UpdateCameraImage(String did, Drawable drawable) {
		return put(did, "camera_image", drawable);
	}

	public Map<String, Object> getItemContent(int position) {
		return listItems.get(position);
	}

	public CameraParamsBean getCameraParams(String did) {
		return bean(find(did));
	}

	public ArrayList<CameraParamsBean> getListItems() {
		ArrayList<CameraParamsBean> beans = new ArrayList<CameraParamsBean>();
		for (Map<String, Object> item : listItems) {
			beans.add(bean(item));
		}
		return beans;
	}

	private CameraParamsBean bean(Map<String, Object> item) {
		return new CameraParamsBean((String) item.get("cameraid"), (String) item.get("camera_name"),
				(String) item.get("camera_user"), (String) item.get("camera_pwd"), (Integer) item.get("pppp_status"));
	}

	private boolean put(String did, String key, Object value) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		item.put(key, value);
		return true;
	}

	private Map<String, Object> find(String did) {
		for (Map<String, Object> item : listItems) {
			if (item.get("cameraid").equals(did)) {
				return item;
			}
		}
		return null;
	}
}
