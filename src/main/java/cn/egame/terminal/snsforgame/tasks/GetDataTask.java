/*
 * Fetches a JSON document from the constructor's URL on a background thread and turns its "ext"
 * payload into a list of IData beans chosen by the request type. doInBackground fills the list,
 * and for the paged types also stores a PageBean in objectList; onPostExecute then dismisses any
 * dialog and passes the list, resultCode and those extra objects to the IResponse callback on the
 * UI thread. A type the switch does not handle yields an empty list, and any network or parse
 * failure yields null.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.bean.PageBean;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataTask extends AsyncTask<String, Void, ArrayList<IData>> {
	/**
	 * Request kinds passed as the type argument; only 2, 6, 7, 19 and 20 are parsed by
	 * doInBackground.
	 */
	public static final class SDKType {
		public static final int TYPE_HOMEMYINFO = 1;
		public static final int TYPE_GAME_RECOMMEND = 2;
		public static final int TYPE_WHO_IS_PLAY = 3;
		public static final int TYPE_FRIENDS = 4;
		public static final int TYPE_GAME_CURRENT = 5;
		public static final int TYPE_GAME_RANK = 6;
		public static final int TYPE_GAME_SCORE_INFO = 7;
		public static final int TYPE_TOKEN = 8;
		public static final int TYPE_WHO_IS_PLAY_FOR_HOME = 9;
		public static final int TYPE_VISITORS = 10;
		public static final int TYPE_VISITORS_COUNT = 11;
		public static final int TYPE_RECHARGE = 12;
		public static final int TYPE_GAME_DETAIL = 13;
		public static final int TYPE_REGISTER = 14;
		public static final int TYPE_LOGIN = 15;
		public static final int TYPE_GAME_SCREENSHOT = 17;
		public static final int TYPE_GAME_SCREENSHOT_HOME = 18;
		public static final int TYPE_GAME_DEVELOP_HOME = 19;
		public static final int TYPE_GAME_DEVELOP = 20;
	}
	private Activity context;
	/**
	 * Set only for the score-info type; stays 0 for every other type.
	 */
	private int resultCode;
	private IResponse iResponse;
	private ProgressDialog progressDialog;
	private boolean cancelable;
	private String url;
	private int type;
	private boolean hasProgressbar;
	/**
	 * Extra results passed as the trailing array to the callback; holds one PageBean for the paged
	 * types and otherwise stays null.
	 */
	private ArrayList<Object> objectList;
	public GetDataTask(Activity ctx, IResponse iResponse, int type,
			boolean hasProgressbar, boolean cancelable, String url) {
		context = ctx;
		this.iResponse = iResponse;
		this.cancelable = cancelable;
		this.type = type;
		this.hasProgressbar = hasProgressbar;
		this.url = url;
	}

	/**
	 * The execute arguments are ignored; the request always uses the url given to the constructor.
	 */
	protected ArrayList<IData> doInBackground(String... arg0) {
		ArrayList<IData> data = null;
		try {
			String jsonString = HttpConnect.getHttpString(url);
			JSONObject obj = new JSONObject(jsonString);
			data = new ArrayList<IData>();
			switch (type) {
			case SDKType.TYPE_GAME_RANK: {
				JSONObject ext = obj.getJSONObject("ext");
				PageBean pagebean = new PageBean(ext);
				objectList = new ArrayList<Object>();
				objectList.add(pagebean);
				JSONArray gameArray = ext.getJSONArray("content");
				for (int i = 0, count = gameArray.length(); i < count; i++) {
					data.add(new GameRankBean(gameArray.optJSONObject(i)));
				}
				break;
			}
			case SDKType.TYPE_GAME_SCORE_INFO: {
				// A missing code counts as 404, so only an explicit 0 adds the single bean; any
				// other code gives an empty list along with that code.
				int code = obj.optInt("code", 404);
				if (code == 0) {
					JSONObject ext = obj.getJSONObject("ext");
					data.add(new GameRankBean(ext));
				}
				resultCode = code;
				break;
			}
			case SDKType.TYPE_GAME_RECOMMEND: {
				JSONObject ext = obj.getJSONObject("ext");
				PageBean pagebean = new PageBean(ext);
				objectList = new ArrayList<Object>();
				objectList.add(pagebean);
				JSONArray gameArray = ext.getJSONArray("content");
				for (int i = 0, count = gameArray.length(); i < count; i++) {
					data.add(new GameBean(gameArray.optJSONObject(i)));
				}
				break;
			}

			case SDKType.TYPE_GAME_DEVELOP_HOME:
			case SDKType.TYPE_GAME_DEVELOP: {
				JSONObject ext = obj.getJSONObject("ext");
				JSONArray gameArray = ext.getJSONArray("content");
				int count = gameArray.length();
				// The home variant keeps at most four games: a content array of 7 entries yields 4
				// beans, one of 3 yields 3.
				if (type == SDKType.TYPE_GAME_DEVELOP_HOME && count > 4) {
					count = 4;
				}
				for (int i = 0; i < count; i++) {
					data.add(new GameBean(gameArray.optJSONObject(i)));
				}
				break;
			}
			}
		} catch (Exception e) {
			// Returning null rather than the partly filled list lets the callback tell a failed
			// request from an empty one.
			Trace.w("SNS_SDK",e.getLocalizedMessage());
			return null;
		}
		return data;
	}

	/**
	 * The dismissal is posted with runOnUiThread, so it runs on the UI thread whichever thread
	 * calls this.
	 */
	public void interrupt(boolean mayInterruptIfRunning) {
		this.cancel(mayInterruptIfRunning);
		if (progressDialog != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onPostExecute(ArrayList<IData> result) {
		if (hasProgressbar && progressDialog != null) {
			progressDialog.dismiss();
		}
		if (iResponse != null) {
			Object[] os = null;
			// The extras array stays null when no PageBean was collected, so callbacks must
			// null-check it.
			if (objectList != null && !objectList.isEmpty()) {
				os = new Object[objectList.size()];
				objectList.toArray(os);
			}
			iResponse.response(result, resultCode, os);
		}
	}
}
