/*
 * Shows a fullscreen animated splash and starts BridgeService. It then either initialises the
 * native P2P layer at once or first fetches an XML version descriptor on a worker thread. If the
 * descriptor's "ver" is newer than the installed versionName, a dialog offers to download the
 * package. The download thread reports progress to downhandler with message codes and checks the
 * file's package name and signature before opening the system installer. Every other path ends in
 * startin(), whose thread initialises the native layer and posts to mHandler, which opens
 * IpcamClientActivity and finishes this activity. The static skipUpdateCheck flag, set from the
 * dialog's checkbox, lasts for the life of the process and makes later launches skip the check.
 */
package object.vscam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 启动界面 同时检查升级
 */
public class StartActivity extends Activity {
	private static final String LOG_TAG = "StartActivity";

	/**
	 * Checkbox inside the update dialog; both dialog buttons read it to set skipUpdateCheck before
	 * acting.
	 */
	private CheckBox cb;
	/**
	 * Created only when the user accepts the update and storage is mounted; downLoad shows it
	 * before its thread starts, so downhandler and down() find it set.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Reacts to any message, whatever its what value, so the single empty message from startin()
	 * is enough to leave the splash; it is built with the activity on the main thread, so the
	 * Intent and finish() run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(StartActivity.this,
                    IpcamClientActivity.class);
			StartActivity.this.startActivity(intent);
			StartActivity.this.finish();
		}
	};
	/**
	 * Content length reported by the HTTP entity, negative when the server sends none; message 0
	 * uses it as the dialog maximum.
	 */
	private int fileLength;
	/**
	 * Holds a percentage, not a byte count: 512 bytes of 2048 gives 25.
	 */
	private int downlaodLength = 0;
	/**
	 * Both filled from the fetched descriptor; downloadurl is read later by the dialog's accept
	 * button.
	 */
	private String ver = null;
	private String downloadurl = null;
	/**
	 * Static, so a choice made in one instance applies to every later onCreate in the same
	 * process.
	 */
	private static boolean skipUpdateCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置为全屏模式
		
		// Must come before setContentView, otherwise Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);		
		
