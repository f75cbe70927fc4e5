/*
 * Uploads a bitmap with form fields as one multipart POST in the background and reports the
 * outcome through IResponse on the UI thread. doInBackground maps six string arguments to fields
 * and a file name, converts the bitmap to bytes and calls postFile, which sets the resultCode
 * field to 0 or -1. onPostExecute then passes that code to the callback, and the bitmap is
 * recycled after each upload attempt.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import cn.egame.terminal.snsforgame.nets.Headers;
import cn.egame.terminal.snsforgame.utils.ImageUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传图片
 * 
 */
public class UploadPicTask extends BaseIconTask {

	/** 上下文 */
	private Activity context;
	/** 进度框 */
	private ProgressDialog progressDialog;
	/** URL */
	private String url;
	/** 图片 */
	private Bitmap bitmap;
	/** 接口回调 */
	private IResponse iResponse;
	/** 回调码 */
	private int resultCode = 0;

	/**
	 * 上传图片
	 * @param context 上下文
	 * @param bitmap bitmap
	 * @param uri	URL
	 * @param iResponse 接口回调
	 */
	public UploadPicTask(Activity context, IResponse iResponse, Bitmap bitmap, String uri) {
		super();
		this.context = context;
		this.iResponse = iResponse;
		this.url = uri;
		this.bitmap = bitmap;
	}

	/**
	 * 请求服务器
	 * @param actionUrl Url
	 * @param params 参数
	 * @param files 文件
	 * @return 始终返回 null
	 */
	private String postFile(String actionUrl, Map<String, String> params, Map<String, byte[]> files) {
		String result = null;
		HttpURLConnection conn = null;
		final String NEWLINE = "\r\n";
		final String PREFIX = "--";
		// A fresh random UUID on each call separates the parts: every part starts with "--" plus
		// this boundary, and the body ends with "--", the boundary and "--".
		final String BOUNDARY = UUID.randomUUID().toString();
		DataOutputStream dataOut = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(6 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
			// The log and parameter headers are merged into one map and each is sent as a request
			// property. On a duplicate key the parameter header wins, because putAll overwrites.
			Map<String, String> headers = Headers.getLogHeaders();
			headers.putAll(Headers.getParamsHeaders());
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			conn.connect();
			StringBuilder sb = new StringBuilder();
			// Each form field becomes a text part: the boundary line, a Content-Disposition with
			// the field name, a text/plain type, 8bit encoding, a blank line, then the value, each
			// line ended by CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(NEWLINE);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEWLINE);
				sb.append("Content-Type: text/plain; charset=" + "UTF-8" + NEWLINE);
				sb.append("Content-Transfer-Encoding: 8bit" + NEWLINE);
				sb.append(NEWLINE);
				sb.append(entry.getValue());
				sb.append(NEWLINE);
			}
			dataOut = new DataOutputStream(conn.getOutputStream());
			dataOut.write(sb.toString().getBytes());
			if (files != null) {
				for (Map.Entry<String, byte[]> entry : files.entrySet()) {
					StringBuilder header = new StringBuilder();
					header.append(PREFIX);
					header.append(BOUNDARY);
					header.append(NEWLINE);
					String fileName = entry.getKey();
					header.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + fileName + "\"" + NEWLINE);
					// The part type is the lowercased text after the last dot of the file name,
					// with jpg mapped to jpeg. For example, "shot.JPG" gives image/jpeg, and a
					// name without a dot uses the whole name as the type.
					String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
					if (type.equals("jpg"))
						type = "jpeg";
					header.append("Content-Type: image/" + type + "; charset=" + "UTF-8" + NEWLINE);
					header.append(NEWLINE);
					dataOut.write(header.toString().getBytes());
					dataOut.write(entry.getValue());
					dataOut.write(NEWLINE.getBytes());
				}
				// The closing boundary and the status check run only when files is not null. HTTP
				// 200 sets resultCode to 0, and any other status sets it to -1.
				dataOut.write((PREFIX + BOUNDARY + PREFIX + NEWLINE).getBytes());
				dataOut.flush();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					resultCode = 0;
				} else {
					resultCode = -1;
				}
			}
		} catch (MalformedURLException e) {
			// A bad URL, a protocol error or an I/O failure each set -1 and log the message; the
			// finally block then closes the stream and disconnects whatever was opened.
			resultCode = -1;
			Trace.e("SNS_SDK", e.getLocalizedMessage());
		} catch (ProtocolException e) {
			Trace.e("SNS_SDK", e.getLocalizedMessage());
			resultCode = -1;
		} catch (IOException e) {
			Trace.e("SNS_SDK", e.getLocalizedMessage());
			resultCode = -1;
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (IOException e) {
					Trace.e("SNS_SDK", e.getLocalizedMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// params must hold at least six strings in this order: access token, game ID, message
		// type, content type, file type and file name. Fewer throw ArrayIndexOutOfBoundsException
		// before any request is made.
		paramsMap.put("access_token", params[0]);
		paramsMap.put("gid", params[1]);
		paramsMap.put("msg_type", params[2]);
		paramsMap.put("content_type", params[3]);
		paramsMap.put("file_type", params[4]);
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		fileMap.put(params[5], ImageUtils.Bitmap2Bytes(bitmap));
		try {
			postFile(url, paramsMap, fileMap);
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		// The bitmap is recycled whatever the outcome, so the caller must not draw it afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return null;
	}

	public void interrupt(boolean mayInterruptIfRunning) {
		// A cancelled task gets onCancelled instead of onPostExecute, so iResponse is not called.
		// The dialog is dismissed through runOnUiThread because this method may run off the UI
		// thread.
		this.cancel(mayInterruptIfRunning);
		if (progressDialog != null) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (iResponse != null) {
			iResponse.response(null, resultCode, result);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void stop() {
	}
}
