/*
 * Callback that receives the server's status code, the returned user info and whether the user is
 * new.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.UserInfo;

public interface GetNickNameDelegate {
	/**
	 * @param responseCode
	 *            服务器返回的状态码
	 * @param userInfo
	 *            服务器返回的昵称
	 */
	public void setResponse(int responseCode, UserInfo userInfo, boolean isNewUser);
}
