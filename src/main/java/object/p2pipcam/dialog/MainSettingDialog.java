/*
 * Builds a full-window translucent dialog listing the online or offline setting entries, chosen by
 * whether status equals 2. It reports a tapped row together with the number of rows shown, which
 * lets the listener tell which array the position belongs to.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import object.vscam.client.R;

/**
 * 摄像机设置菜单：在线时 6 项（含远程录像），否则 5 项
 */
public class MainSettingDialog extends Dialog implements AdapterView.OnItemClickListener {
	public View mRoot;
	private OnListener listener;
	private int count;

	public interface OnListener {
		void onItemClick(int itemposition, int count);
	}

	public MainSettingDialog(Context context, int width, int height, int status) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.main_setting_dialog);
		getWindow().setLayout(width, height);
		mRoot = findViewById(R.id.root);
		String[] items = context.getResources().getStringArray(
				status == 2 ? R.array.setting_online : R.array.setting_offline);
		count = items.length;
		ListView listView = (ListView) findViewById(R.id.setting_list);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(this);
	}

	public void setOnClickListener(OnListener listener) {
		this.listener = listener;
	}

	/**
	 * Dismisses before calling back. setOnClickListener must have been called first, because the
	 * listener is used without a null check.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		listener.onItemClick(position, count);
	}
}
