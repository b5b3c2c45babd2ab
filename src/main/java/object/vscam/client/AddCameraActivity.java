/*
 * Shows a form for name, DID, user and password, prefilled from the starting intent's extras. On
 * done it broadcasts the values and closes. SettingActivity shares the form and changes only what
 * putOption adds.
 */
package object.vscam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 添加摄像机，结果以广播交给主界面的 CameraInfoReceiver
 */
public class AddCameraActivity extends Activity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText didEdit;
	private EditText userEdit;
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		didEdit = (EditText) findViewById(R.id.edit_did);
		userEdit = (EditText) findViewById(R.id.edit_user);
		pwdEdit = (EditText) findViewById(R.id.edit_pwd);
		Intent intent = getIntent();
		// Missing extras leave the fields empty, as when the form is opened from a search that
		// passes no user or password.
		nameEdit.setText(intent.getStringExtra("camera_name"));
		didEdit.setText(intent.getStringExtra("cameraid"));
		userEdit.setText(intent.getStringExtra("camera_user"));
		pwdEdit.setText(intent.getStringExtra("camera_pwd"));
		findViewById(R.id.done).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the DID is trimmed and required. An empty DID shows a toast and keeps the form
		// open, while name, user and password go out as typed, blank or not.
		String did = didEdit.getText().toString().trim();
		if (did.length() == 0) {
			Toast.makeText(this, R.string.input_camera_id, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
		putOption(intent);
		intent.putExtra("camera_name", nameEdit.getText().toString());
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_user", userEdit.getText().toString());
		intent.putExtra("camera_pwd", pwdEdit.getText().toString());
		sendBroadcast(intent);
		finish();
	}

	// 1 添加
	protected void putOption(Intent intent) {
		intent.putExtra("camera_option", 1);
	}
}
