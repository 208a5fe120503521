/*
 * Hosts a download screen that saves a server file to a local path and returns the outcome to the
 * starting activity. onCreate builds a text label and a horizontal progress bar, then starts a
 * thread that calls downloadFile with the FILE_PATH and DOWNLOAD_PARAM intent extras. The download
 * callbacks update the shared byte counters and post message codes to the handler, which redraws
 * the views and, on code 2, finishes the activity. The static helpers turn the download parameter
 * into a request URL, and getFileName reads a file name from the response headers.
 */
package com.ai.ipu.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileActivity extends Activity {

	private ProgressBar pBar;
	private TextView tView;
	/**
	 * Set once by startDownload and read by the handler; uploadFileSize below grows by each chunk
	 * length reported to downloading.
	 */
	private int fileSize; // 文件大小
	private int uploadFileSize;// 已下载文件大小
	/**
	 * Fixed view ids: the progress bar is laid out BELOW textViewId, so both ids must stay
	 * distinct and in step with createLayout.
	 */
	private final int textViewId = 2023338766;
	private final int progressBarId = -1063509110;
	/**
	 * Last whole percentage that was posted, so a progress message goes out only when the
	 * percentage changes (at most about 101 updates).
	 */
	private int lastProgress = 0;
	/**
	 * Written on the download thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile Looper downloadLooper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout());
		// Replaces the params set in createLayout so the label sits about half the screen height
		// minus 40 pixels from the top.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置坐标
		layoutParams.setMargins(-1, this.getWindowManager().getDefaultDisplay().getHeight() / 2 - 40, -1, -1);
		tView.setLayoutParams(layoutParams);
		tView.setGravity(android.view.Gravity.CENTER);
		final String filePath = getIntent().getStringExtra("FILE_PATH");
		final String param = getIntent().getStringExtra("DOWNLOAD_PARAM");

		new Thread() {
			@Override
			public void run() {
				// The thread gets its own Looper, runs the blocking download, then loops until
				// onDestroy quits the Looper.
				Looper.prepare();
				downloadLooper = Looper.myLooper();
				downloadFile(filePath, param);
				Looper.loop();
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// Quitting lets Looper.loop return so the download thread can end.
		Looper looper = downloadLooper;
		if (looper != null) {
			looper.quit();
		}
		super.onDestroy();
	}

	public RelativeLayout createLayout() {
		RelativeLayout relLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relLayout.setLayoutParams(relLayoutParam);

		tView = new TextView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tView.setId(textViewId);
		tView.setGravity(Gravity.CENTER);
		relLayout.addView(tView, layoutParams);

		pBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams pBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pBar.setId(progressBarId);
		pBar.setHorizontalScrollBarEnabled(true);
		pBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pBarParams.addRule(RelativeLayout.BELOW, textViewId);
		relLayout.addView(pBar, pBarParams);

		return relLayout;
	}

	/**
	 * 下载文件
	 * 
	 */
	private void downloadFile(String filePath, String param) {
		String url = getDownloadUrl(param);
		try {
			// Five-second timeout; the callbacks only update fields and post messages, and all
			// view changes happen in the handler.
			HttpTool.httpDownload(url, filePath, 5000, new HttpTool.DownloadOper() {
				@Override
				public void startDownload(int size) {
					fileSize = size;
					sendMsg(0);
				}

				@Override
				public void downloading(int fileSize, int len) {
					// 定义已下载文件大小
					uploadFileSize += len;
					// The long cast keeps uploadFileSize * 100 from overflowing int on large
					// files; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
					int temp = (int) ((long) uploadFileSize * 100 / fileSize);
					if (lastProgress != temp) {
						sendMsg(1);
						lastProgress = temp;
					}
				}

				@Override
				public void endDownload(boolean isSuccess, String message) {
					// The result is "1|" or "0|" plus the message, always with result code 0, so
					// callers must split on the prefix rather than check the code.
					String callbackValue;
					if (isSuccess) {
						callbackValue = "1|" + message;
					} else {
						callbackValue = "0|" + message;
					}
					Intent intent = new Intent();
					intent.putExtra("CALLBACK_RESULT", callbackValue);
					DownloadFileActivity.this.setResult(0, intent);
					// setResult runs before the finish message is posted, so the result is in
					// place when the activity closes.
					sendMsg(2);
				}
			});
		} catch (Exception e) {
			// Exceptions from the download are reported in the same "0|" format with the exception
			// message.
			Intent intent = new Intent();
			intent.putExtra("CALLBACK_RESULT", "0|" + e.getMessage());
			DownloadFileActivity.this.setResult(0, intent);
			sendMsg(2);
		}

	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper and
	 * updates views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 如果当前线程未被中断（即未被其他线程中断）
			int i;
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					Bundle data = msg.getData();
					String errorMsg = data.getString("error");
					Toast.makeText(DownloadFileActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					break;
				case 0:
					// 给进度条设置一下最大值
					pBar.setMax(fileSize);
					pBar.setProgress(uploadFileSize);
					i = (int) ((long) uploadFileSize * 100 / fileSize);// 计算已下载完成的百分比
					tView.setText(uploadFileSize + "/" + fileSize + "(" + i + "%)");
					break;
				case 1:
					// 随着handler不停在执行，更新数据之后，界面上的进度条也在不停变长
					pBar.setProgress(uploadFileSize);
					i = (int) (((long) uploadFileSize * 100) / fileSize);// 计算已下载完成的百分比
					tView.setText(uploadFileSize + "/" + fileSize + "(" + i + "%)");
					break;
				case 2:
					finish();// 收尾
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// 规划一下发消息
	private void sendMsg(int flag) {
		// 发送一条emptyMessage()的消息，然后在handler中处理
		handler.sendEmptyMessage(flag);
	}

	/**
	 * 根据下载地址响应头中的CONTENT-DISPOSITION获取文件名，取不到时返回"default"
	 * 
	 * @param param
	 *            下载参数
	 */
	public static String getFileName(IpuMobileActivity context, String param) throws Exception {
		String requestUrl = getDownloadUrl(param);
		HttpURLConnection conn = null;
		String fileName = null;
		try {
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			// getHeaderField opens the connection itself and yields null when the header is
			// absent.
			String contentDisposition = conn.getHeaderField("CONTENT-DISPOSITION");
			if (contentDisposition != null && !contentDisposition.equals("")) {
				int beginIndex = contentDisposition.indexOf("filename=\"");
				if (beginIndex > -1) {
					// Skips the 10 characters of filename=" ; e.g. attachment;
					// filename="report.pdf" gives report.pdf, and without a closing quote the name
					// runs to the end.
					beginIndex = beginIndex + 10;
					int endIndex = contentDisposition.indexOf('"', beginIndex);
					fileName = contentDisposition.substring(beginIndex, endIndex > -1 ? endIndex : contentDisposition.length());
				}
			}

			if (fileName == null) {
				fileName = "default";
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return fileName;
	}

	/**
	 * 根据下载参数获取下载地址：应用的请求地址，下载参数为其查询串
	 * 
	 * @param param
	 *            下载参数(如 action=xxx&amp;id=1)
	 * @return
	 */
	private static String getDownloadUrl(String param) {
		String requestUrl = MobileConfig.getInstance().getRequestUrl();
		// A null or empty parameter returns the configured request URL unchanged; otherwise it is
		// appended as a query string, e.g. "action=x&id=1" gives requestUrl?action=x&id=1.
		return param == null || param.length() == 0 ? requestUrl : requestUrl + "?" + param;
	}
}
