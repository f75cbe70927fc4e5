package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.bean.IData;

import java.util.ArrayList;

/**
 * UploadPicTask calls this with a null list and its result string as the only extra object.
 */
public interface IResponse {
	/**
	 * 接口回调
	 * @param arrays
	 * @param resultCode
	 * @param objects
	 */
	public void response(ArrayList<IData> arrays, int resultCode, Object... objects);
}
