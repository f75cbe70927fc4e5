package cn.egame.terminal.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class LogParams {
	
	public static final String TAG = "EgameSns";
	public static int apiCode;
	public static String model;
	public static String imsi;
	/** 客户端版本号*/
	public static int versionCode = 0;
	
	private static String deviceParams;
	private static String appParams;

	public static String getAppParams() {
		return appParams;
	}

	/**
	 * Null until initDeviceParams has run.
	 */
	public static String getDeviceParams() {
		return deviceParams;
	}

	/**
	 * Builds the app part of the query. Each part starts with "&" so it can be appended to an
	 * existing query.
	 */
	public static void initAppParams(Context context){
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("&LOGPACKAGENAME=");
		sBuffer.append(context.getPackageName());
		sBuffer.append("&LOGAPPNAME=");
		sBuffer.append(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		sBuffer.append("&LOGAPPVERSIONCODE=");
		sBuffer.append(LogParams.versionCode);
		appParams = sBuffer.toString();
		sBuffer.setLength(0);
	}

	public static void initDeviceParams(Context context) {
		StringBuffer sBuffer = new StringBuffer();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending "" turns a null subscriber id into the text "null".
		imsi = tm.getSubscriberId()+"";
		String imei = tm.getDeviceId();
		sBuffer.append("&LOGIMSI=");
		sBuffer.append(imsi);
		sBuffer.append("&LOGMEID=");
		sBuffer.append(imei);
		sBuffer.append("&LOGMODEL=");
		// Model and brand are URL-encoded with the default charset, while IMSI and IMEI are
		// appended as they are.
		model = URLEncoder.encode(Build.MODEL);
		sBuffer.append(model);
		sBuffer.append("&LOGOS=");
		sBuffer.append(Build.VERSION.SDK);
		apiCode = Build.VERSION.SDK_INT;
		sBuffer.append("&LOGOSCODE=");
		sBuffer.append(apiCode);
		sBuffer.append("&LOGBRAND=");
		sBuffer.append(URLEncoder.encode(Build.BRAND));
		deviceParams = sBuffer.toString();
		sBuffer.setLength(0);
	}
}
