/*
 * Notifies the server that a game is starting and reads back a server timestamp, which
 * onPostExecute passes with the result code to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 *  开始游戏任务
 *  
 */
public class StartGameTask extends AsyncTask<String, Integer, Integer> {

	/** 游戏ID*/
	private int gameId;
	/** access_token */
	private String token;
	/** 通信接口 */
	private StartGameDelegate delegate;
	/** 服务器时间戳 */
	private long mTimeStamp = -1;

	/**
	 * 任务构造函数
	 * @param gameId 	游戏ID
	 * @param token 客户端传递过来的token
	 * @param delegate 接口回调函数
	 */
	public StartGameTask(int gameId, String token, StartGameDelegate delegate) {
		super();
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// mTimeStamp stays -1 unless the reply has code 0. A code-0 reply without ext.main sets it
		// to 0 through optLong, and a missing ext throws, which turns the code into 404.
		int resultCode = 404;
		try {
			String returnStr = HttpConnect.getHttpString(UrlConfig.getStartGameUrl(gameId, token));
			JSONObject object = new JSONObject(returnStr);
			resultCode = object.optInt("code", 404);
			if (resultCode == 0) {
				JSONObject ext = object.optJSONObject("ext");
				mTimeStamp = ext.optLong("main");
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
			delegate.setResponse(resultCode, mTimeStamp);
		}
	}

}
