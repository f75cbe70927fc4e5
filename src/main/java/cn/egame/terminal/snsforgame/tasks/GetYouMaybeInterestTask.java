/*
 * Fetches the games offered as possibly interesting for one game and user in the background, then
 * hands them to a delegate on the UI thread. doInBackground builds the URL from the game ID and
 * token, parses the JSON reply and fills youMaybeInterest from ext.content. onPostExecute then
 * passes the result code and that object to the delegate.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetYouMaybeInterestDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取你可能感兴趣游戏 任务
 * 
 */
public class GetYouMaybeInterestTask extends AsyncTask<String, Integer, Integer> {

	/**  游戏ID*/
	private int gameId;
	/** access_token */
	private String token;
	/**  你可能感兴趣游戏实体  */
	private YouMaybeInterest youMaybeInterest;
	/** 通讯接口 */
	private GetYouMaybeInterestDelegate delegate;

	/**
	 * Task 构造函数
	 * @param gameId 游戏ID
	 * @param token access_token
	 * @param delegate 通信接口
	 */
	public GetYouMaybeInterestTask(int gameId, String token, GetYouMaybeInterestDelegate delegate) {
		super();
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 404 is the fallback code: it is kept when the reply has no code field, and it is forced
		// by any exception, such as unreadable JSON or a missing ext object.
		int resultCode = 404;
		try {
			String returnStr = HttpConnect.getHttpString(UrlConfig.getYouMaybeInterest(gameId, token));
			JSONObject object = new JSONObject(returnStr);
			resultCode = object.optInt("code", 404);
			if (resultCode == 0) {
				JSONObject ext = object.optJSONObject("ext");
				JSONArray contents = ext.optJSONArray("content");
				// A missing content array leaves youMaybeInterest null even on code 0, so the
				// delegate can receive a null object; an empty array gives an empty one.
				if (contents != null) {
					youMaybeInterest = new YouMaybeInterest();
					for (int i = 0; i < contents.length(); i++) {
						JSONObject content = contents.getJSONObject(i);
						int gid = content.optInt("gid");
						String name = content.optString("name");
						String iconUrl = content.optString("icon_url");
						GameInfo gameInfo = new GameInfo(gid, name, iconUrl);
						youMaybeInterest.addGameInfo(gameInfo);
					}
				}
			}
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			resultCode = 404;
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		if (delegate != null) {
			delegate.setResponse(resultCode, youMaybeInterest);
		}
	}

}
