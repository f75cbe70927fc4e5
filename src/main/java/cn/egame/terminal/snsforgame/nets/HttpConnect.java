/*
 * Downloads images and text over Apache HttpClient. Image calls first look in ImageCacheUtils,
 * fetch on a miss, cache the full-size decode and optionally scale it down. Text calls GET or
 * POST, pass through setCommonHeaders for the "req_log" and "param" headers from Headers, and
 * return the body as a String. Every request builds its own DefaultHttpClient with the optional
 * timeout. Failures surface as exceptions: a non-200 text response throws an Exception whose
 * message is the status code, and a failed image fetch throws one with no message.
 */
package cn.egame.terminal.snsforgame.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.utils.ImageCacheUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络连接
 */
public class HttpConnect {
	/** 默认编码 **/
	public static final String ENCODING = "UTF-8";

	/** 连接超时时间 **/
	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	/** 图片连接超时时间 **/
	private static final int DEFAULT_BITMAP_TIMEOUT = 10 * 1000;

	/**
	 * 获取网络图片
	 * 
	 * @param bitmapPath
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getHttpBitmap(String bitmapPath) throws Exception {
		// Passes -1 for both sizes, so no scaling is done.
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, -1, -1);
	}

	/**
	 * 设置网络图片，并进行图片大小的调整
	 * 
	 * @param bitmapPath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getHttpBitmap(String bitmapPath, int reqWidth, int reqHeight) throws Exception {
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, reqWidth, reqHeight);
	}

	/**
	 * 设置网络图片，并进行图片大小的调整
	 * 
	 * @param bitmapPath
	 * @param timeOut
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getHttpBitmap(String bitmapPath, int timeOut, int reqWidth, int reqHeight) throws Exception {
		// Rejects null or empty paths before touching the cache or network.
		if (TextUtils.isEmpty(bitmapPath)) {
			throw new Exception("The BitmapPath is null or empty!");
		}

		// The cache is queried with the requested size; a hit is returned as-is, skipping the
		// download, caching and scaling below.
		Bitmap bitmap = ImageCacheUtils.getBitmapFromCache(bitmapPath, reqWidth, reqHeight);
		if (bitmap == null) {
			HttpGet request = new HttpGet(bitmapPath);
			HttpClient client = new DefaultHttpClient();
			// A timeout of 0 or less leaves HttpClient's defaults; otherwise the same value bounds
			// both connecting and waiting for data.
			if (timeOut > 0) {
				client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeOut);
				client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeOut);
			}

			InputStream is = null;

			try {
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				// BufferedHttpEntity reads the whole body into memory, so the stream can be
				// decoded and then closed whatever the status.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				is = bufferedHttpEntity.getContent();
				// Only a 200 response is decoded; any other status, or bytes BitmapFactory cannot
				// decode, leave bitmap null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					bitmap = BitmapFactory.decodeStream(is);
				}
			} finally {
				// Closing runs in finally, so the stream is released even when execute or decoding
				// throws; a close failure is only logged.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Trace.lazy(e.getLocalizedMessage());
					}
				}
			}

			// Reached with null after a non-200 status or undecodable data; the bare Exception
			// carries no message.
			if (bitmap == null) {
				throw new Exception();
			}
			// The unscaled bitmap is cached before scaling, so the cache holds the downloaded size
			// and a later lookup supplies its own size hints.
			ImageCacheUtils.saveBitmapToCache(bitmapPath, bitmap);
			// Scaling happens only when both dimensions are positive, so the -1 defaults keep the
			// original size.
			if (reqWidth > 0 && reqHeight > 0) {
				bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
			}
		}

		return bitmap;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param drawablePath
	 * @return
	 * @throws Exception
	 */
	public static BitmapDrawable getHttpDrawable(String drawablePath) throws Exception {
		// Any exception from getHttpBitmap propagates, so no drawable is built on failure.
		return new BitmapDrawable(getHttpBitmap(drawablePath));
	}

	/**
	 * 获取网络图片
	 * 
	 * @param drawablePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 * @throws Exception
	 */
	public static BitmapDrawable getHttpDrawable(String drawablePath, int reqWidth, int reqHeight) throws Exception {
		return new BitmapDrawable(getHttpBitmap(drawablePath, reqWidth, reqHeight));
	}

	/**
	 * 通过get方式，向网络请求返回字符串内容
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getHttpString(String url) throws Exception {
		// Uses null headers and the 15-second default timeout.
		return getHttpString(url, null, DEFAULT_TIMEOUT);
	}

	/**
	 * 向网络请求返回字符串内容
	 * 
	 * @param url
	 * @param timeOut
	 * @return
	 * @throws Exception
	 */
	public static String getHttpString(String url, int timeOut) throws Exception {
		return getHttpString(url, null, timeOut);
	}

