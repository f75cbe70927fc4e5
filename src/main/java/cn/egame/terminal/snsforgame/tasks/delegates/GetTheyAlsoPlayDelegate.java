package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;

/**
 * 调用服务器，获得多少人玩这个游戏
 * 
 */
public interface GetTheyAlsoPlayDelegate {
	/**
	 * 返回数据
	 * 
	 * @param responseCode
	 *            服务器返回的状态码
	 * @param theyAlsoPlay
	 *            多少人玩这个游戏
	 */
	public void setResponse(int responseCode, TheyAlsoPlay theyAlsoPlay);
}
