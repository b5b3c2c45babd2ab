/*
 * Lists the files in a folder on external storage whose names begin with the camera's DID, sorted
 * by path. A tapped file opens in whatever app handles its MIME type. folder and type are hooks
 * for the video screen.
 */
package object.vscam.client;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 手机上该摄像机的图片（文件名以 DID 开头）
 */
public class LocalPictureActivity extends ListActivity {
	/**
	 * Kept in step with the names shown, so one list position indexes both.
	 */
	private ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("camera_name"));
		String did = getIntent().getStringExtra("cameraid");
		File[] all = new File(Environment.getExternalStorageDirectory(), folder()).listFiles();
		ArrayList<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable, which leaves the list
		// empty.
		if (all != null) {
			Arrays.sort(all);
			for (File file : all) {
				if (file.getName().startsWith(did)) {
					files.add(file);
					names.add(file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(files.get(position)), type());
		startActivity(intent);
	}

	protected String folder() {
		return "ipcam/pic";
	}

	protected String type() {
		return "image/*";
	}
}
