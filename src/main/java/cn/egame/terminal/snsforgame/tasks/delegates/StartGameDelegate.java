package cn.egame.terminal.snsforgame.tasks.delegates;

/**
 * 调用服务器，开始游戏的接口
 * 
 */
public interface StartGameDelegate {
	/**
	 * 调用服务器，通知开始游戏
	 * 
	 * @param responseCode
	 *            服务器返回的状态码
	 */
	public void setResponse(int responseCode, long timestamp);
}
