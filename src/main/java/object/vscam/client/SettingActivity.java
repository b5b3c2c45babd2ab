/*
 * Reuses the add form but marks the broadcast as an edit and adds the DID it was opened with.
 */
package object.vscam.client;

import android.content.Intent;

/**
 * 修改已有摄像机
 */
public class SettingActivity extends AddCameraActivity {
	// 2 修改
	@Override
	protected void putOption(Intent intent) {
		intent.putExtra("camera_option", 2);
		intent.putExtra("camera_old_id", getIntent().getStringExtra("cameraid"));
	}
}