	/**
	 * 向网络请求返回字符串内容（get方式）
	 * 
	 * @param url
	 * @param headers
	 *            头部信息
	 * @param timeOut
	 *            超时时间
	 * @return
	 * @throws Exception
	 */
	public static String getHttpString(String url, List<Header> headers, int timeOut) throws Exception {
		// 日志中隐去access_token
		Trace.lazy(url == null ? null : url.replaceAll("access_token=[^&]*", "access_token=***"));

		HttpClient client = new DefaultHttpClient();
		if (timeOut > 0) {
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeOut);
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeOut);
		}

		// DEFAULT_HEADERS on the client params are sent with every request this client executes,
		// on top of the common headers added below.
		if (headers != null) {
			client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
		}

		HttpGet request = new HttpGet(url);

		// Adds the "req_log" and "param" headers built fresh from Headers, so the token and uid
		// are read at request time.
		setCommonHeaders(request);

		HttpResponse response = client.execute(request);
		int code = response.getStatusLine().getStatusCode();

		// Any status other than 200 shuts down this client's connections and throws with the
		// numeric code as the message, e.g. new Exception("404"); callers such as OperatorLog
		// catch and drop it.
		if (code != HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
			throw new Exception("" + code);
		}

		// On 200 the whole body is read into a String by EntityUtils.
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * 向网络请求返回字符串内容（post方式）
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static String postHttpString(String url, List<NameValuePair> params) throws Exception {
		return postHttpString(url, params, null, DEFAULT_TIMEOUT);
	}

	/**
	 * 向网络请求返回字符串内容（post方式）
	 * 
	 * @param url
	 * @param params
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String postHttpString(String url, List<NameValuePair> params, int timeout) throws Exception {
		return postHttpString(url, params, null, timeout);
	}

	/**
	 * 向网络请求返回字符串内容（post方式）
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 *            头部信息
	 * @param timeOut
	 *            超时时间
	 * @return
	 * @throws Exception
	 */
	public static String postHttpString(String url, List<NameValuePair> params, List<Header> headers, int timeOut)
			throws Exception {
		HttpClient client = new DefaultHttpClient();
		if (timeOut > 0) {
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeOut);
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeOut);
		}

		if (headers != null) {
			client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
		}

		HttpPost request = new HttpPost(url);

		setCommonHeaders(request);

		// Parameters are sent as an application/x-www-form-urlencoded body in UTF-8; with null
		// params the POST has no body.
		if (params != null) {
			request.setEntity(new UrlEncodedFormEntity(params, ENCODING));
		}

		HttpResponse response = client.execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code != HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
			throw new Exception("" + code);
		}

		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * 优化Bitmap缩放方式
	 * 
	 * @param bitmap
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		// Ratios start at 1 and drop below 1 only for a side larger than its limit, and the larger
		// of the two ratios is applied to both sides. Example: a 400x200 bitmap with limits
		// 100x100 gives 0.25 and 0.5, so ratio 0.5 and output 200x100; a 400x50 bitmap gives 0.25
		// and 1.0, so ratio 1.0 and no scaling.
		float ratio1 = 1.0f;
		float ratio2 = 1.0f;
		if (bitmap.getWidth() > maxWidth) {
			ratio1 = (float) maxWidth / bitmap.getWidth();
		}
		if (bitmap.getHeight() > maxHeight) {
			ratio2 = (float) maxHeight / bitmap.getHeight();
		}
		float ratio = Math.max(ratio1, ratio2);

		Bitmap output = bitmap;
		// When a scaled copy is made the source bitmap is recycled, so afterwards only the
		// returned bitmap may be used.
		if (ratio < 1.0f) {
			output = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
					(int) (bitmap.getHeight() * ratio), true);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return output;
	}

	/**
	 * 添加公用头部
	 * 
	 * @param httpMsg
	 */
	private static void setCommonHeaders(AbstractHttpMessage httpMsg) {
		// A null message is left untouched.
		if (httpMsg != null) {
			HashMap<String, String> headers = Headers.getLogHeaders();
			// The two maps use different keys, "req_log" and "param", so putAll adds the second
			// without overwriting the first.
			headers.putAll(Headers.getParamsHeaders());
			if (headers != null) {
				// Each map entry becomes one header added with addHeader.
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					httpMsg.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}
	}
}
