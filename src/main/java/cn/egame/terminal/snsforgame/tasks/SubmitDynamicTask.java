/*
 * Sends one game dynamic, built from the entity's model and dynamic values, to the server in the
 * background and returns the server's code.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameDynamic;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * 游戏动态提交 任务
 * 
 */
public class SubmitDynamicTask extends AsyncTask<String, Integer, Integer> {

	/** 游戏ID */
	private int gameId;
	/** access_token */
	private String token;
	/** 游戏动态实体 */
	private GameDynamic gameDynamic;

	/**
	 * Task 构造函数
	 * @param gameId 游戏ID
	 * @param token access_token
	 * @param gameDynamic 游戏动态实体
	 */
	public SubmitDynamicTask(int gameId, String token, GameDynamic gameDynamic) {
		super();
		this.gameId = gameId;
		this.token = token;
		this.gameDynamic = gameDynamic;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int resultCode = 404;
		try {
			String returnStr = HttpConnect.getHttpString(UrlConfig.getSubmitDynamicUrl(gameId, token, gameDynamic.getModel(), gameDynamic.getDynamic()));
			JSONObject object = new JSONObject(returnStr);
			resultCode = object.optInt("code", 404);
		} catch (Exception e) {
			// The catch leaves resultCode alone, but every call that can throw comes before
			// optInt, so a failure still yields 404. This class has no onPostExecute, so the code
			// reaches no callback.
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return resultCode;
	}

}
