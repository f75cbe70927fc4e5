/*
 * Routes messages posted to the SDK handler: each what code either shows or hides the bottom
 * popup, starts a background submit task, or opens a community or in-SDK page. While
 * EgameSns.gameState is false, every message is dropped. The popup lives in the shared field
 * EgameSns.popupWindow. Showing it posts a runnable that displays it and queues
 * DISMISS_THEY_ALSO_PLAY five seconds later, which hides it and clears the field. Score and
 * achievement submissions go through PreferenceStorage before sending, and their callbacks clear
 * that cache on result 0 or save the failed item back into it otherwise.
 */
package cn.egame.terminal.snsforgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameDynamic;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.SubmitAchievementTask;
import cn.egame.terminal.snsforgame.tasks.SubmitDynamicTask;
import cn.egame.terminal.snsforgame.tasks.SubmitScoreTask;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

/**
 * 处理SDK消息: 提交成绩/成就/动态, 打开社区页面, 显示或关闭弹窗
 */
class EgameSnsHandler extends Handler {
		/**
		 * Runs on the handler's looper. The type of message.obj depends on message.what, and an
		 * unknown code falls to default and does nothing.
		 */
		public void handleMessage(Message message) {
			// Checked before the switch, so no case below runs, not even dismiss, until the game
			// state flag is set.
			if (!EgameSns.gameState) {
				Trace.d("SNS_SDK", "游戏状态不正确，请检查是否正确调用gameInit方法以及参数是否正确");
				return;
			}
			switch (message.what) {
			case EgameSns.SHOW_THEY_ALSO_PLAY:
				try {
					// Built once and reused. Only the dismiss case sets the field back to null, so
					// a second show message before dismissal reuses the same window.
					if (EgameSns.popupWindow == null) {
						EgameSns.popupWindow = EgameSnsViewUtils.makePopupWindow(
								EgameSns.context,
								EgameSnsViewUtils
										.makeTheyAlsoPlayContentView(EgameSns.context),
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, true,
								android.R.anim.fade_in);
					}
					((Activity) EgameSns.context).getWindow().getDecorView()
							.post(new ShowTheyAlsoPlayRunnable());
				} catch (Exception e) {
					// Also catches the ClassCastException thrown when EgameSns.context is not an
					// Activity, so in that case the popup is skipped apart from this log line.
					Trace.e("SNS_SDK", e.getMessage());
				}

				break;

			case EgameSns.DISMISS_THEY_ALSO_PLAY:
				if (EgameSns.popupWindow != null) {
					if (EgameSns.popupWindow.isShowing()) {
						EgameSns.popupWindow.dismiss();
					}
					// Cleared even if the window was not showing, so the next show message builds
					// a fresh window.
					EgameSns.popupWindow = null;
				} 
				break;
			case EgameSns.SUBMIT_SCORE://提交排行榜成绩
				// 判断是否是可疑应用
				if (EgameSnsUtils.isInstallDubiousApp(EgameSns.context)) {
					EgameSnsViewUtils.showToast(EgameSns.context, "在您的手机上检测到可疑应用，成绩无法提交");
					// Returns instead of breaking; nothing follows the switch, so the effect is
					// the same and no task starts.
					return;
				}
				GameScore gameScore = (GameScore) message.obj;
				SubmitScoreCallback upLoadCallBack = new SubmitScoreCallback();
				// Sends whatever PreferenceStorage.getCacheGameScore returns for this score rather
				// than the score itself, and the callback then clears or rewrites that cache.
				new SubmitScoreTask(EgameSns.gameId, AccountKeeper.getToken(EgameSns.context),
						PreferenceStorage.getCacheGameScore(EgameSns.context, gameScore), upLoadCallBack).execute();

				break;
				
			case EgameSns.SUBMIT_ACHIEVEMENT://提交成就
				GameAchievement gameAchievement = (GameAchievement) message.obj;
				SubmitAchievementCallback achieveUpLoadCallBack = new SubmitAchievementCallback();
				new SubmitAchievementTask(EgameSns.gameId, AccountKeeper.getToken(EgameSns.context),
						PreferenceStorage.getCacheGameAchievement(EgameSns.context, gameAchievement), achieveUpLoadCallBack).execute();
				break;
				
			case EgameSns.SUBMIT_DYNAMIC://提交动态信息
				GameDynamic gameDynamic = (GameDynamic) message.obj;
				// Has no callback and no caching, so a dynamic that fails to send is not kept.
				new SubmitDynamicTask(EgameSns.gameId, AccountKeeper.getToken(EgameSns.context), gameDynamic).execute();
				break;
				
			case EgameSns.ENTER_SNS: //打开社区页

				Bundle mBundle1 = new Bundle();
				mBundle1.putInt("index", EgameSnsFinalUtils.GAME);
				EgameSnsUtils.intentSnsApp(EgameSns.context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, mBundle1);
				break;
				
			case EgameSns.ENTER_RANK: 
				
				// message.obj is optional here, but when present it must be an Integer or the cast
				// throws. With no object, the page opens with index_sec 0.
				int sec = 0;
				if(message.obj!=null)
					sec = (Integer) message.obj;
				Bundle bundle = new Bundle();
				bundle.putInt("gid", EgameSns.gameId);
				bundle.putInt("index", EgameSnsFinalUtils.RANK);
				bundle.putInt("index_sec", sec);
				// The token is added only when non-empty, so for a user with no stored token the
				// bundle has no token key at all.
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context)))
				{
					bundle.putString("token", AccountKeeper.getToken(EgameSns.context));
				}
				EgameSnsUtils.intentSnsApp(EgameSns.context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, bundle);
				break;
				
			case EgameSns.ENTER_RANK_BY_MODEL:
				
				// Requires a non-null obj, because toString on null throws NullPointerException
				// before any bundle is built.
				String model = message.obj.toString();
				Bundle forumBundle = new Bundle();
				forumBundle.putInt("gid", EgameSns.gameId);
				forumBundle.putInt("index", EgameSnsFinalUtils.RANK);
				forumBundle.putString("model", model);
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context)))
				{
					forumBundle.putString("token", AccountKeeper.getToken(EgameSns.context));
				}
				EgameSnsUtils.intentSnsApp(EgameSns.context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, forumBundle);
				
				break;
				
			case EgameSns.ENTER_MORE_GAME:
				Bundle bundle2 = new Bundle();
				bundle2.putInt("gid", EgameSns.gameId);
				bundle2.putInt("index", EgameSnsFinalUtils.MORE_GAME);
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context)))
				{
					bundle2.putString("token", AccountKeeper.getToken(EgameSns.context));
				}
				EgameSnsUtils.intentSnsApp(EgameSns.context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, bundle2);
				break;
				
			case EgameSns.ENTER_DEVELOP_GAME:
				
				Bundle bundle3 = new Bundle();
				bundle3.putInt("gid", EgameSns.gameId);
				bundle3.putInt("index", EgameSnsFinalUtils.DEVELOP_MORE_GAME);
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context)))
				{
					bundle3.putString("token", AccountKeeper.getToken(EgameSns.context));
				}
				EgameSnsUtils.intentSnsApp(EgameSns.context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME,bundle3);
				
				break;
				
			case EgameSns.SHOW_RANK:
				
				// The ENTER_ cases go through intentSnsApp, but these two start the SDK's own
				// activities directly from EgameSns.context.
				Intent intent1 = new Intent(EgameSns.context,RankActivity.class);
				EgameSns.context.startActivity(intent1);
				
				break;
			case EgameSns.SHOW_MORE_GAME:
				
				Intent intent = new Intent(EgameSns.context,MoreGameActivity.class);
				EgameSns.context.startActivity(intent);
				
				break;

			default:
				break;
			}

		}
			/** 显示“他们也在玩”弹窗, 5秒后关闭 */
		private class ShowTheyAlsoPlayRunnable implements Runnable {

			@Override
			public void run() {
				// Checked again because the runnable runs later on the UI thread, and a dismiss
				// may already have set the field to null.
				if (EgameSns.popupWindow != null) {
					EgameSns.popupWindow.showAtLocation(((Activity) EgameSns.context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					// 5秒后关闭“他们也在玩”弹窗
					EgameSns.handler.sendEmptyMessageDelayed(EgameSns.DISMISS_THEY_ALSO_PLAY, 5000);
				}
			}
		}

		/**
		 * Receives the result of SubmitScoreTask, where 0 counts as success and any other value as
		 * failure.
		 */
		private class SubmitScoreCallback implements SubmitScoreDelegate {

			// 提交成功时清除缓存成绩，失败时缓存本次成绩
			@Override
			public void setResponse(int result, GameScore cacheScore, HistoryBestScore historyBestScore) {
				// On success the score cache is cleared and a returned best score replaces the
				// stored one. A null best score leaves the stored one unchanged.
				if (result == 0) {
					PreferenceStorage.clearCacheGameScore(EgameSns.context);
					OperatorLog.recordActionLog(EgameSns.context, OperatorLog.ACTION_CODE.UPLOAD_SCORE);
					if (historyBestScore != null) {
						PreferenceStorage.saveHistoryBestScore(EgameSns.context, historyBestScore);
					}
				} else {
					// The failed score is stored so that the next submit picks it up through
					// getCacheGameScore.
					PreferenceStorage.saveCacheGameScore(EgameSns.context, cacheScore);
					// For these two codes the token is refreshed, but the cached score is not
					// resent here; it waits for the next submission.
					if (result == -302 || result == -301) {
						EgameSns.refreshToken();
					}
				}
			}
		}

		/**
		 * Handles the achievement cache the same way the score callback handles scores, but writes
		 * no action log on success.
		 */
		private class SubmitAchievementCallback implements SubmitAchievementDelegate {

			@Override
			public void setResponse(int result, CacheGameAchievement cacheAchievement,
					HistoryBestScore historyBestScore) {
				if (result == 0) {
					PreferenceStorage.clearCacheGameAchievement(EgameSns.context);
					if (historyBestScore != null) {//更新本地历史最好成绩
						PreferenceStorage.saveHistoryBestScore(EgameSns.context, historyBestScore);
					}
				} else {
					PreferenceStorage.saveCacheGameAchievement(EgameSns.context, cacheAchievement);
					if (result == -302 || result == -301) {
						EgameSns.refreshToken();
					}
				}
			}
		}
	}
