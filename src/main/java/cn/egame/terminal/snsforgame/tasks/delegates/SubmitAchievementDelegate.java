package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

/**
 * 提交成绩后，服务器的返回数据
 * 
 */
public interface SubmitAchievementDelegate {
	/**
	 * 调用服务器，提交得分
	 * 
	 * @param response
	 *            返回码
	 * @param cacheAchievement
	 *            游戏成就
	 * @param historyBestScore
	 *            历史最好成绩
	 */
	public void setResponse(int response, CacheGameAchievement cacheAchievement,
			HistoryBestScore historyBestScore);
}
