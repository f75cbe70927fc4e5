/*
 * Requests the user record for a game and token in the background and reports the response code, a
 * UserInfo and the new-user flag to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetNickNameDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

public class GetNickNameTask extends AsyncTask<String, Integer, Integer> {
	private int gameId;
	private String token;
	private UserInfo userInfo;
	private GetNickNameDelegate delegate;
	private boolean isNewUser;
	
	public GetNickNameTask(int gameId, String token, GetNickNameDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			String jsonString = HttpConnect.getHttpString(UrlConfig.getNickNameUrl(gameId, token));
			JSONObject json = new JSONObject(jsonString);

			code = json.optInt("code", 404);
			// Any non-zero code returns early, leaving userInfo null and isNewUser false for the
			// delegate.
			if (code != 0) {
				return code;
			}

			JSONObject ext = json.optJSONObject("ext");
			int new_user = ext.optInt("is_new_user", 0);
			// Only an is_new_user of exactly 1 counts as new; a missing field reads as 0.
			isNewUser = new_user == 1;
			JSONObject ref_user = ext.optJSONObject("ref_user");
			int id = ref_user.optInt("id");
			String nickname = ref_user.optString("nickname");
			String phone = ref_user.optString("phone");
			userInfo = new UserInfo(id, nickname, phone);
		} catch (Exception e) {
			Trace.w("SNS_SDK",e.getLocalizedMessage());
			return 404;
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, userInfo, isNewUser);
		}
	}
}
