/*
 * Callback that receives a status code, a server URL and a game id.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

/**
 * 线路切换接口需要实现的接口
 * 
 */
public interface SwitchServerDelegate {
	public void setResponse(int response, String serverUrl, int gameId);
}
