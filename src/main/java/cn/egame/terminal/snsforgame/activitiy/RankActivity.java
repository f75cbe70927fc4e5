/*
 * Shows a game leaderboard screen with two tabs: today's ranking and the all-time ranking. Each
 * tab has a top-ten list and a panel with the current player's name, score, rank and the player
 * just above them. onCreate builds the views and loads the day tab at once. The total tab loads
 * only the first time it is picked. Each load is two requests. getUserInfo fills the player panel,
 * and getDayRankData or getTotalRankData fills the list. The list callbacks hide the progress bar
 * and show the retry button when no data comes back. Retry repeats both requests for whichever tab
 * is current.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.adapter.RankListAdapter;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;

import java.util.ArrayList;

/**
 * Handles tab switches through the RadioGroup listener. It also handles clicks on the close icon,
 * the retry button and the footers.
 */
public class RankActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * These are local tab codes, 0 and 1. The server query strings use "1" for today and "2" for
	 * total. For example, RANK_TYPE_TOTAL (1) corresponds to rank_type=2 in the URLs.
	 */
	public static final int RANK_TYPE_TODAY = 0;// 当天数据
	public static final int RANK_TYPE_TOTAL = 1;// 历史总榜

	private RadioGroup radioGroup;
	private RadioButton radioButtonDay, radioButtonTotal;
	private ProgressBar progressbar;
	protected GetListIconAsyncTask getIconAsyncTask;
	private GetListIconAsyncTask getTotalIconAsyncTask;
	private GetIconAsyncTask getGameIconTask;
	private ListView listView;
	private ListView totalListView;
	private ImageView iv_close;
	private LinearLayout checkMore;
	private Button rank_retry;

	private TextView tv_name, tv_score, tv_rank, tv_catch_who; // 当日榜
	private TextView tv_name_total, tv_score_total, tv_rank_total,
			tv_catch_who_total; // 历史总榜

	private RankListAdapter adapter;
	private RankListAdapter totalAdapter;
	/**
	 * Holds the last player record from getUserInfo. The score setters read its rank unit, so it
	 * must be assigned before they run.
	 */
	public GameRankBean rankBean;
	private GetDataTask dayTask;
	private GetDataTask totalTask;
	private GetDataTask userTask;
	/**
	 * Stays true until the total tab is first selected. After that, switching back to total only
	 * toggles visibility and sends no request.
	 */
	private boolean isfirst = true;
	private RelativeLayout view;

	private RelativeLayout user_infomation;

	private ImageView head_icon;

	/**
	 * Read by onClick to decide which tab retry reloads. It is also sent with the "see more"
	 * message.
	 */
	private int currentRankType = RANK_TYPE_TODAY;

	/**
	 * 获取天榜
	 */
	private void getDayRankData() {
		// Requests the first page of ten day-rank entries, with rank_type=1, for the logged-in
		// token and the current game id. The callback runs when the task finishes.
		dayTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> datas, int code,
					Object... extras) {
				// Hidden on both success and failure. This is the list callback that ends the
				// loading state. The user-info callback never touches the progress bar.
				hideProgressBar();
				if (datas != null) {
					rank_retry.setVisibility(View.GONE);
					// An adapter is created only once. Later successful loads reuse the existing
					// instance.
					if (adapter == null) {
						adapter = new RankListAdapter(RankActivity.this,
								listView, datas);
					}
					listView.setAdapter(adapter);
					// Any earlier icon task for this list is cancelled before a new one starts.
					// Repeated retries therefore do not leave several loaders running on the same
					// ListView.
					CommunityUtils.cancelIconTask(getIconAsyncTask);
					getIconAsyncTask = new GetListIconAsyncTask(listView);
					getIconAsyncTask.execute();

				} else {
					rank_retry.setVisibility(View.VISIBLE);
				}

			}
		}, GetDataTask.SDKType.TYPE_GAME_RANK, false, true,
				UrlConfig.getGameRankUrl() + "access_token="
						+ AccountKeeper.getToken(getApplicationContext())
						+ "&score_key=mark" + "&rank_type=" + 1
						+ "&page=0&page_size=10" + "&gid=" + EgameSns.gameId);
		dayTask.execute();

	}

	/**
	 * 获取总榜
	 */
	private void getTotalRankData() {
		// Same flow as the day ranking, but with rank_type=2. It fills totalListView and uses its
		// own adapter and icon task, so the two lists never share state.
		totalTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> datas, int code,
					Object... extras) {

				hideProgressBar();
				if (datas != null) {
					rank_retry.setVisibility(View.GONE);
					if (totalAdapter == null) {
						totalAdapter = new RankListAdapter(RankActivity.this,
								totalListView, datas);
					}
					totalListView.setAdapter(totalAdapter);
					CommunityUtils.cancelIconTask(getTotalIconAsyncTask);
					getTotalIconAsyncTask = new GetListIconAsyncTask(totalListView);
					getTotalIconAsyncTask.execute();

				} else {
					rank_retry.setVisibility(View.VISIBLE);
				}

			}
		}, GetDataTask.SDKType.TYPE_GAME_RANK, false, true,
				UrlConfig.getGameRankUrl() + "access_token="
						+ AccountKeeper.getToken(getApplicationContext())
						+ "&score_key=mark" + "&rank_type=" + 2
						+ "&page=0&page_size=10" + "&gid=" + EgameSns.gameId);
		totalTask.execute();
	}

	/**
	 * 
	 * 获取用户游戏数据
	 * 
	 * 
	 */
	private void getUserInfo(final String rank_type) {

		// Requests the player's own score record. rank_type is the server code, "1" for today or
		// "2" for total, and it picks which panel views get filled.
		userTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> datas, int code,
					Object... extras) {

				// A null result means the request failed, and the else branch writes placeholder
				// text. An empty list changes nothing, so the panel keeps its current contents.
				if (datas != null) {

					if (!datas.isEmpty()) {
						rankBean = (GameRankBean) datas.get(0);
						if ("1".equals(rank_type)) {
							setName(rankBean.getNicknameStr());
							// There are three cases. A score of 0 shows the not-yet-ranked texts.
							// A rank of 1 shows the top-player texts. Otherwise the panel shows
							// the score, "rank/all" such as "5/120" for rank 5 of 120 players, and
							// the nickname of the player just ahead.
							if (rankBean.getScore() == 0) {
								setNoRank();
							} else if (rankBean.getCount_rank() == 1) {
								setFirst(String.valueOf(rankBean.getScore()));
							} else {
								setScore(String.valueOf(rankBean.getScore()));
								setRankNum(rankBean.getCount_rank() + "/"
										+ rankBean.getCount_all());
								setPreName(rankBean.getPre_nickname());
							}
						} else if ("2".equals(rank_type)) {
							setTotalName(rankBean.getNicknameStr());
							if (rankBean.getScore() == 0) {
								setNoTotalRank();
							} else if (rankBean.getCount_rank() == 1) {
								setTotalFirst(String.valueOf(rankBean
										.getScore()));
							} else {
								setTotalScore(String.valueOf(rankBean
										.getScore()));
								setTotalRankNum(rankBean.getCount_rank()
										+ "/" + rankBean.getCount_all());
								setTotalPreName(rankBean.getPre_nickname());
							}
						}

						// Both tabs share one head icon view, so the later user-info response
						// decides which avatar is shown. The URL is stored as the view's tag, and
						// the default avatar resource is passed to the icon task.
						ImageView headImage = getHeadIv();
						headImage.setTag(rankBean.getHead_url());
						getGameIconTask = new GetIconAsyncTask(
								getResources().getIdentifier(
										"egame_default_avatar", "drawable",
										getPackageName()),
								new ImageView[] { headImage });
						getGameIconTask.setType(GetIconAsyncTask.TYPE_BACKGROUND);
						getGameIconTask.execute();
					}

				} else {
					// The failure text goes only to the views of the tab this request was for.
					if ("1".equals(rank_type)) {
						// 显示无数据界面
						setInternetErrorData();
					} else if ("2".equals(rank_type)) {
						setTotalInternetErrorData();
					}
				}

			}
		}, GetDataTask.SDKType.TYPE_GAME_SCORE_INFO, false, true,
				UrlConfig.getGameScoreInfoUrl() + "access_token="
						+ AccountKeeper.getToken(getApplicationContext())
						+ "&gid=" + EgameSns.gameId + "&score_key=mark"
						+ "&rank_type=" + rank_type);
		userTask.execute();
	}

	private void hideProgressBar() {
		progressbar.setVisibility(View.GONE);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 切换日榜与总榜
		radioGroup.setOnCheckedChangeListener(this);
		// 关闭界面
		iv_close.setOnClickListener(this);
		// 查看更多
		checkMore.setOnClickListener(this);
		// 重新加载
		rank_retry.setOnClickListener(this);
	}

	private void initView(View contentView) {
		// Every view is looked up by resource name through getIdentifier, in the running package,
		// rather than through compiled R constants. getIdentifier returns 0 when a name does not
		// exist.
		radioGroup = (RadioGroup) contentView.findViewById(getResources()
				.getIdentifier("radiogroup", "id", getPackageName()));
		radioButtonDay = (RadioButton) contentView.findViewById(getResources()
				.getIdentifier("rb_day", "id", getPackageName()));
		radioButtonTotal = (RadioButton) contentView.findViewById(getResources()
				.getIdentifier("rb_total", "id", getPackageName()));
		progressbar = (ProgressBar) contentView.findViewById(getResources()
				.getIdentifier("progressbar", "id", getPackageName()));
		// 重新加载按钮
		rank_retry = (Button) contentView.findViewById(getResources()
				.getIdentifier("rank_retry", "id", getPackageName()));
		totalListView = (ListView) contentView.findViewById(getResources()
				.getIdentifier("lv_totalrank", "id", getPackageName()));
		// A null divider removes the separator lines between rows in both lists.
		totalListView.setDivider(null);
		listView = (ListView) contentView.findViewById(getResources()
				.getIdentifier("lv_dayrank", "id", getPackageName()));
		listView.setDivider(null);
		// 查看更多
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This inflates the footer layout with no parent. The "see more" item inside it becomes
		// the day list's footer.
		View parent = mInflater.inflate(getResources().getIdentifier(
				"egame_download_more", "layout", getPackageName()), null);

		user_infomation = (RelativeLayout) contentView
				.findViewById(getResources().getIdentifier("user_infomation",
						"id", getPackageName()));
		// Guest accounts never see the player info panel. Only logged-in users get it.
		if (!AccountKeeper.isGuest(getApplicationContext())) {
			user_infomation.setVisibility(View.VISIBLE);
		} else {
			user_infomation.setVisibility(View.GONE);
		}

		head_icon = (ImageView) contentView.findViewById(getResources()
				.getIdentifier("head_icon", "id", getPackageName()));
		tv_name = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_name", "id", getPackageName()));
		tv_name_total = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_name_total", "id", getPackageName()));
		tv_rank = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_rank", "id", getPackageName()));
		tv_rank_total = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_rank_total", "id", getPackageName()));
		tv_catch_who = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_catch_who", "id", getPackageName()));
		tv_catch_who_total = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_catch_who_total", "id", getPackageName()));
		tv_score = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_score", "id", getPackageName()));
		tv_score_total = (TextView) contentView.findViewById(getResources()
				.getIdentifier("tv_score_total", "id", getPackageName()));
		iv_close = (ImageView) contentView.findViewById(getResources()
				.getIdentifier("iv_close", "id", getPackageName()));

		checkMore = (LinearLayout) parent.findViewById(getResources()
				.getIdentifier("rl_download", "id", getPackageName()));

		// Footers are added here, before any adapter is set in the data callbacks.
		listView.addFooterView(checkMore);
		// 每个列表各用一个"查看更多", 一个view不能同时属于两个列表
		View totalMore = mInflater.inflate(getResources().getIdentifier(
				"egame_download_more", "layout", getPackageName()), null);
		// The total list's footer uses the same click listener. onClick dispatches by comparing
		// view ids.
		totalMore.setOnClickListener(this);
		totalListView.addFooterView(totalMore);
	}

	private void setDayViewVisible() {

		// The name views switch with INVISIBLE, so the hidden one still holds its layout space.
		// The other tab views use GONE. Each call also records a page-view log for the day tab.
		tv_name.setVisibility(View.VISIBLE);
		tv_name_total.setVisibility(View.INVISIBLE);
		tv_score.setVisibility(View.VISIBLE);
		tv_score_total.setVisibility(View.GONE);
		tv_rank.setVisibility(View.VISIBLE);
		tv_catch_who.setVisibility(View.VISIBLE);
		tv_rank_total.setVisibility(View.GONE);
		tv_catch_who_total.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		totalListView.setVisibility(View.GONE);
		OperatorLog.recordPageLog(this, OperatorLog.PageCode.FLOAT_RANK_TODAY);
	}

	private void setTotalViewVisible() {
		// Mirrors setDayViewVisible for the total tab and logs the total page code instead.
		tv_name.setVisibility(View.INVISIBLE);
		tv_name_total.setVisibility(View.VISIBLE);
		tv_score.setVisibility(View.GONE);
		tv_score_total.setVisibility(View.VISIBLE);
		tv_rank_total.setVisibility(View.VISIBLE);
		tv_catch_who_total.setVisibility(View.VISIBLE);
		tv_rank.setVisibility(View.GONE);
		tv_catch_who.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		totalListView.setVisibility(View.VISIBLE);
		OperatorLog.recordPageLog(this, OperatorLog.PageCode.FLOAT_RANK_ALL);
	}

	private void showProgressBar() {
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the head icon
	 */
	public ImageView getHeadIv() {
		return head_icon;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Anything other than the day button counts as the total tab. The checked button gets the
		// highlight color and the other gets 0xFFFFFFFF.
		if (checkedId == radioButtonDay.getId()) {
			currentRankType = RANK_TYPE_TODAY;
			radioButtonDay.setTextColor(0xFF5DBD00);
			radioButtonTotal.setTextColor(0xFFFFFFFF);
			setDayViewVisible();
		} else {
			currentRankType = RANK_TYPE_TOTAL;
			radioButtonDay.setTextColor(0xFFFFFFFF);
			radioButtonTotal.setTextColor(0xFF5DBD00);
			setTotalViewVisible();

			// 首次单击总榜时，同时去加载总榜数据
			if (isfirst) {
				// The player record, progress bar and list load all start together. Only the list
				// callback hides the progress bar again.
				getUserInfo("2");
				showProgressBar();
				getTotalRankData();
				isfirst = false;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// "See more" posts ENTER_RANK to EgameSns.handler, with the boxed current tab code as the
		// message object, and then closes this screen.
		if (v.getId() == checkMore.getId()) {
			EgameSns.handler.sendMessage(EgameSns.handler.obtainMessage(
					EgameSns.ENTER_RANK, currentRankType));
			finish();
		} else if (v.getId() == iv_close.getId()) {
			finish();
		} else if (v.getId() == rank_retry.getId()) {

			// Retry hides itself and reloads both the player panel and the list, but only for the
			// current tab. The other tab keeps whatever it already shows.
			if (currentRankType == RANK_TYPE_TODAY) {
				rank_retry.setVisibility(View.GONE);
				showProgressBar();
				getUserInfo("1");
				// 加载日排行
				getDayRankData();
			} else if (currentRankType == RANK_TYPE_TOTAL) {
				rank_retry.setVisibility(View.GONE);
				showProgressBar();
				getUserInfo("2");
				// 加载总排行
				getTotalRankData();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-less window feature has to be requested before setContentView. This order is
		// required by the Android window API.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int id = getResources().getIdentifier("egame_rank", "layout",
				getPackageName());
		view = (RelativeLayout) mInflater.inflate(id, null);
		setContentView(view);

		// Views must be bound before initEvent attaches listeners and before the loads below touch
		// progressbar or rank_retry.
		initView(view);
		initEvent();
		setDayViewVisible();
		// The day tab is shown and loaded right away. The total tab waits for its first selection
		// in onCheckedChanged.
		showProgressBar();
		getUserInfo("1");
		getDayRankData();

	}

	/**
	 * 设置第一
	 * 
	 * @param score
	 */
	public void setFirst(String score) {
		// These texts use HTML font tags through Html.fromHtml, so parts of a single TextView can
		// have different colors.
		tv_rank.setText(Html.fromHtml("<font color=#ff642e>当前全站排名第一</font>"));
		tv_score.setText(Html.fromHtml("<font color=#ff642e>" + score
				+ "</font><font color=#888888> " + rankBean.getRankUnit()
				+ "</font>"));
		tv_catch_who.setText(Html
				.fromHtml("<font color=#429fff>偶像！大神！游戏界的小霸王！</font>"));
	}

	/**
	 * Placeholder texts for a failed day request. Only the day-tab views change.
	 */
	public void setInternetErrorData() {
		tv_name.setText("暂无数据");
		tv_score.setText("暂无数据");
		tv_rank.setText("全站排名:暂无数据");
		tv_catch_who.setText("即将赶超：暂无数据");

	}

	public void setName(String name) {
		tv_name.setText(name);
		tv_name.setVisibility(View.VISIBLE);
	}

	/**
	 * 未上榜
	 */
	public void setNoRank() {
		// Used when the day score is 0, meaning nothing has been uploaded today.
		tv_score.setText("未上传成绩");
		tv_rank.setText(Html.fromHtml("<font color=#FF642E>今日尚未赢取排名</font>"));
		tv_catch_who.setText(Html
				.fromHtml("<font color=#429fff>立刻开始游戏展现实力吧!</font>"));

	}

	public void setNoTotalRank() {
		tv_score_total.setText("未上传成绩");
		tv_rank_total.setText(Html
				.fromHtml("<font color=#FF642E>新手报到暂无排行</font>"));
		tv_catch_who_total
				.setText(Html
						.fromHtml("<font color=#429fff>赶紧玩游戏与其它玩家拼成绩吧</font>"));

	}

	/**
	 * 即将赶超
	 * 
	 * @param preName
	 */
	public void setPreName(String preName) {
		// preName is inserted straight into the HTML string, so markup inside a nickname would be
		// interpreted by Html.fromHtml.
		tv_catch_who.setText(Html.fromHtml("<font color=#888888>即将赶超：</font>"
				+ "<font color=#429fff>" + preName + "</font>"));
	}

	/**
	 * 当前排名
	 * 
	 * @param rankNum
	 */
	public void setRankNum(String rankNum) {
		// rankNum arrives already formatted as "rank/all" from getUserInfo.
		tv_rank.setText(Html.fromHtml("<font color=#888888>全站排名：</font>"
				+ "<font color=#ff642e>" + rankNum + "</font>"));
	}

	/**
	 * 设置分数
	 * 
	 * @param score
	 */
	public void setScore(String score) {
		// The score is followed by the unit from rankBean. A null rankBean here would throw.
		tv_score.setText(Html.fromHtml("<font color=#ff642e>" + score
				+ "</font><font color=#888888> " + rankBean.getRankUnit()
				+ "</font>"));
	}

	/**
	 * 总榜：设置第一
	 * 
	 * @param score
	 */
	public void setTotalFirst(String score) {
		tv_rank_total.setText(Html.fromHtml("<font color=#ff642e>当前全站排名第一</font>"));
		tv_score_total.setText(Html.fromHtml("<font color=#ff642e>" + score
				+ "</font><font color=#888888> " + rankBean.getRankUnit()
				+ "</font>"));
		tv_catch_who_total.setText(Html
				.fromHtml("<font color=#429fff>偶像！大神！游戏界的小霸王！</font>"));
	}

	/**
	 * Placeholder texts for a failed total request. Only the total-tab views change.
	 */
	public void setTotalInternetErrorData() {
		tv_name_total.setText("暂无数据");
		tv_score_total.setText("暂无数据");
		tv_rank_total.setText("全站排名:暂无数据");
		tv_catch_who_total.setText("即将赶超:暂无数据");

	}

	public void setTotalName(String name) {
		tv_name_total.setText(name);
		tv_name_total.setVisibility(View.VISIBLE);
	}

	/**
	 * 总榜即将赶超
	 * 
	 * @param preName
	 */
	public void setTotalPreName(String preName) {
		tv_catch_who_total
				.setText(Html.fromHtml("<font color=#888888>即将赶超：</font>"
						+ "<font color=#429fff>" + preName + "</font>"));
	}

	/**
	 * 总榜当前排名
	 * 
	 * @param rankNum
	 */
	public void setTotalRankNum(String rankNum) {
		tv_rank_total
				.setText(Html.fromHtml("<font color=#888888>全站排名：</font>"
						+ "<font color=#ff642e>" + rankNum + "</font>"));
	}

	/**
	 * 总榜设置分数
	 * 
	 * @param score
	 */
	public void setTotalScore(String score) {
		// Same format as setScore, with the value and rank unit written to the total-tab score
		// view.
		tv_score_total.setText(Html.fromHtml("<font color=#ff642e>" + score
				+ "</font><font color=#888888> " + rankBean.getRankUnit()
				+ "</font>"));
	}
}
