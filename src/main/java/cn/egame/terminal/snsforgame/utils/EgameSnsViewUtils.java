/*
 * Builds and shows the SDK's on-screen pieces: a network request for the player's score and rank
 * that ends in one of two welcome toasts, popup windows, the "they also play" list view, overlay
 * window parameters, two-button dialogs and a rate-limited plain toast. Every layout and view id
 * is looked up by name through getIdentifier against the host package, so those resources must
 * exist in the running app or inflation and findViewById fail. getScoreAndRank stores the first
 * response item in the static rankBean, which showScoreWelcome checks before filling the score and
 * rank views. The static mContent and mLastTime persist across showToast calls.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.listeners.TheyAlsoPlayListener;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetIconTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;

import java.util.ArrayList;
import java.util.List;

public class EgameSnsViewUtils {

	/**
	 * Text of the last toast shown by showToast, compared with new text to suppress quick repeats.
	 */
	private static CharSequence mContent = null;

	/**
	 * Wall-clock time in milliseconds at which showToast last displayed a toast.
	 */
	private static long mLastTime = 0;
	/**
	 * Window in milliseconds during which the same text is not shown again.
	 */
	private static final long SHORT_TIME = 2500;
	/**
	 * Set from the first item of the latest score response; showScoreWelcome fills its score and
	 * rank views only while this is non-null.
	 */
	public static GameRankBean rankBean;
	/**
	 * Holds the most recent request; each call to getScoreAndRank replaces it with a new task.
	 */
	protected static GetDataTask todayTask;

	/**
	 * Requests score info with the query access_token, gid (EgameSns.gameId), score_key=mark and
	 * rank_type, then shows a welcome toast from the callback. The context is cast to Activity, so
	 * any other Context type throws ClassCastException.
	 */
	public static void getScoreAndRank(final Context context,
			final boolean show, String rankType) {
		todayTask = new GetDataTask((Activity) context, new IResponse() {

			@Override
			public void response(ArrayList<IData> result, int code,
					Object... args) {
				// A null or empty result shows nothing and leaves rankBean unchanged.
				if (result != null && !result.isEmpty()) {
					rankBean = (GameRankBean) result.get(0);
					int score = rankBean.getScore();
					// A zero score means no ranking yet, so only the nickname welcome is shown.
					if (score == 0) {
						showWelcome(context, rankBean.getNicknameStr());
					} else {
						// Rank text is position over total, e.g. count_rank 12 and count_all 300
						// give "12/300".
						String rank = new StringBuilder(String.valueOf(rankBean
								.getCount_rank())).append("/")
								.append(rankBean.getCount_all()).toString();
						String unit = rankBean.getRankUnit();
						showScoreWelcome(context, rankBean.getNicknameStr(),
								score, rank, unit);
					}
				}
			}
		}, GetDataTask.SDKType.TYPE_GAME_SCORE_INFO, false, true, new StringBuilder(
				UrlConfig.getGameScoreInfoUrl()).append("access_token=")
				.append(AccountKeeper.getToken(context)).append("&gid=")
				.append(EgameSns.gameId).append("&score_key=mark")
				.append("&rank_type=").append(rankType).toString());
		todayTask.execute();
	}

	/**
	 * Returns null when contentView is null; otherwise a focusable popup that outside touches
	 * dismiss only if touchable is true.
	 */
	public static PopupWindow makePopupWindow(Context context, View contentView,
			int width, int height, boolean touchable, int animationStyle) {
		PopupWindow popWindow = null;
		if (contentView != null) {
			popWindow = new PopupWindow(contentView, width, height, true);
			// The empty BitmapDrawable gives the popup a background, which PopupWindow on older
			// platform versions needs before outside touches or the back key can dismiss it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setOutsideTouchable(touchable);
			popWindow.setAnimationStyle(animationStyle);
			popWindow.setTouchable(true);
			popWindow.setFocusable(true);
			// Lets the content view hold focus in touch mode so key events reach it while the
			// popup is open.
			contentView.setFocusableInTouchMode(true);
		}
		return popWindow;
	}

	/**
	 * Builds the list view from the TheyAlsoPlay data cached in preferences, or returns null when
	 * nothing is cached.
	 */
	public static View makeTheyAlsoPlayContentView(Context context) {
		TheyAlsoPlay theyAlsoPlay = PreferenceStorage
				.getTheyAlsoPlay(context);
		if (theyAlsoPlay != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(context.getResources()
					.getIdentifier("egame_they_also_play", "layout",
							context.getPackageName()), null);
			int totalNumber = theyAlsoPlay.getPlayTotalNumber();
			List<PlayInfo> list = theyAlsoPlay.getPlayInfoList();
			int size = list.size();
			// One listener serves the "more" text and every item; items are told apart by their
			// tag.
			TheyAlsoPlayListener listener = new TheyAlsoPlayListener();
			TextView txtTheyAlsoPlay = (TextView) contentView.findViewById(context.getResources().getIdentifier("egame_txt_they_also_play", "id", context.getPackageName()));
			TextView txtMoreTheyAlsoPlay = (TextView) contentView.findViewById(context.getResources().getIdentifier("egame_txt_more_they_also_play", "id", context.getPackageName()));
			txtMoreTheyAlsoPlay.setOnClickListener(listener);
			// The header is a format template filled with the total player count and rendered as
			// HTML.
			txtTheyAlsoPlay.setText(Html.fromHtml(String.format(EgameSnsFinalUtils.THEY_ALSO_PLAY_NUMBER_TXT, totalNumber)));
			LinearLayout linearLayout = (LinearLayout) contentView.findViewById(context.getResources().getIdentifier("egame_play_list", "id", context.getPackageName()));
			for (int i = 0; i < size; i++) {
				PlayInfo play = list.get(i);
				// Inflating with the parent but attachToRoot false gives the item the
				// LinearLayout's layout params; the explicit addView below then attaches it.
				View itemView =inflater.inflate(context.getResources()
						.getIdentifier("egame_they_also_play_item", "layout",
								context.getPackageName()), linearLayout, false);
				// The play id, as a string, is what the shared listener reads to know which item
				// was clicked.
				itemView.setTag(String.valueOf(play.getPlayId()));
				ImageView imgPlayIcon = (ImageView) itemView.findViewById(context.getResources().getIdentifier("egame_play_icon", "id", context.getPackageName()));
				// Each icon loads in its own background task and is set on the ImageView when it
				// finishes.
				new GetIconTask(imgPlayIcon, play.getPlayIconUrl(), context).execute();
				itemView.setOnClickListener(listener);
				linearLayout.addView(itemView);
			}
			return contentView;
		}
		return null;
	}

	/**
	 * Fills param in place for an overlay window; nothing is added to the window manager here.
	 */
	public static void setWindowManagerSetting(Context context,
			WindowManager windowManager, WindowManager.LayoutParams param,
			int xOffset, int yOffset) {
		param.format = PixelFormat.RGBA_8888;
		// Not focusable keeps key input with the window underneath; not touch modal lets touches
		// outside the overlay pass to windows behind it.
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With left-top gravity, x and y are pixel offsets from the screen's top-left corner.
		param.gravity = Gravity.LEFT | Gravity.TOP;
		param.x = xOffset;
		param.y = yOffset;
		param.width = WindowManager.LayoutParams.WRAP_CONTENT;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Builds and shows a two-button dialog at once; a null listener still leaves its button
	 * dismissing the dialog.
	 */
	public static void showDialog(Context context, String title,
			String message, String positiveButtonText,
			DialogInterface.OnClickListener positiveClickListener, String negativeButtonText,
			DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.setTitle(title).setMessage(message)
				.setPositiveButton(positiveButtonText, positiveClickListener)
				.setNegativeButton(negativeButtonText, negativeClickListener)
				.create();
		dialog.show();
	}

	/**
	 * Shows a long custom toast from the egame_welcome2 layout with the nickname in bold, pinned
	 * to the top centre.
	 */
	public static void showFirstWelcome(Context context, String name) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				context.getResources().getIdentifier("egame_welcome2",
						"layout", context.getPackageName()), null);
		TextView textName = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_nickname", "id", context.getPackageName()));
		textName.getPaint().setFakeBoldText(true);
		textName.setText(name);
		toast.setView(convertView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Same custom-toast pattern as the welcome toasts, showing msg in the egame_push_msg layout.
	 */
	public static void showPushMsg(Context context, String msg) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				context.getResources().getIdentifier("egame_push_msg",
						"layout", context.getPackageName()), null);
		TextView textPush = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_push_msg", "id", context.getPackageName()));
		textPush.setText(msg);
		toast.setView(convertView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Uses the egame_welcome layout; when rankBean is null only the name is filled and the score
	 * and rank views keep their layout defaults.
	 */
	public static void showScoreWelcome(Context context, String name,
			int score, String rank, String scoreUnit) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				context.getResources().getIdentifier("egame_welcome",
						"layout", context.getPackageName()), null);
		TextView textName = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_nickname", "id", context.getPackageName()));
		textName.getPaint().setFakeBoldText(true);
		textName.setText(name);
		if (rankBean != null) {
			TextView textScore = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_score", "id", context.getPackageName()));
			// Score is inserted into the WELCOME_SCORE template and rendered as HTML.
			textScore.setText(Html.fromHtml(String.format(EgameSnsFinalUtils.WELCOME_SCORE, score)));
			TextView textRankName = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_score_unit", "id", context.getPackageName()));
			textRankName.setText(scoreUnit);
			// The same variable is reused for the rank view, filled with rank through the
			// WELCOME_RANK template.
			textRankName = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_rank_name", "id", context.getPackageName()));
			textRankName.setText(Html.fromHtml(String.format(EgameSnsFinalUtils.WELCOME_RANK, rank)));
		}
		toast.setView(convertView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Null text is ignored. Example: "A" at 0 ms shows, "A" at 1000 ms is skipped, "B" at 1200 ms
	 * shows, and "A" at 1500 ms shows because it differs from the stored "B".
	 */
	public static void showToast(Context context, String content) {
		if (content != null
				&& (!content.equals(mContent) || System.currentTimeMillis()
						- mLastTime >= SHORT_TIME)) {
			mContent = content;
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			// The timestamp is taken after show, so the 2500 ms window counts from display.
			mLastTime = System.currentTimeMillis();
		}
	}

	/**
	 * Used for a zero score: the egame_welcome1 layout with only the bold nickname.
	 */
	public static void showWelcome(Context context, String name) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				context.getResources().getIdentifier("egame_welcome1",
						"layout", context.getPackageName()), null);
		TextView textName = (TextView) convertView.findViewById(context.getResources().getIdentifier("egame_txt_nickname", "id", context.getPackageName()));
		textName.getPaint().setFakeBoldText(true);
		textName.setText(name);
		toast.setView(convertView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
