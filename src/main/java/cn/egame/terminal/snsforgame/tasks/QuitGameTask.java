/*
 * Tells the server in the background that the player left the given game. The reply is neither
 * parsed nor reported, and failures are only logged, so callers get no confirmation.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

public class QuitGameTask extends AsyncTask<String, Integer, String> {

	/** 游戏ID */
	private int gameId;
	/** access_token */
	private String token;

	/**
	 * Task 构造函数
	 * @param gameId 游戏ID
	 * @param token access_token
	 */
	public QuitGameTask(int gameId, String token) {
		super();
		this.gameId = gameId;
		this.token = token;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpConnect.getHttpString(UrlConfig.getQuitGameUrl(gameId, token));
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return null;
	}

}
