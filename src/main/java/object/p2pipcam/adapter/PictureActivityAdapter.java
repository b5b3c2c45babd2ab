/*
 * Shows CameraParamsBean entries as camera rows without the settings button, using
 * CameraListAdapter's row layout and status text. It reads from the list it is given, so
 * changeCameraStatus writes into that same list.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;
import object.vscam.client.R;

public class PictureActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CameraParamsBean> list;
	// 1 手机端, 2 远程端
	private int mode = 1;

	public PictureActivityAdapter(Context context, ArrayList<CameraParamsBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.camera_list_item, null);
			// Hiding the button and setting the background only when a row is first inflated is
			// enough, because recycled rows already carry both.
			view.findViewById(R.id.camera_setting).setVisibility(View.GONE);
			view.findViewById(R.id.camera_img).setBackgroundResource(R.drawable.vidicon);
		}
		CameraParamsBean bean = list.get(position);
		((TextView) view.findViewById(R.id.camera_name)).setText(bean.getName());
		((TextView) view.findViewById(R.id.camera_did)).setText(bean.getDid());
		CameraListAdapter.setStatusText(view, bean.getStatus());
		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Sets the status on every bean with that DID. Nothing here refreshes the list, so rows
	 * already drawn keep the old text until the list redraws.
	 */
	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean bean : list) {
			if (bean.getDid().equals(did)) {
				bean.setStatus(status);
			}
		}
	}
}
