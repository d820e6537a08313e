/*
 * Splash screen that checks for a newer version on a background thread and either goes straight to
 * MainActivity or offers an update. Worker threads post the codes below to handler, which on the
 * main thread shows the notice dialog, advances the progress bar, or dismisses the download dialog
 * and installs. The download writes the APK to external storage in 4 KB chunks, publishes a
 * progress field, and stops when cancel sets interceptFlag. Before installing, the archive's
 * package name and signatures are compared with this app's.
 */
package com.jaltetix.finwod.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 开始页面
 * 
 */
public class StartActivity extends BaseActivity {
	
	// 更新应用程序
	public final int DOWN_ERROR = -2;
	/**
	 * These are the what codes exchanged between the worker threads and handler.
	 */
	public final int GET_INFO_FAIL = -1;
	public final int UPDATE_CLIENT = 1;
	public final int DOWN_UPDATE = 2;
	public final int DOWN_OVER = 3;
	
	/**
	 * Written by the download thread as a percentage and read by handler on DOWN_UPDATE.
	 */
	private int progress;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set by the cancel button on the main thread. The download loop checks it after each chunk is
	 * written.
	 */
	private boolean interceptFlag = false;
	/**
	 * Assigned by the download thread before writing starts, and read by installApk after
	 * DOWN_OVER.
	 */
	private File apkFile;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so this stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		TextView start_words = (TextView)findViewById(R.id.tv_start);
		start_words.setText(Html.fromHtml(getString(R.string.html_start)));
		start_words.setMovementMethod(LinkMovementMethod.getInstance());
		//检测版本信息
		new Thread(new CheckVersionTask()).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case GET_INFO_FAIL:	// 获取版本信息失败
				{
					ToastUtil.showMessage(StartActivity.this, R.string.toast_get_net_fail);
					break;
				}
				case UPDATE_CLIENT:  // 有更新版本
					showNoticeDialog();
					break;
				case DOWN_UPDATE:  // 更新进度条
					// mProgress is assigned in showDownloadDialog before the download thread
					// starts, so it exists by the time this case runs.
					mProgress.setProgress(progress);
					break;
				case DOWN_OVER: // 下载完成
					downloadDialog.dismiss();
					installApk();
					break;
				case DOWN_ERROR:
				{
					ToastUtil.showMessage(StartActivity.this, R.string.toast_down_error);
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * 检测是否需要更新
	 */
	public class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			try {
				// Runs on the worker thread started in onCreate; the dialog is shown only through
				// handler.
				boolean res = Config.isUpdate(StartActivity.this);
				if(res) { 
					handler.sendEmptyMessage(UPDATE_CLIENT);
				} else {
					// When no update is found, the app opens the main screen and closes the
					// splash.
					redirectActivity(MainActivity.class);
					finish();
				}
			}catch(Exception e) {
				e.printStackTrace();
				// When the check fails, a toast is posted but startup still continues to the main
				// screen.
				handler.sendEmptyMessage(GET_INFO_FAIL);
				redirectActivity(MainActivity.class);
				finish();
			}
		}
	}
	
	/**
	 * 提示更新
	 */
	protected void showNoticeDialog() {
		AlertDialog.Builder builer = new Builder(this);
		builer.setTitle(R.string.dialog_notice);
		builer.setMessage(Config.getVerMsg());
		
		builer.setPositiveButton(R.string.dialog_confirm, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming opens the download dialog. Cancelling at the negative button goes to
				// the main screen instead.
				showDownloadDialog();
			}
		});
		builer.setNegativeButton(R.string.dialog_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				redirectActivity(MainActivity.class);
				dialog.dismiss();
				finish();
			}
		});
		Dialog noticeDialog = builer.create();
		noticeDialog.show();
	}
	
	/**
	 * 显示进度条
	 */
	private void showDownloadDialog(){
		// 构造软件下载对话框
		View v = getLayoutInflater().inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
	
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.dialog_download);
		builder.setView(v);
		builder.setNegativeButton(R.string.dialog_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download loop sees this flag after its current chunk and exits without
				// sending DOWN_OVER, so nothing is installed.
				interceptFlag = true;
				dialog.dismiss();
				redirectActivity(MainActivity.class);
				finish();
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// Started after the dialog is shown, so mProgress and downloadDialog are set before any
		// progress message arrives.
		downloadApk();
	}
	
	/**
	 * 开启线程下载apk
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(Config.getUpdateUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The connection attempt gives up after 5000 ms and lands in the DOWN_ERROR path.
				conn.setConnectTimeout(5000);
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
	
				apkFile = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SAVENAME);
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					int count = 0;
					byte buf[] = new byte[4096];
					do{   		   		
						int numread = is.read(buf);
						count += numread;
				        // Example: 2048 bytes read of an 8192-byte length gives 0.25 × 100, so
				        // progress is 25.
				        progress =(int)(((float)count / length) * 100);
				        //更新进度
				        handler.sendEmptyMessage(DOWN_UPDATE);
				        // A read that returns no bytes marks the end; DOWN_OVER is sent before
				        // anything more is written.
				        if(numread <= 0){	
				        	//下载完成通知安装
				        	handler.sendEmptyMessage(DOWN_OVER);
				        	break;
				        }
						fos.write(buf,0,numread);
			        } while(!interceptFlag); //点击取消就停止下载.
				} finally {
					// Closes the file, the stream and the connection whether the download
					// finished, was cancelled or failed.
					fos.close();
					is.close();
					conn.disconnect();
				}
			} catch(Exception e) {
				handler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			}
		}
	};
	/**
	 * 下载apk
	 */
	protected void downloadApk() {
		Thread downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	/**
	 * 安装apk
	 */
	public void installApk() {
		// The APK is installed only if the file exists and passes the package and signature check;
		// otherwise the file is deleted.
		if(apkFile.exists()) {
			if(!isSignedLikeThisApp(apkFile)) {
				apkFile.delete();
				ToastUtil.showMessage(StartActivity.this, R.string.toast_down_error);
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			startActivity(i);
		}
	}
	
	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, has no signatures, or has a package name
			// other than this app's.
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares the two signature arrays element by element, in order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
