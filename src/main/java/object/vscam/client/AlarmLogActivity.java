/*
 * Reads every alarm stored for the DID in the intent and lists each as its time text, two spaces,
 * then the alarm_kind string with the type number filled in. The cursor is closed before the
 * database, and both are closed before the list is shown.
 */
package object.vscam.client;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import object.p2pipcam.utils.DatabaseUtil;

/**
 * 该摄像机的报警记录，最新的在前
 */
public class AlarmLogActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("camera_name"));
		ArrayList<String> alarms = new ArrayList<String>();
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAlarms(getIntent().getStringExtra("cameraid"));
		while (cursor.moveToNext()) {
			alarms.add(cursor.getString(0) + "  " + getString(R.string.alarm_kind, cursor.getInt(1)));
		}
		cursor.close();
		dbUtil.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alarms));
	}
}
