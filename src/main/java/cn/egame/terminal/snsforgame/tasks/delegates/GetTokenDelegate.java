package cn.egame.terminal.snsforgame.tasks.delegates;

/**
 * 接口调用后处理
 * 
 */
public interface GetTokenDelegate {
	/**
	 * @param responseCode
	 *            接口的返回码
	 * @param token
	 *            token串
	 */
	public void setResponse(int responseCode, String token);
}
