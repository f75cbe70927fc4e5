/*
 * Shows a two-tab list of games. Developer games load as soon as the activity is created, and the
 * recommended tab loads its first page only the first time it is selected. recommendType records
 * the visible tab (0 developer, 1 recommended); it decides what the retry button reloads and which
 * message the "check more" footer sends to EgameSns.handler before the activity finishes. Each
 * load runs a GetDataTask whose callback hides the progress bar. It then either fills the matching
 * list and starts an icon task for it, or shows the retry button when the list is null.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.adapter.MoreGameAdapter;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;

import java.util.ArrayList;

/**
 * 显示更多游戏界面
 */
public class MoreGameActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private ProgressBar progressbar;
	private RadioGroup radioGroup;
	private RadioButton radioButtonRecommend, radioButtonCp;
	private ListView recommendListView, cpListView;
	private LinearLayout checkMore;
	private ImageView iv_close_moregame;
	private Button moregame_retry;
	private MoreGameAdapter recommendAdapter, cpMoreGameAdapter;
	/**
	 * Holds whichever data task was started last, since both loaders overwrite it.
	 */
	private GetDataTask task;
	/**
	 * Set to false as soon as the recommended request starts, so a failed first load can only be
	 * repeated through the retry button, not by switching tabs again.
	 */
	private boolean isfirst_moregame = true;
	private GetListIconAsyncTask getIconAsyncTask;
	private GetListIconAsyncTask getRecommendIconAsyncTask;
	/** 0--开发商推荐 1--游戏推荐 **/
	private int recommendType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layouts and ids are looked up by name in the host package. getIdentifier returns 0 for a
		// missing name, which makes the inflate or later lookups fail.
		int layoutResId = getResources().getIdentifier("egame_more_game",
				"layout", getPackageName());
		View view = inflater.inflate(layoutResId, null);
		setContentView(view);
		initView(view);
		initEvent();
		// Shows the progress bar first, then requests the developer list, which matches
		// recommendType's initial value 0.
		showMoreGameProgressBar();
		getCpMoreGames();
	}

	private void initEvent() {
		iv_close_moregame.setOnClickListener(this);
		checkMore.setOnClickListener(this);
		moregame_retry.setOnClickListener(this);
	}

	private void initView(View view) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerview = inflater.inflate(
				getResources().getIdentifier("egame_download_more", "layout",
						getPackageName()), null);
		progressbar = (ProgressBar) view.findViewById(getResources()
				.getIdentifier("progressbar", "id", getPackageName()));
		moregame_retry = (Button) view.findViewById(getResources()
				.getIdentifier("moregame_retry", "id", getPackageName()));
		// checkMore points into the recommended list's footer. Its id is reused below to find the
		// same view inside the developer list's separate footer.
		checkMore = (LinearLayout) footerview.findViewById(getResources()
				.getIdentifier("rl_download", "id", getPackageName()));
		radioGroup = (RadioGroup) view.findViewById(getResources()
				.getIdentifier("morgame_radiogroup", "id", getPackageName()));
		radioButtonRecommend = (RadioButton) view.findViewById(getResources()
				.getIdentifier("rb_recommend", "id", getPackageName()));
		radioButtonCp = (RadioButton) view.findViewById(getResources()
				.getIdentifier("rb_cp", "id", getPackageName()));
		radioGroup.setOnCheckedChangeListener(this);
		iv_close_moregame = (ImageView) view.findViewById(getResources()
				.getIdentifier("iv_close_moregame", "id", getPackageName()));
		recommendListView = (ListView) view.findViewById(getResources()
				.getIdentifier("lv_recommend_morgame", "id", getPackageName()));
		recommendListView.setDivider(null);
		recommendListView.setClickable(false);
		// The false flag makes the footer row non-selectable as a list item, so clicks reach it
		// only through its own listener.
		recommendListView.addFooterView(footerview, null, false);
		cpListView = (ListView) view.findViewById(getResources()
				.getIdentifier("lv_cp_moregame", "id", getPackageName()));
		cpListView.setDivider(null);
		cpListView.setClickable(false);
		// 每个列表各用一个"查看更多", 一个view不能同时属于两个列表
		View cpFooterview = inflater.inflate(
				getResources().getIdentifier("egame_download_more", "layout",
						getPackageName()), null);
		// The buttons in both footers share checkMore's id, so onClick handles either one through
		// the same id comparison.
		cpFooterview.findViewById(checkMore.getId()).setOnClickListener(this);
		cpListView.addFooterView(cpFooterview, null, false);
		OperatorLog.recordPageLog(MoreGameActivity.this,
				OperatorLog.PageCode.FLOAT_DEVELOPER_GAME);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the recommended button is treated as the developer tab.
		if (checkedId == radioButtonRecommend.getId()) {
			recommendType = 1;
			radioButtonRecommend.setTextColor(0xFF5DBD00);
			radioButtonCp.setTextColor(0xFFFFFFFF);
			recommendListView.setVisibility(View.VISIBLE);
			cpListView.setVisibility(View.GONE);
			if (isfirst_moregame) {
				showMoreGameProgressBar();
				getRecommendGames();
				isfirst_moregame = false;
			}
			OperatorLog.recordPageLog(MoreGameActivity.this,
					OperatorLog.PageCode.FLOAT_RECOMMEND_GAME);
		} else {
			recommendType = 0;
			radioButtonRecommend.setTextColor(0xFFFFFFFF);
			radioButtonCp.setTextColor(0xFF5DBD00);
			recommendListView.setVisibility(View.GONE);
			cpListView.setVisibility(View.VISIBLE);
			OperatorLog.recordPageLog(MoreGameActivity.this,
					OperatorLog.PageCode.FLOAT_DEVELOPER_GAME);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == iv_close_moregame.getId()) {
			MoreGameActivity.this.finish();
		} else if (v.getId() == checkMore.getId()) {
			// Type 0 sends ENTER_DEVELOP_GAME and type 1 sends ENTER_MORE_GAME. The handler then
			// opens the matching community page with the game id and, if present, the token.
			if (recommendType == 0) {
				EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_DEVELOP_GAME);
			} else if (recommendType == 1) {
				EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_MORE_GAME);

			}
			// Closes this screen after the message is queued.
			this.finish();
		} else if (v.getId() == moregame_retry.getId()) {
			// Retries only the visible tab, hiding the retry button and showing the progress bar
			// until the response arrives.
			if (recommendType == 0) {
				moregame_retry.setVisibility(View.GONE);
				showMoreGameProgressBar();
				getCpMoreGames();
			} else if (recommendType == 1) {
				moregame_retry.setVisibility(View.GONE);
				showMoreGameProgressBar();
				getRecommendGames();
			}
		}
	}

	private void showMoreGameProgressBar() {
		progressbar.setVisibility(View.VISIBLE);
	}

	private void hideMoreGameProgressBar() {
		progressbar.setVisibility(View.GONE);
	}

	private void getCpMoreGames() {
		// Requests page 0 with 10 items of the developer list for EgameSns.gameId.
		task = new GetDataTask(this, new IResponse() {

			@Override
			public void response(final ArrayList<IData> list, final int code,
					Object... params) {
				// Hidden for both outcomes. code is not inspected; only whether the list is null
				// decides success.
				hideMoreGameProgressBar();
				if (list != null) {
					moregame_retry.setVisibility(View.GONE);
					// The adapter is created on the first successful response and reused for any
					// later ones.
					if (cpMoreGameAdapter == null) {
						cpMoreGameAdapter = new MoreGameAdapter(list,
								MoreGameActivity.this);
					}
					cpMoreGameAdapter
							.setPageCode(OperatorLog.PageCode.FLOAT_DEVELOPER_GAME);
					cpListView.setAdapter(cpMoreGameAdapter);
					// Passes the previous icon task, which may be null on the first load, to
					// cancelIconTask before starting a new one for this list.
					CommunityUtils.cancelIconTask(getIconAsyncTask);
					getIconAsyncTask = new GetListIconAsyncTask(cpListView);
					getIconAsyncTask.execute();
				} else {
					moregame_retry.setVisibility(View.VISIBLE);
				}

			}
		}, GetDataTask.SDKType.TYPE_GAME_DEVELOP, false, true, UrlConfig
				.getGameDevelopUrl() + "&gid=" + EgameSns.gameId + "&page=0&page_size=10");
		task.execute();
	}

	private void getRecommendGames() {
		// Follows the same flow as getCpMoreGames for the recommended tab, with its own adapter
		// and icon task field.
		task = new GetDataTask(this, new IResponse() {

			@Override
			public void response(final ArrayList<IData> list, final int code,
					Object... params) {
				// As in the developer loader, a null list alone marks failure and brings back the
				// retry button.
				hideMoreGameProgressBar();
				if (list != null) {
					moregame_retry.setVisibility(View.GONE);
					if (recommendAdapter == null) {
						recommendAdapter = new MoreGameAdapter(list,
								MoreGameActivity.this);
					}
					recommendAdapter
							.setPageCode(OperatorLog.PageCode.FLOAT_RECOMMEND_GAME);
					// Setting the adapter here also makes the list visible content for the tab
					// that onCheckedChanged has already shown.
					recommendListView.setAdapter(recommendAdapter);
					CommunityUtils.cancelIconTask(getRecommendIconAsyncTask);
					getRecommendIconAsyncTask = new GetListIconAsyncTask(
							recommendListView);
					getRecommendIconAsyncTask.execute();
				} else {
					moregame_retry.setVisibility(View.VISIBLE);
				}

			}
		}, GetDataTask.SDKType.TYPE_GAME_RECOMMEND, false, true, UrlConfig
				.getRecommendGameUrl()
				+ AccountKeeper.getToken(getApplicationContext())
				+ "&page=0&page_size=10");
		task.execute();

	}

}
