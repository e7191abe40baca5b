/*
 * Downloads an app package in the background and shows its progress in a custom status-bar
 * notification. execute stores the URL and display name, builds notification 0 through noti(), and
 * starts a down thread. The thread reads the total size from a version.xml beside the package,
 * then streams the package into /mnt/sdcard/Down/. It posts messages 0 (start), 1 (progress) and 2
 * (done) to handler, which edits the same notification. When progress reaches 100, handler starts
 * the package installer. len, downLoadFileSize and fileSize are shared between the download thread
 * and handler.
 */
package com.GalneRix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.quickapp.bbaaacddaf.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownApp extends Plugin {

	private static final String ACTION = "downApp";
	/**
	 * loadUrl, name and in_name are set by execute and read later by the thread and handler.
	 */
	String loadUrl = "";
	String name = "";
	String in_name = "";
	private PendingIntent pIntent; // 消息通知
	private Notification notif;
	private NotificationManager manager;
	/**
	 * Percent downloaded (0–100), written by the thread; handler reads it when a message is
	 * processed.
	 */
	private int len;
	private int downLoadFileSize;
	/**
	 * Set only from the sizeLong tag of version.xml, and must be non-zero before the progress
	 * division runs.
	 */
	private int fileSize;
	private TextView textView;

	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		PluginResult result = null;
		if (action.equals(ACTION)) {
			CleanCache.cleanApplicationData(cordova.getActivity(),
					"/mnt/sdcard/bbaaacddaf");
			try {
				loadUrl = args.getString(0);
				name = args.getString(1);

				in_name = loadUrl.substring(
						loadUrl.lastIndexOf("/") + 1, loadUrl.length());

				// 初始化进度条
				noti();

				// 创建和启动下载线程
				down downloadThread = new down();
				// execute returns OK as soon as the thread starts, so the callback reports only
				// that the download began.
				downloadThread.start();
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e1) {
				e1.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR);
			}
		}
		// Actions other than downApp return null.
		return result;
	}

	// 显示下载通知栏进度
	public void noti() {
		manager = (NotificationManager) cordova.getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.ic_launcher;
		notif.tickerText = "正在下载更新...";
		notif.contentView = new RemoteViews(cordova.getActivity()
				.getPackageName(), R.layout.content_view);
		notif.contentView.setTextViewText(R.id.content_view_name, "名称："+ name);
		// This assignment resets flags, so it has to come before the |= lines below.
		notif.flags = Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent();
		// An empty intent is the tap action until the download reaches 100%.
		pIntent = PendingIntent.getActivity(cordova.getActivity(),0, intent, 0);
		notif.contentIntent = pIntent;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notif.flags |= Notification.FLAG_INSISTENT;
		// Id 0 is reused by every later notify call, so updates replace this notification.
		manager.notify(0, notif);
	}

	public class down extends Thread {
		@SuppressLint("SdCardPath")
		public void run() {
			super.run();
			try {
				URL url = new URL(loadUrl);
				String versionUrl = loadUrl.substring(0,loadUrl.lastIndexOf("/"))+ "/version.xml";


				// 获取存储卡的目录
				File downDir = new File("/mnt/sdcard/Down/");
				if (!downDir.exists()) {
					downDir.mkdirs();
				}

				// 新建文件
				File file = new File("/mnt/sdcard/Down/" + in_name);
				// 打开连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置请求方法
				conn.setRequestMethod("GET");
				// 建立连接
				conn.connect();
				InputStream inputStream = conn.getInputStream();

				// 100 KB read buffer.
				byte[] buf = new byte[1024 * 100];
				int count = 0;
				FileOutputStream fos = new FileOutputStream(file);

				//当前长度
				downLoadFileSize = 0;
				len = 0;
				// 发送Message
				sendMsg(0);
				String xmlString =FileUtils.getHttpGet(versionUrl);
				XmlPullParser pullParser = Xml.newPullParser();
				ByteArrayInputStream tInputStringStream =null;
				try {
					// If encoding fails, the stream stays null and parsing fails in the catch
					// below.
					tInputStringStream = new ByteArrayInputStream(xmlString.getBytes("gbk"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					pullParser.setInput(tInputStringStream, "utf-8"); // 为Pull解释器设置要解析的XML数据
					int event = pullParser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:

							if (pullParser.getName()
									.equalsIgnoreCase("sizeLong")) {
								// Only the text of a sizeLong start tag is used; every other tag
								// is skipped.
								fileSize = Integer.parseInt(pullParser
										.nextText());
							}
							break;

						case XmlPullParser.END_TAG:
							break;

						}
						event = pullParser.next();
					}
					
					tInputStringStream.close();

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 循环下载文件
				while (true) {
					count = inputStream.read(buf);

					if (count == -1) {
						break;
					}
					fos.write(buf, 0, count);
					downLoadFileSize += count;
					// 100L makes the product a long: 30,000,000 bytes × 100 would overflow an int.
					// Example: 512000 of 1024000 bytes gives 50.
					len = (int) (downLoadFileSize * 100L / fileSize);
					// 每下载完成5%就通知任务栏进行修改
					if (len % 5 == 0) {
						sendMsg(1);
					}
				}
				

				// 下载完成
				sendMsg(2);
				conn.disconnect();
				fos.close();
				inputStream.close();
				

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the plugin, so the
	 * notification and Toast calls run there and not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 当前线程没有被中断
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// 开始下载，随后同样刷新进度
				case 0:
					Toast.makeText(cordova.getActivity(), "开始下载！",
							Toast.LENGTH_SHORT).show();
					notif.contentView
							.setTextViewText(R.id.content_view_text1, "0%");
				// 下载中
				case 1:
					notif.contentView.setTextViewText(R.id.content_view_text1,
							len + "%");
					notif.contentView.setProgressBar(R.id.content_view_progress,
							100, len, false);
					manager.notify(0, notif);

					// arg1 is len at the moment sendMsg ran. At 100, the installer intent for the
					// saved file becomes the notification's tap action and is also started right
					// away. Message 0 falls into this case with arg1 0, so it never reaches this
					// block.
					if (msg.arg1 == 100) {
						final File apkfile = new File("/mnt/sdcard/Down/",in_name);
						// Replacing the flags drops NO_CLEAR and INSISTENT, so the finished
						// notification can be dismissed.
						notif.flags = Notification.FLAG_AUTO_CANCEL;
						Intent it = new Intent();
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
						pIntent = PendingIntent.getActivity(cordova.getActivity(), 0, it, 0);
						notif.contentIntent = pIntent;
						cordova.getActivity().startActivity(it);

					}

					 break;
				// 下载完成
				case 2:
					// Hides the progress bar and changes the text, keeping notification id 0.
					notif.contentView.setViewVisibility(R.id.content_view_progress,View.INVISIBLE);// 隐藏进度条
					notif.tickerText = "下载完成！";
					notif.contentView.setTextViewText(R.id.content_view_success,"下载完成，点击安装！");
					manager.notify(0, notif);
					collapseStatusBar(cordova.getActivity());
					Toast.makeText(cordova.getActivity(), "下载完成",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	/**
	 * len is copied into arg1 because the thread keeps changing len before handler runs.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = len;
		handler.sendMessage(msg);
	}

	/***
     * 收起通知栏
     * @param context
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            // On API 16 and below the hidden method is named collapse, and collapsePanels after
            // that. It is found by reflection, and any failure is only printed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
