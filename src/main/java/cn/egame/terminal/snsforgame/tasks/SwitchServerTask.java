/*
 * Asks the server, identified by client ID and secret, which server path and game ID to use, with
 * the 5000 ms TIME_OUT passed to the HTTP call. It reports the code, path and ID to the delegate
 * on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SwitchServerDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * 切换服务器
 * 
 */
public class SwitchServerTask extends AsyncTask<String, Integer, Integer> {

	/** 服务器切换链接超时时间*/
	private static final int TIME_OUT = 5000;
	/** 客户端ID */
    private String clientId;
    /** 客户端密钥 */
    private String clientSecret;
    /**  服务器路径  */
    private String server = null;
    /**  游戏ID */
    private int gid = -1;
    /** 通信接口 */
	private SwitchServerDelegate delegate;

	/**
	 * Task 构造函数
	 * @param clientId 客户端ID
	 * @param clientSecret 客户端密钥
	 * @param delegate 通信接口
	 */
	public SwitchServerTask(String clientId, String clientSecret, SwitchServerDelegate delegate) {
		super();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// server stays null and gid stays -1 unless the reply has code 0. On code 0, a missing
		// server_path becomes an empty string and a missing "git" value becomes 0 through the opt
		// getters, while a missing ext throws and the code becomes 404.
		int resultCode = 404;
		try {
			String returnStr = HttpConnect.getHttpString(UrlConfig.getSwitchServerUrl(clientId, clientSecret), TIME_OUT);
			JSONObject object = new JSONObject(returnStr);
			resultCode = object.optInt("code", 404);
			if (resultCode == 0) {
				JSONObject ext = object.optJSONObject("ext");
				server = ext.optString("server_path");
				gid = ext.optInt("git");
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
			delegate.setResponse(resultCode, server, gid);
		}
	}
}
