/*
 * Uploads one game score with its encrypted form and dynamic text, and on success builds a
 * HistoryBestScore from the reply. onPostExecute passes the result code, the submitted score and
 * that record to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * 上传游戏成绩 任务
 * 
 */
public class SubmitScoreTask extends AsyncTask<String, Integer, Integer> {

	/** 游戏ID */
	private int gameId;
	/** access_token */
	private String token;
	/** 游戏成绩实体 */
	private GameScore gameScore;
	/** 历史最好成绩 */
	private HistoryBestScore historyBestScore;
	/** 通信接口 */
	private SubmitScoreDelegate delegate;

	/**
	 * Task 构造函数
	 * 
	 * @param gameId
	 *            游戏ID
	 * @param token
	 *            access_token
	 * @param gameScore
	 *            游戏成绩实体
	 * @param delegate
	 *            通信接口
	 */
	public SubmitScoreTask(int gameId, String token, GameScore gameScore, SubmitScoreDelegate delegate) {
		super();
		this.gameId = gameId;
		this.token = token;
		this.gameScore = gameScore;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// historyBestScore stays null unless the code is 0. Any exception, such as unreadable JSON
		// or a code-0 reply without ext, forces 404.
		int resultCode = 404;
		try {
			String returnStr = HttpConnect.getHttpString(UrlConfig.getSubmitScoreUrl(gameId, token, gameScore.getModel(), gameScore.getScore(), gameScore.getEncryptScore(), gameScore
					.getDynamic()));
			JSONObject object = new JSONObject(returnStr);
			resultCode = object.optInt("code", 404);
			if (resultCode == 0) {
				/*
				 * score：当前提交得分, 
				 * count_rank：当前累计排名
				 * , count_all：记录总数, 
				 * pre_id: 超过你的用户ID
				 * , pre_nickname :超过你的用户昵称
				 */
				JSONObject ext = object.optJSONObject("ext");
				int score = ext.optInt("score", 0);
				// The rank is the cumulative rank and the total count joined by a slash:
				// count_rank 3 and count_all 50 give "3/50". A missing field leaves that side
				// empty, so both missing give "/".
				String rank = ext.optString("count_rank", "") + "/" + ext.optString("count_all", "");
				// The nickname stored in the record is the score entity's model value, not a field
				// of the reply.
				String nickname = gameScore.getModel();
				int id = ext.optInt("pre_id", 0);
				String preNickname = ext.optString("pre_nickname", "");
				historyBestScore = new HistoryBestScore(score, rank, nickname, id, preNickname);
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
			delegate.setResponse(resultCode, gameScore, historyBestScore);
		}
	}
}
