/*
 * Exchanges client id, secret and IMSI for an access token in the background, then hands the
 * response code and the token to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTokenDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

public class GetTokenTask extends AsyncTask<String, Integer, Integer> {
	private String clientId;
	private String clientSecret;
	private String imsi;
	private String token;
	private GetTokenDelegate delegate;

	public GetTokenTask(String clientId, String clientSecret, String imsi,
			GetTokenDelegate delegate) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.imsi = imsi;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			String jsonString = HttpConnect.getHttpString(UrlConfig.getToken(
					clientId, clientSecret, imsi));
			JSONObject json = new JSONObject(jsonString);

			code = json.optInt("code", 404);
			// On any non-zero code the token stays null and the delegate receives the server's
			// code.
			if (code != 0) {
				return code;
			}

			JSONObject ext = json.optJSONObject("ext");
			// A missing ext object throws here and turns a 0 code into 404.
			token = ext.optString("access_token");
		} catch (Exception e) {
			Trace.w("SNS_SDK",e.getLocalizedMessage());
			// Network or parse failures report 404, the same value used when the server omits
			// code.
			return 404;
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, token);
		}
	}
}
