package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

/**
 * 调用服务器，获取可能感兴趣的游戏列表
 * 
 */
public interface GetYouMaybeInterestDelegate {
	/**
	 * @param response
	 *            服务器返回的状态码
	 * @param youMayBeInterest
	 *            可能感兴趣的游戏
	 */
	public void setResponse(int response, YouMaybeInterest youMayBeInterest);
}
