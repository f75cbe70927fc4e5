/*
 * Builds the two header values that HttpConnect adds to its GET and POST string requests.
 * getLogHeaders packs device, build, screen and account fields into one URL-encoded query string
 * under "req_log", and getParamsHeaders packs client id and access token under "param". Both read
 * the static EgameSns.context and AccountKeeper on each call, so the values reflect the current
 * login state. EgameSns.context must be set before any such request, or getSystemService throws a
 * NullPointerException.
 */
package cn.egame.terminal.snsforgame.nets;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

import java.util.HashMap;

/**
 * 网络连接请求头Map
 */
public class Headers {

	/**
	 * 获取Log所需参数
	 * 
	 * @return
	 */
	public static HashMap<String, String> getLogHeaders() {
		Context context = EgameSns.context;
		HashMap<String, String> logHeads = new HashMap<String, String>();
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Fills dm with the default display size, later sent as width*height, e.g. "720*1280";
		// URLEncoder leaves '*' unencoded, so the value arrives as written.
		wm.getDefaultDisplay().getMetrics(dm);

		ParamsSplice reqParams = new ParamsSplice();
		reqParams.append("log_imsi", AccountKeeper.getImsi(context));
		reqParams.append("log_device_id", mTelephonyManager.getDeviceId());
		reqParams.append("log_model", Build.MODEL);
		reqParams.append("log_api_level", Build.VERSION.SDK);
		reqParams.append("log_brand", Build.BRAND);
		reqParams.append("log_screen_px", dm.widthPixels + "*" + dm.heightPixels);
		reqParams.append("log_sdk_version", "SNS_SDK_1.1.0");
		reqParams.append("fromer", "10120101");// 唯一标示客户端SDK版本和更新渠道

		// 手机号码
		String mobile = mTelephonyManager.getLine1Number();
		// The phone number is only sent when the telephony service reports a non-empty one.
		if (!TextUtils.isEmpty(mobile)) {
			reqParams.append("log_mobile", mobile);
		}

		// 模块调用，需要参数
		{
			int gid = EgameSns.gameId;
			// Optional fields are sent only when set: a gid of 0, a uid of -1 and an empty client
			// id each mean absent, e.g. gid 12 yields "log_gid=12" while gid 0 adds nothing.
			if (gid != 0) {
				reqParams.append("log_gid", String.valueOf(gid));
			}

			int log_uid = AccountKeeper.getUid(context);
			if (log_uid != -1) {
				reqParams.append("log_uid", String.valueOf(log_uid));
			}

			String cid = EgameSns.clientId;
			if (!TextUtils.isEmpty(cid)) {
				reqParams.append("log_cid", cid);
			}
		}

		// ParamsSplice drops empty values, so a missing IMSI or device id omits that key rather
		// than sending "key=".
		logHeads.put("req_log", reqParams.toString());
		return logHeads;
	}

	/**
	 * 获取统一的请求参数
	 * 
	 * @return
	 */
	public static HashMap<String, String> getParamsHeaders() {
		Context context = EgameSns.context;
		HashMap<String, String> paramHeads = new HashMap<String, String>();

		ParamsSplice reqParameters = new ParamsSplice();
		reqParameters.append("client_id", EgameSns.clientId);
		// With no token, ParamsSplice skips access_token, so the header can be just
		// "client_id=..." or even an empty string.
		reqParameters.append("access_token", AccountKeeper.getToken(context));

		paramHeads.put("param", reqParameters.toString());
		return paramHeads;
	}

}
