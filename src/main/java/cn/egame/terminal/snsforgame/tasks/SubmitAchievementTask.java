/*
 * Uploads the cached achievements one request at a time and reports the outcome to a delegate.
 * doInBackground works through the list obtained from the cache and removes each item the server
 * accepts with code 0. onPostExecute then hands the result code, the cache object and
 * historyBestScore to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.List;

import org.json.JSONObject;

/**
 * 上传成就
 * 
 */
public class SubmitAchievementTask extends AsyncTask<String, Integer, Integer> {

	/** 游戏ID */
	private int gameId;
	/** access_token */
	private String token;
	/** 成就缓存对象 */
	private CacheGameAchievement cacheGameAchievement;
	/** 历史最好成绩 */
	private HistoryBestScore historyBestScore;
	/** 通信接口 */
	private SubmitAchievementDelegate delegate;

	/**
	 * Task 构造函数
	 * 
	 * @param gameId
	 *            游戏ID
	 * @param token
	 *            access_token
	 * @param cacheGameAchievement
	 *            成就缓存对象
	 * @param delegate
	 *            通信接口
	 */
	public SubmitAchievementTask(int gameId, String token, CacheGameAchievement cacheGameAchievement, SubmitAchievementDelegate delegate) {
		super();
		this.gameId = gameId;
		this.token = token;
		this.cacheGameAchievement = cacheGameAchievement;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int resultCode = 404;
		try {
			List<GameAchievement> list = cacheGameAchievement.getCacheGameAchievements();
			int i = 0;
			// Each success removes the item at i, and the decrement plus increment put i back to
			// 0, so items are always sent from the head. The first nonzero code returns at once
			// and leaves that item and the rest in the list; an empty list returns 0 with no
			// request. For example, with three items where the second is refused, the first is
			// removed and the second item's code is returned.
			while (list.size() > 0) {
				GameAchievement gameAchievement = list.get(i);
				String returnStr = HttpConnect.getHttpString(UrlConfig.getSubmitAchievementUrl(gameId, token, gameAchievement.getModel(), gameAchievement.getAchievementName(),
						gameAchievement.getDynamic()));
				JSONObject object = new JSONObject(returnStr);
				resultCode = object.optInt("code", 404);
				if (resultCode == 0) {
					list.remove(i);
					i--;
				} else {
					return resultCode;
				}
				i++;
			}
			return 0;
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
			delegate.setResponse(resultCode, cacheGameAchievement, historyBestScore);
		}
	}
}