		FrameLayout startRoot = (FrameLayout) findViewById(R.id.start_root);
		Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.splash_anim);
		startRoot.startAnimation(animation);
		Intent intent = new Intent();		
		intent.setClass(this, BridgeService.class);
		startService(intent);
		
		// A previous checkbox choice skips the network round trip and goes straight to native
		// initialisation.
		if (skipUpdateCheck) {
			startin();
		} else {
			// The check opens an HTTP connection, which Android forbids on the main thread.
			UpdateCheck r = new UpdateCheck();
			new Thread(r).start();
		}
			
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True whenever any active network is reported, whether or not it is connected yet.
		return activeNetworkInfo != null;
	}

	private void startin() {
		// The native calls may block, so they run on their own thread; the timestamps bracket
		// PPPPNetworkDetect. The message is posted only after both calls return, and an exception
		// ends the thread without posting it.
		new Thread(new Runnable() {
			public void run() {
				try {					
					// 调用jni p2p 初始化
					NativeCaller
							.PPPPInitial("EFGBFFBJKDJBGNJBEBGMFOEIHPNFHGNOGHFBBOCPAJJOLDLNDBAHCOOPGJLMJGLKAOMPLMDIOLMFAFCJJPNEIGAM");
					long lStartTime = new Date().getTime();
					Log.d(LOG_TAG, "lStartTime: " + lStartTime);
					// 网络检测
					NativeCaller.PPPPNetworkDetect();
					long lEndTime = new Date().getTime();
					Log.d(LOG_TAG, "lEndTime: " + lEndTime);
					Message msg = new Message();
					mHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	// 判断存储卡是否正常插入，并可以使用
	private boolean isSDCardValid() {
		// A card mounted read-only reports a different state and counts as unusable.
		return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	}

	/**
	 * Same flow as UpdateCheck.run but against another descriptor with root VSTARCAM and a 6 s
	 * connect timeout; it builds the dialog on the calling thread, so that thread must be able to
	 * show UI.
	 */
	private void getUpdate() {
		try {
			URL url = new URL(
							"http://update-a.example/Updates/2000/ver.xml");
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setRequestMethod("GET");// 必须大写
			http.setConnectTimeout(6000);
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = http.getInputStream();
				// 获取xml文件信息
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Leaves entity references as nodes instead of replacing them with their text.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				Element root = (Element) doc
						.getElementsByTagName("VSTARCAM").item(0);
				ver = root.getElementsByTagName("ver").item(0).getFirstChild()
						.getNodeValue();
				downloadurl = root.getElementsByTagName("downloadurl").item(0)
						.getFirstChild().getNodeValue();

				// A server version equal to or older than the installed one needs no prompt.
				if (compareVersion(ver, getVersionName()) <= 0) {
					// 不用升级直接转到下一页面
					startin();

				} else {
					// 提示是否下载升级
					LayoutInflater inflater = LayoutInflater.from(this);
					final View view = inflater.inflate(R.layout.startupdate, null);
					cb = (CheckBox) view.findViewById(R.id.isupdate);
					cb.setText(getResources().getText(R.string.viewupdates));
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(getResources().getText(R.string.update_result));
					adb.setView(view); // 装载自定义view对象
					adb.setPositiveButton(getResources().getText(
                            R.string.str_update),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
                                                    int which) {
									if (cb.isChecked()) {
										skipUpdateCheck = true;
									} else {
										skipUpdateCheck = false;
									}

									// Without mounted storage the update is dropped and the app
									// carries on.
									if (isSDCardValid()) {
										progressDialog = new ProgressDialog(
												StartActivity.this);
										progressDialog.setTitle(getResources().getText(
                                                        R.string.downloading));
										progressDialog.setMessage(getResources()
												.getText(R.string.downwait));
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downLoad(downloadurl);
									} else {
										startin();
									}
								}
							});
					adb.setNegativeButton(getResources().getText(
                            R.string.str_noupdate),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
                                                    int which) {
									if (cb.isChecked()) {
										skipUpdateCheck = true;
									} else {
										skipUpdateCheck = false;
									}
									startin();

								}
							});
					adb.create().show(); // 对话框显示
				}
			} else {
				startin();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			startin();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			
			startin();
		} catch (SAXException e) {
			e.printStackTrace();
			
			startin();
		} catch (IOException e) {
			
			startin();
		}
	}

	/**
	 * Streams the URL to /sdcard/update.apk on a new thread. It sends 0 before the loop, 1 after
	 * every chunk and 3 on any failure; a verified file goes through down() instead of a message.
	 */
	private void downLoad(final String url) {
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// An unknown length (-1) still downloads as long as a stream exists.
					if (fileLength > 0 || is != null) {
						File file = new File("/sdcard/update.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;

						downlaodLength = 0;
						send(0);
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The long multiply keeps large files from overflowing int: 30,000,000
							// of 40,000,000 bytes gives 3,000,000,000, past int range, yet yields
							// 75 here; an unknown length shows 0.
							downlaodLength = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;

							send(1);
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
						// Only a file with this app's package name and signing certificates is
						// installed; anything else is reported as failure, which also continues
						// into the app.
						if (isOwnUpdate(StartActivity.this, file)) {
							down();
						} else {
							send(3);
						}
					} else {
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}
		}.start();
	}

	private void down() {
		// Posting to downhandler moves the dialog, toast and installer launch from the download
		// thread to the main thread.
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(StartActivity.this,
						getResources().getText(R.string.downloadinstall),
                        Toast.LENGTH_LONG).show();
				update();
			}
		});
	}

	/**
	 * Opens the system installer on the downloaded file; this success path never calls startin().
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File("/sdcard/update.apk");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		this.startActivity(intent);
	}

	// 下载中,ui动态更新handler
	Handler downhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag read here belongs to the thread running the handler, the main thread, not
			// the download thread.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressDialog.setMax(fileLength);
					break;
				case 1:
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downlaodLength + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();// 结束掉进度条对话框
          			Log.d(LOG_TAG, "下载完成");
					break;
				case 3:
					Log.d(LOG_TAG, "下载失败");
					progressDialog.dismiss();
					Toast.makeText(StartActivity.this, R.string.updatefailed, Toast.LENGTH_LONG).show();
					startin();
					break;
				default:
					// Do nothing.
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only what is set; downhandler reads progress from the shared fields instead of the message.
	 */
	private void send(int i) {
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);
	}

	// 获取版本
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Stays null when the package lookup fails.
		String version = null;
		try {
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// 按点分隔的各段数字比较版本号，大于 0 表示 a 较新
	static int compareVersion(String a, String b) {
		// Compares dot-separated numeric segments and returns only the sign; missing segments
		// count as 0. So "1.2" equals "1.2.0", and "2.10" beats "2.9" because 10 − 9 > 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			long d = versionPart(x, i) - versionPart(y, i);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		// Every non-digit is removed before parsing, so "3rc1" reads as 31 and "beta" as 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	// 只安装本程序的、与本程序同一签名的安装包
	static boolean isOwnUpdate(Context context, File file) {
		PackageManager packageManager = context.getPackageManager();
		// Parsing fails and gives null for a file that is not a readable package, which yields
		// false.
		PackageInfo apk = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		try {
			// Arrays.equals needs the same certificates in the same order and count as the
			// installed app.
			return apk != null && context.getPackageName().equals(apk.packageName) && Arrays.equals(apk.signatures,
					packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 返回键结束界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash; the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * These lifecycle overrides only log under the tag "tag".
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        
        Log.d("tag", "StartActivity onRestart()");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("tag", "StartActivity onStart()");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "StartActivity onResume()");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("tag", "StartActivity onStop()");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("tag", "StartActivity onDestroy()");
    }
    
    /**
     * Runs on the worker thread from onCreate with a 3 s connect timeout and a PnPCam root
     * element. Calling startin() here is fine, since it starts its own thread and reaches the UI
     * only through mHandler.
     */
    class UpdateCheck implements Runnable{

		public void run() {
			try {
				System.out.println(Thread.currentThread().getName()+"!!!!!!!!!!!!!!!!");
				URL url = new URL(
								"http://update-b.example/Updates/2000/OEM.xml");
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				http.setRequestMethod("GET");// 必须大写
				http.setConnectTimeout(3000);
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = http.getInputStream();
					// 获取xml文件信息
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					// The whole document is parsed into memory, so the connection can be closed
					// before its fields are read.
					http.disconnect();
					Element root = (Element) doc
							.getElementsByTagName("PnPCam").item(0);
					ver = root.getElementsByTagName("ver").item(0).getFirstChild()
							.getNodeValue();
					downloadurl = root.getElementsByTagName("downloadurl").item(0)
							.getFirstChild().getNodeValue();

					if (compareVersion(ver, getVersionName()) <= 0) {
						// 不用升级直接转到下一页面
						startin();

					} else {
						// 提示是否下载升级，对话框须在主线程中创建
						runOnUiThread(new Runnable() {
							public void run() {
						LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
						final View view = inflater.inflate(R.layout.startupdate, null);
						cb = (CheckBox) view.findViewById(R.id.isupdate);
						cb.setText(getResources().getText(R.string.viewupdates));
						AlertDialog.Builder adb = new AlertDialog.Builder(StartActivity.this);
						adb.setTitle(getResources().getText(R.string.update_result));
						adb.setView(view); // 装载自定义view对象
						adb.setPositiveButton(getResources().getText(
                                R.string.str_update),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int which) {
										if (cb.isChecked()) {
											skipUpdateCheck = true;
										} else {
											skipUpdateCheck = false;
										}

										// Storage must be mounted because the file is written
										// under /sdcard.
										if (isSDCardValid()) {
											progressDialog = new ProgressDialog(
													StartActivity.this);
											progressDialog.setTitle(getResources().getText(
                                                            R.string.downloading));
											progressDialog.setMessage(getResources()
													.getText(R.string.downwait));
											progressDialog
													.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											downLoad(downloadurl);
										} else {
											startin();
										}
									}
								});
						adb.setNegativeButton(getResources().getText(
                                R.string.str_noupdate),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
                                                        int which) {
										if (cb.isChecked()) {
											skipUpdateCheck = true;
										} else {
											skipUpdateCheck = false;
										}
										startin();

									}
								});
						adb.create().show(); // 对话框显示
							}
						});
					}
				} else {
					// Any non-200 response skips the update and continues into the app.
					startin();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
				startin();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				
				startin();
			} catch (SAXException e) {
				e.printStackTrace();
				
				startin();
			} catch (IOException e) {
				
				startin();
			}
		}
	}
}
