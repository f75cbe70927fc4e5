/*
 * Fetches the players who also play a game in the background, asking for a page size that depends
 * on screen orientation, then hands the response code and a TheyAlsoPlay holding the total and one
 * PlayInfo per user to the delegate on the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.content.res.Configuration;
import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTheyAlsoPlayDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.Iterator;

import org.json.JSONObject;

public class GetTheyAlsoPlayTask extends AsyncTask<String, Integer, Integer> {
	private int gameId;
	private String token;
	private TheyAlsoPlay theyAlsoPlay;
	private GetTheyAlsoPlayDelegate delegate;

	public GetTheyAlsoPlayTask(int gameId, String token,
			GetTheyAlsoPlayDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			// Reads the orientation from the static EgameSns.context, which must be set before the
			// task runs; otherwise the exception path returns 404.
			Configuration cfg = EgameSns.context.getResources().getConfiguration();
			int size = EgameSnsFinalUtils.THEY_ALSO_PLAY_PORTRAIT_NUMBER;
			if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				size = EgameSnsFinalUtils.THEY_ALSO_PLAY_LANDSCAPE_NUMBER;
			}
			String jsonString = HttpConnect.getHttpString(UrlConfig
					.getTheyAlsoPlayUrl(gameId, token, size));
			JSONObject json = new JSONObject(jsonString);

			code = json.optInt("code", 404);
			if (code != 0) {
				return code;
			}

			JSONObject ext = json.optJSONObject("ext");
			JSONObject ref_users = ext.optJSONObject("ref_users");
			// With no ref_users object the code stays 0 but theyAlsoPlay stays null, so the
			// delegate must accept a null result on success.
			if (ref_users != null) {
				JSONObject main = ext.optJSONObject("main");
				// A missing main object throws here and the whole result becomes 404.
				int total = main.optInt("total");
				theyAlsoPlay = new TheyAlsoPlay(total);				
				// The keys of ref_users are not kept; only each entry's id and head_url are
				// stored.
				Iterator<String> iterator = ref_users.keys();				
				while (iterator.hasNext()) {
					JSONObject ref_user = ref_users.getJSONObject(iterator.next());

					int id = ref_user.optInt("id");
					String head_url = ref_user.optString("head_url");

					PlayInfo playInfo = new PlayInfo(id, head_url);
					theyAlsoPlay.addPlayInfo(playInfo);
				}
			}

		} catch (Exception e) {
			Trace.w("SNS_SDK",e.getLocalizedMessage());
			return 404;
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, theyAlsoPlay);
		}
	}
}
