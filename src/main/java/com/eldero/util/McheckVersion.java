/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkVersion requests version data for the first stored site and reads version, msg and downurl
 * from the JSON reply. If the version differs from Constants.VSRSION, it shows the update dialog;
 * confirming starts downNewVersion. That method downloads the package in an AsyncTask and shows
 * progress in a notification, which a timer refreshes. When a download whose package name matches
 * this app finishes, showInstallDialog offers to install it. checkVersion must run first, because
 * downurl, msg and from are fields it fills for the download.
 */
package com.eldero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.isms.activity.IsmsApplication;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.SiteService;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class McheckVersion {
	private String downurl;
	private NotificationManager notificationManager;
	private Activity mActivity;
	private ProgressDialog progressDialog;
	private String from;
	private String version;
	private String msg;
	/**
	 * One ID is used for posting, updating and cancelling the download notification, so only one
	 * such notification exists at a time.
	 */
	private final int NOTIFICATION_ID=1;
	/**
	 * Bytes written so far; the download loop adds to it and the timer task reads it to publish
	 * progress.
	 */
	private int curSize;

	public McheckVersion(Activity activity) {
		this.mActivity = activity;
	}
	public void checkVersion(final String from, final ProgressDialog progressDialog) {
		this.from = from;
		SiteService siteService = new SiteService(mActivity);
		ArrayList<SiteEntity> siteList = siteService.getSiteInfo();
	    // Only the first site from getSiteInfo is used, so an empty list throws here before any
	    // request is sent.
	    String requestUrl= GetRequestUrl.getInstance().getVersionUrl(siteList.get(0));
	    System.out.println("请求版本更新url=============>"+requestUrl);
		NetRequestOnThread.getRequestOnThread(requestUrl, Constants.TYPE_CHECKVERSION, new NetRequestListener() {
			@Override
			public void onSuccess(Bundle values, int requestCode) {
				//获取数据  
				String jsonDate = values.getString(Constant.JSON_BACK);
				// The null check comes first so contains is never called on null; an empty or
				// error reply is reported to the user as "already up to date", not as a failure.
				if(jsonDate ==null|| jsonDate.contains("errorCode") || "".equals(jsonDate)){
					if (progressDialog!=null) progressDialog.dismiss();
					// Only responses tagged with the TYPE_CHECKVERSION code given to the request
					// above are handled; other codes only dismiss the dialog.
					if (requestCode == Constants.TYPE_CHECKVERSION) {
						new AlertDialog.Builder(mActivity).setMessage("已是最新版本，无需更新").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setTitle("版本更新提示").show();
					}
				}else if(requestCode == Constants.TYPE_CHECKVERSION){
					if(progressDialog!=null) progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(jsonDate);
						if(!jsonObject.isNull("version")) {
							version=jsonObject.getString("version");
							// Any string difference counts as an update, so a server version lower
							// than the local one is also offered.
							if (!version.equals(Constants.VSRSION)) {
								// msg and downurl keep their earlier values when the reply omits
								// them, because they are fields.
								if(!jsonObject.isNull("msg")){
									msg=jsonObject.getString("msg");
								}
								if(!jsonObject.isNull("downurl")) {
									downurl=jsonObject.getString("downurl");
								}
								WebView wb = new WebView(mActivity);
								wb.loadDataWithBaseURL("",msg, "text/html", "UTF-8", "");
								new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
											downNewVersion();
											// The blocking "downloading" dialog is shown only when
											// the check was started from the about screen;
											// onPostExecute dismisses it under the same condition.
											if ("about".equals(from)) {
												progress();
											}
									}
								}).setNegativeButton("取消", null).setTitle("版本更新提示").show();
							}else {
								new AlertDialog.Builder(mActivity).setMessage("已是最新版本，无需更新").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setTitle("版本更新提示").show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			@Override
			public void onFail(Bundle values, int requestCode) {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Constant.BAD_NetWork is used both as the bundle key and as the expected value
				// for a network failure.
				String error_msg = values.getString(Constant.BAD_NetWork);
				if (Constant.BAD_NetWork.equals(error_msg)) {
					Toast.makeText(mActivity, mActivity.getString(R.string.bad_net_warning),
							Toast.LENGTH_LONG).show();
				} else if("".equals(values.getString(Constant.SERVER_ERROR))) {
					Toast.makeText(mActivity, mActivity.getString(R.string.no_data),
							Toast.LENGTH_LONG).show();
				} else if(values.getString(Constant.SERVER_ERROR)==null) {
					Toast.makeText(mActivity, mActivity.getString(R.string.request_outtime),
							Toast.LENGTH_LONG).show();
				}  else {
					Toast.makeText(mActivity, mActivity.getString(R.string.request_outtime),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	/**
	 * 显示正在下载更新对话框
	 */
	public void progress() {
		// The dialog is indeterminate and cannot be cancelled, so only onPostExecute removes it.
		progressDialog = ProgressDialog.show(BaseActivity.context, "正在下载更新包 ", "请稍候...", true, false);
	}

	/*
	 * 开启后台线程下载新版本
	 */
	private void downNewVersion() {
		new AsyncTask<Void, Integer, String>() {
			// Stays 0 until doInBackground reads the content length, so the progress bar first set
			// up in onPreExecute has a maximum of 0.
			private int fileSize;
			Notification notification;
			private NumberFormat numberFormat;
			private Timer timer;

			protected void onPreExecute() {
				/* First, declare an Intent to open installer activity. */
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Points at the same file path that doInBackground writes and that
				// showInstallDialog installs from.
				intent.setDataAndType(Uri.parse("file://" + Constants.VERSION_UPDATEPATH + "/" + Constants.VERSION_UPDATENAME),
						"application/vnd.android.package-archive");
				/*
				 * Then, declare a PendingIntent object that is needed to use
				 * the Notification object. Use PendingIntent.getActivity() to
				 * open an Activity by using the Intent.
				 */
				PendingIntent pendingIntent = PendingIntent.getActivity(BaseActivity.context, 0, intent, 0);
				/*
				 * Now, we use the Notification constructor, which takes three
				 * arguments, where: The first argument is an icon to display in
				 * the status bar. The second argument is the ticker text that
				 * can be displayed in the status bar. The third argument is the
				 * time when the notification occurred.
				 */
				notification = new Notification(R.drawable.home_menu_download, "正在下载...", System.currentTimeMillis());
				/* The notification is removed when the user clicks it. */
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				/*
				 * Build the custom notification layout showing the download
				 * progress.
				 */
				RemoteViews views = new RemoteViews(BaseActivity.context.getPackageName(), R.layout.update_notification);
				notificationManager = (NotificationManager) BaseActivity.context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// fileSize is still 0 here, so this only draws an empty bar; the real maximum
				// arrives with the first progress update.
				views.setProgressBar(R.id.notify_pb, fileSize, 0, false);
				views.setImageViewResource(R.id.notify_image, R.drawable.icon);
				views.setTextViewText(R.id.notify_tv, "已下载：0%");
				notification.contentView = views;
				notification.contentView.setOnClickPendingIntent(R.id.update_layout, pendingIntent);
				/*
				 * Next, set the intent that is to be initiated for the
				 * notification object. Set the contentIntent to the new
				 * pendingIntent.
				 */
				notification.contentIntent = pendingIntent;
				/* Finally, display the notification */
				notificationManager.notify(NOTIFICATION_ID, notification);
				// At most two decimals, so 1 of 3 bytes shows as 33.33.
				numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				URL url = null;
				try {
					// If downurl is empty, url stays null and openConnection throws; the catch
					// then ends the task with a null result, and the notification is cancelled.
					if (!"".equals(downurl)) {
						url = new URL(downurl);
					}
					URLConnection con = url.openConnection();
					con.setConnectTimeout(4000);// 设置连接超时时间
					// getContentLength returns -1 when the length is unknown; then curSize <=
					// fileSize is never true and the timer publishes no progress.
					fileSize = con.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				timer = new Timer();
				File path = new File(Constants.VERSION_UPDATEPATH);
				if (path != null) {// 如果不存在,创建目录
					if (!path.exists()) {
						path.mkdirs();
					}
				}
				final File newVerfile = new File(path, Constants.VERSION_UPDATENAME);// 保存下载的文件
				// Every 2 seconds after a 2-second delay, the timer task pushes the current byte
				// count; publishProgress hands it to onProgressUpdate on the UI thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (curSize <= fileSize) {
							publishProgress(curSize);
						}
					}
				}, 2000, 2000);
				// 构造URL
				String urlds = "";
				if (!"".equals(downurl)) {
					urlds = downurl;
				}
				// The file is fetched with a second request, separate from the URLConnection that
				// was opened only to read the length.
				HttpGet get = new HttpGet(urlds);

				// 发出HTTP request
				HttpResponse response;
				try {
					response = new DefaultHttpClient().execute(get);

					// Any status other than 200 writes no file and falls through to return null.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream in = response.getEntity().getContent();
						FileOutputStream fos = new FileOutputStream(newVerfile);
						try {
							int len = -1;
							byte[] b = new byte[8912];
							while ((len = in.read(b)) != -1) {
								fos.write(b, 0, len);
								curSize += len;
							}
						} finally {
							fos.close();
							in.close();
						}
						// Setting curSize to the full length makes a later timer tick show 100%.
						curSize = fileSize;
						// 只提供本应用的更新包安装；同名包签名不同时系统安装程序会拒绝
						PackageInfo apk = mActivity.getPackageManager().getPackageArchiveInfo(newVerfile.getPath(), 0);
						if (apk != null && mActivity.getPackageName().equals(apk.packageName)) {
							return "downover";
						}
						// A file that is not this app's package is deleted, so the installer is
						// never offered for it.
						newVerfile.delete();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path after the timer was created, so the progress timer stops
					// whether the download succeeded or failed.
					timer.cancel();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				/*
				 * set the current progress to the progress bar
				 */
				notification.contentView.setProgressBar(R.id.notify_pb, fileSize, progress[0], false);
				/*
				 * Format the downloaded percentage.
				 */
				String proces = numberFormat.format((double) progress[0].intValue() / fileSize * 100.0);
				notification.contentView.setTextViewText(R.id.notify_tv, "已下载：" + proces + "%");
				/*
				 * pass the notification object to the notifications and the
				 * update take will occur.
				 */
				notificationManager.notify(NOTIFICATION_ID, notification);
			}

			// The "about" check mirrors the one that called progress(), since the progressDialog
			// field is set only on that path.
			protected void onPostExecute(String result) {
				if ("about".equals(from)) {
					progressDialog.dismiss();
				}
				if ("downover".equals(result)) {
					// Forces the bar to 100% before asking to install.
					publishProgress(fileSize);
					showInstallDialog(BaseActivity.context);
				} else {
					// On any failure the notification is removed and no install is offered.
					notificationManager.cancel(NOTIFICATION_ID);
				}
			}
		}.execute();
	}

	public void showInstallDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("安装信息").setMessage("点击确定开始安装新版本")
				.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 更新完成后清除掉状态栏上的任务
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Cancels the download notification with the same ID used to post it.
						notificationManager.cancel(NOTIFICATION_ID);
						// 关闭所有界面后自行安装
						mActivity.finish();
						// Finishes every activity registered in IsmsApplication.activities and
						// skips null entries, so the app closes before the installer starts.
						for (int i = 0; i < IsmsApplication.activities.size(); i++) {
							if (IsmsApplication.activities.get(i) != null) {
								IsmsApplication.activities.get(i).finish();
							}
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse("file://" + Constants.VERSION_UPDATEPATH + "/" + Constants.VERSION_UPDATENAME),
								"application/vnd.android.package-archive");
						context.startActivity(i);
					}
				}).setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining keeps the file on storage, so it can be installed later by
						// hand.
						Toast.makeText(context.getApplicationContext(), "文件在jmportal_download_cache目录下,您可以自己手动安装.", Toast.LENGTH_LONG)
								.show();
					}
				}).show();
	}
}
