/*
 * Accumulates URL-encoded name=value pairs joined by '&', e.g. append("a","1") then append("b","x
 * y") gives "a=1&b=x+y".
 */
package cn.egame.terminal.snsforgame.nets;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * Splice: v. 拼接
 * 
 * 为了网络请求的方便，比如：a=1&b=2，将传递的参数进行拼接的类，会对传递的参数进行编码
 */
public class ParamsSplice {

	private StringBuilder params;

	public ParamsSplice() {
		super();
		params = new StringBuilder();
	}

	/**
	 * 添加参数与参数值,会进行参数的编码
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public StringBuilder append(String name, String value) {
		// A pair with an empty name or value is skipped; '&' goes only between pairs, never first.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
			if (params.length() > 0) {
				params.append("&");
			}
			return params.append(URLEncoder.encode(name) + "=" + URLEncoder.encode(value));
		}
		return params;
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
