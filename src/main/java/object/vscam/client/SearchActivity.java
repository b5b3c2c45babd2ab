/*
 * Starts a camera search and lists each found camera by name and DID. A tap opens the add form
 * prefilled with that camera's DID and name. found backs the SimpleAdapter directly, so it is
 * changed only inside posted runnables on the main thread, each followed by notifyDataSetChanged.
 */
package object.vscam.client;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * 搜索摄像机，点击一项以其 DID 和名称打开添加界面
 */
public class SearchActivity extends ListActivity implements BridgeService.SearchInterface {
	private ArrayList<Map<String, String>> found = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SimpleAdapter(this, found, android.R.layout.simple_list_item_2,
				new String[] { "camera_name", "cameraid" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		BridgeService.setSearchInterface(this);
		NativeCaller.StartSearch();
	}

	public void callBackSearchResult(final String did, final String name) {
		handler.post(new Runnable() {
			public void run() {
				// A DID already listed is skipped, so repeated answers from one camera give one
				// row.
				for (Map<String, String> map : found) {
					if (map.get("cameraid").equals(did)) {
						return;
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("cameraid", did);
				map.put("camera_name", name);
				found.add(map);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// No user or password is passed, so those fields start empty.
		Intent intent = new Intent(this, AddCameraActivity.class);
		intent.putExtra("cameraid", found.get(position).get("cameraid"));
		intent.putExtra("camera_name", found.get(position).get("camera_name"));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops the search and frees the listener slot so later results are dropped.
		NativeCaller.StopSearch();
		BridgeService.setSearchInterface(null);
		super.onDestroy();
	}
}
