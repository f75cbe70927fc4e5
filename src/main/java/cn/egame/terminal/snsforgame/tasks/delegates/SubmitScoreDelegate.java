package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

/**
 * 提交成绩后，服务器的返回数据
 * 
 */
public interface SubmitScoreDelegate {
	/**
	 * 调用服务器，提交得分
	 * 
	 * @param response
	 *            返回码
	 * @param gameScore
	 *            游戏得分（本次得分、总分）
	 * @param historyBestScore
	 *            历史最好成绩
	 */
	public void setResponse(int response, GameScore gameScore,
			HistoryBestScore historyBestScore);
}
