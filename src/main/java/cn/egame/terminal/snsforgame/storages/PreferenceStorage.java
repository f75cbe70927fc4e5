/*
 * Persists the game's local state in Android SharedPreferences through static helpers: a login
 * token, IMSI and accumulated online time share one file, while user info, best score, suggested
 * games, other players, a cached score and cached achievements each live in a file named by
 * StorageUtils. Most getters rebuild their object from the stored keys and return null when a
 * gating value is missing or not positive, and every saver commits synchronously with commit().
 * List-shaped data is flattened into a size key plus index-suffixed keys, and the list savers
 * clear their file first so a shorter list leaves no stale entries.
 */
package cn.egame.terminal.snsforgame.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

import java.util.List;

/**
 * All members are static and no instance state is held, so every call reopens its preferences file
 * by name from the given Context.
 */
public class PreferenceStorage {
	
	/**
	 * Name of the file holding token, IMSI and online time, kept separate from the files named in
	 * StorageUtils.
	 */
	private static final String PREFERENCE_KEY = "preference_key";
	private static final String IMSI_KEY = "imsi_key";
	private static final String TOKEN_KEY = "token_key";
	private static final String ONLINE_TIME_KEY = "online_time";
	
	/**
	 * A null or empty token is ignored, so the previously stored token stays in place; this method
	 * cannot clear it.
	 */
	public static void writeToken(Context context,String token){
		if(!TextUtils.isEmpty(token)){
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(PREFERENCE_KEY,
							Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(TOKEN_KEY, token).commit();
		}
	}
	public static String readToken(Context context){
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCE_KEY,
						Context.MODE_PRIVATE);
		// Returns an empty string when no token has ever been written.
		return sharedPreferences.getString(TOKEN_KEY, "");
	}

	/**
	 * Same rule as writeToken: a null or empty IMSI leaves the stored value untouched.
	 */
	public static void writeImsi(Context context, String imsi) {
		if (!TextUtils.isEmpty(imsi)) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(PREFERENCE_KEY,
							Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(IMSI_KEY, imsi).commit();
		}
	}

	public static String readImsi(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCE_KEY,
						Context.MODE_PRIVATE);
		return sharedPreferences.getString(IMSI_KEY, "");
	}

	/**
	 * Synchronized on the class so that two concurrent appends cannot both read the same old total
	 * and lose one addition; e.g. stored 120 plus currentTime 30 gives 150. Negative amounts are
	 * dropped without a write.
	 */
	public static synchronized void appendOnlineTime(Context context, long currentTime) {
		if(currentTime>=0) {
			long onlineTime = getOnlineTime(context);
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(PREFERENCE_KEY,
							Context.MODE_PRIVATE);
			sharedPreferences.edit().putLong(ONLINE_TIME_KEY, onlineTime+currentTime).commit();
		}
	}

	/**
	 * Overwrites the total rather than adding to it; negative values are ignored.
	 */
	public static void setOnlineTime(Context context, long value) {
		if(value>=0) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(PREFERENCE_KEY,
							Context.MODE_PRIVATE);
			sharedPreferences.edit().putLong(ONLINE_TIME_KEY, value).commit();
		}
	}

	public static long getOnlineTime(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCE_KEY,
						Context.MODE_PRIVATE);
		return sharedPreferences.getLong(ONLINE_TIME_KEY, 0L);
	}
	
	/**
	 * Returns null unless a positive user id is stored, so both a fresh install and a saved id of
	 * 0 read as no user. The phone number falls back to eleven zeros when absent.
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo userInfo = null;
		SharedPreferences preferences = context
				.getSharedPreferences(StorageUtils.STORE_USER_DATA_NAME, Context.MODE_PRIVATE);
		int userId = preferences.getInt(StorageUtils.USER_ID, 0);
		if (userId > 0) {
			String nickname = preferences.getString(
					StorageUtils.USER_NICKNAME, "");
			String phoneNum = preferences.getString(
					StorageUtils.USER_PHONENUM, "00000000000");
			userInfo = new UserInfo(userId, nickname, phoneNum);
		}
		return userInfo;
	}

	/**
	 * Null input is ignored; the id is written as given, so saving a user with id 0 or less makes
	 * getUserInfo return null afterwards.
	 */
	public static void saveUserInfo(Context context,
			UserInfo userInfo) {
		if (userInfo != null) {
			context
					.getSharedPreferences(StorageUtils.STORE_USER_DATA_NAME, Context.MODE_PRIVATE)
					.edit()
					.putInt(StorageUtils.USER_ID, userInfo.getUserId())
					.putString(StorageUtils.USER_NICKNAME,
							userInfo.getNickname())
					.putString(StorageUtils.USER_PHONENUM,
							userInfo.getPhoneNum())
					.commit();
		}
	}

	/**
	 * Gated on the best score: a missing or non-positive score yields null even if the other
	 * fields are present.
	 */
	public static HistoryBestScore getHistoryBestScore(Context context) {
		HistoryBestScore historyBestScore = null;
		SharedPreferences preferences = context
				.getSharedPreferences(
						StorageUtils.STORE_BEST_SCORE_DATA_NAME, Context.MODE_PRIVATE);
		int bestScore = preferences.getInt(StorageUtils.BEST_SCORE, 0);
		if (bestScore > 0) {
			String bestRank = preferences.getString(
					StorageUtils.BEST_RANK, "");
			String bestModel = preferences.getString(
					StorageUtils.BEST_MODEL, "");
			int preUserId = preferences.getInt(
					StorageUtils.BEST_PRE_USER_ID, 0);
			String preNickname = preferences.getString(
					StorageUtils.BEST_PRE_NICKNAME, "");
			historyBestScore = new HistoryBestScore(bestScore, bestRank, bestModel, preUserId,
					preNickname);
		}
		return historyBestScore;
	}

	public static void saveHistoryBestScore(Context context,
			HistoryBestScore historyBestScore) {
		if (historyBestScore != null) {
			context
					.getSharedPreferences(
							StorageUtils.STORE_BEST_SCORE_DATA_NAME, Context.MODE_PRIVATE)
					.edit()
					.putInt(StorageUtils.BEST_SCORE,
							historyBestScore.getBestScore())
					.putString(StorageUtils.BEST_RANK,
							historyBestScore.getBestRank())
					.putString(StorageUtils.BEST_MODEL,
							historyBestScore.getBestModel())
					.putInt(StorageUtils.BEST_PRE_USER_ID,
							historyBestScore.getPreUserId())
					.putString(StorageUtils.BEST_PRE_NICKNAME,
							historyBestScore.getPreNickname())
					.commit();
		}
	}

	/**
	 * Entries are read from keys formed by appending the index to a prefix, e.g. index 2 reads
	 * interest_game_id2, interest_game_name2 and interest_game_icon2. Null is returned when the
	 * stored size is 0, so an empty saved list reads back as null rather than an empty object.
	 */
	public static YouMaybeInterest getYouMaybeInterest(Context context) {
		YouMaybeInterest youMaybeInterest = null;
		SharedPreferences preferences = context
				.getSharedPreferences(
						StorageUtils.STORE_INTEREST_GAME_DATA_NAME, Context.MODE_PRIVATE);
		int size = preferences.getInt(
				StorageUtils.INTEREST_GAME_LIST_SIZE, 0);
		if (size > 0) {
			youMaybeInterest = new YouMaybeInterest();
			for (int i = 0; i < size; ++i) {
				int gameId = preferences.getInt(
						StorageUtils.INTEREST_GAME_ID + i, 0);
				String gameName = preferences.getString(
						StorageUtils.INTEREST_GAME_NAME + i, "");
				String gameIconUrl = preferences.getString(
						StorageUtils.INTEREST_GAME_ICON + i, "");
				youMaybeInterest.addGameInfo(new GameInfo(gameId, gameName, gameIconUrl));
			}
		}
		return youMaybeInterest;
	}

	public static void saveYouMaybeInterest(Context context,
			YouMaybeInterest youMaybeInterest) {
		if (youMaybeInterest != null) {
			SharedPreferences.Editor editor = context
					.getSharedPreferences(
							StorageUtils.STORE_INTEREST_GAME_DATA_NAME, Context.MODE_PRIVATE)
					.edit();
			// Editor.clear() is applied before the puts at commit time regardless of call order,
			// so indexes left from a longer earlier list are removed; e.g. saving 2 games after 5
			// drops the entries for indexes 2 to 4.
			editor.clear();
			List<GameInfo> list = youMaybeInterest.getGameInfoList();
			int size = list.size();
			editor.putInt(StorageUtils.INTEREST_GAME_LIST_SIZE, size);
			for (int i = 0; i < size; ++i) {
				GameInfo gameInfo = list.get(i);
				editor.putInt(StorageUtils.INTEREST_GAME_ID + i,
						gameInfo.getGameId());
				editor.putString(StorageUtils.INTEREST_GAME_NAME + i,
						gameInfo.getGameName());
				editor.putString(StorageUtils.INTEREST_GAME_ICON + i,
						gameInfo.getGameIconUrl());
			}
			editor.commit();
		}
	}

	/**
	 * Unlike the other list getters, the null check uses the total player count, not the list
	 * size, so a total of 8 with 0 stored entries yields an object with an empty list.
	 */
	public static TheyAlsoPlay getTheyAlsoPlay(Context context) {
		TheyAlsoPlay theyAlsoPlay = null;
		SharedPreferences preferences = context
				.getSharedPreferences(StorageUtils.STORE_GAME_PLAY_DATA_NAME, Context.MODE_PRIVATE);
		int totalNumber = preferences.getInt(StorageUtils.GAME_PLAY_NUMBER, 0);
		if (totalNumber > 0) {
			int size = preferences.getInt(
					StorageUtils.GAME_PLAY_LIST_SIZE, 0);
			theyAlsoPlay = new TheyAlsoPlay(totalNumber);
			for (int i = 0; i < size; ++i) {
				int playId = preferences.getInt(
						StorageUtils.GAME_PLAY_ID + i, 0);
				String playIconUrl = preferences.getString(
						StorageUtils.GAME_PLAY_ICON + i, "");
				theyAlsoPlay.addPlayInfo(new PlayInfo(playId, playIconUrl));
			}
		}
		return theyAlsoPlay;
	}

	public static void saveTheyAlsoPlay(Context context,
			TheyAlsoPlay theyAlsoPlay) {
		if (theyAlsoPlay != null) {
			SharedPreferences.Editor editor = context
					.getSharedPreferences(StorageUtils.STORE_GAME_PLAY_DATA_NAME, Context.MODE_PRIVATE)
					.edit();
			// Clearing also drops stale indexed entries left from an earlier, longer list.
			editor.clear();
			editor.putInt(StorageUtils.GAME_PLAY_NUMBER,
					theyAlsoPlay.getPlayTotalNumber());
			List<PlayInfo> list = theyAlsoPlay.getPlayInfoList();
			int size = list.size();
			editor.putInt(StorageUtils.GAME_PLAY_LIST_SIZE, size);
			for (int i = 0; i < size; ++i) {
				PlayInfo playInfo = list.get(i);
				editor.putInt(StorageUtils.GAME_PLAY_ID + i,
						playInfo.getPlayId());
				editor.putString(StorageUtils.GAME_PLAY_ICON + i,
						playInfo.getPlayIconUrl());
			}
			editor.commit();
		}
	}

	/**
	 * True only when a strictly positive cached score is stored; clearCacheGameScore resets this
	 * to false.
	 */
	public static boolean hasCacheGameScore(Context context) {
		return (context
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, Context.MODE_PRIVATE).getInt(
						StorageUtils.CACHE_SCORE, 0) > 0);
	}

	/**
	 * Returns whichever score is higher: the caller's object when it is null or its score is at
	 * least the cached one, otherwise a new GameScore built from the cache. E.g. cached 500 with
	 * passed 300 returns the cached 500 with its stored encrypted score, model and dynamic
	 * strings; passed 600 returns the passed object unchanged.
	 */
	public static GameScore getCacheGameScore(Context context,
			GameScore gameScore) {
		SharedPreferences preferences = context
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, Context.MODE_PRIVATE);
		int cacheScore = preferences.getInt(StorageUtils.CACHE_SCORE, 0);
		if ((gameScore == null)
				|| (cacheScore <= gameScore.getScore())) {
			return gameScore;
		}
		String encryptScore = preferences.getString(
				StorageUtils.CACHE_ENCRYPT_SCORE, "");
		String model = preferences.getString(StorageUtils.CACHE_MODEL,
				"");
		String dynamic = preferences.getString(
				StorageUtils.CACHE_DYNAMIC, "");
		return new GameScore(cacheScore, encryptScore, model, dynamic);
	}

	/**
	 * Only a strictly higher score replaces the cache, so a score of 0 or less never gets stored
	 * into an empty cache, and an equal score keeps the earlier strings.
	 */
	public static void saveCacheGameScore(Context context,
			GameScore gameScore) {
		if (gameScore != null) {
			SharedPreferences preferences = context
					.getSharedPreferences(
							StorageUtils.STORE_CACHE_SCORE_DATA_NAME, Context.MODE_PRIVATE);
			if (preferences
					.getInt(StorageUtils.CACHE_SCORE, 0) < gameScore
					.getScore()) {
				SharedPreferences.Editor editor = preferences
						.edit();
				editor.putInt(StorageUtils.CACHE_SCORE,
						gameScore.getScore());
				editor.putString(StorageUtils.CACHE_ENCRYPT_SCORE,
						gameScore.getEncryptScore());
				editor.putString(StorageUtils.CACHE_MODEL,
						gameScore.getModel());
				editor.putString(StorageUtils.CACHE_DYNAMIC,
						gameScore.getDynamic());
				editor.commit();
			}
		}
	}

	/**
	 * Empties the whole cached score file, so hasCacheGameScore then returns false.
	 */
	public static void clearCacheGameScore(Context context) {
		context
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	/**
	 * Always returns a non-null holder: the stored list, possibly empty, followed by
	 * gameAchievement when one is given. The appended entry exists only in memory until
	 * saveCacheGameAchievement writes the holder back.
	 */
	public static CacheGameAchievement getCacheGameAchievement(
			Context context, GameAchievement gameAchievement) {
		SharedPreferences preferences = context
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, Context.MODE_PRIVATE);
		int size = preferences.getInt(
				StorageUtils.CACHE_ACHIEVEMENT_LIST_SIZE, 0);
		CacheGameAchievement cacheGameAchievement = new CacheGameAchievement();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				int achievementId = preferences.getInt(
						StorageUtils.CACHE_ACHIEVEMENT_ID + i, 0);
				String achievementName = preferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_NAME + i, "");
				String model = preferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_MODEL + i, "");
				String dynamic = preferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_DYNAMIC + i, "");
				cacheGameAchievement.addCacheGameAchievement(new GameAchievement(achievementId,
						achievementName, model, dynamic));
			}
		}
		if (gameAchievement != null) {
			cacheGameAchievement
					.addCacheGameAchievement(gameAchievement);
		}
		return cacheGameAchievement;
	}

	public static void saveCacheGameAchievement(Context context,
			CacheGameAchievement cacheGameAchievement) {
		if (cacheGameAchievement != null) {
			SharedPreferences.Editor editor = context
					.getSharedPreferences(
							StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, Context.MODE_PRIVATE)
					.edit();
			// The clear is committed on its own before the new entries, so the file is empty on
			// disk between the two commits; the same editor then collects the puts for the second
			// commit.
			editor.clear().commit();
			List<GameAchievement> list = cacheGameAchievement
					.getCacheGameAchievements();
			int size = list.size();
			editor.putInt(StorageUtils.CACHE_ACHIEVEMENT_LIST_SIZE, size);
			for (int i = 0; i < size; ++i) {
				GameAchievement gameAchievement = list
						.get(i);
				editor.putInt(StorageUtils.CACHE_ACHIEVEMENT_ID + i,
						gameAchievement.getAchievementId());
				editor.putString(StorageUtils.CACHE_ACHIEVEMENT_NAME + i,
						gameAchievement.getAchievementName());
				editor.putString(StorageUtils.CACHE_ACHIEVEMENT_MODEL + i,
						gameAchievement.getModel());
				editor.putString(StorageUtils.CACHE_ACHIEVEMENT_DYNAMIC
						+ i, gameAchievement.getDynamic());
			}
			editor.commit();
		}
	}

	public static void clearCacheGameAchievement(Context context) {
		context
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, Context.MODE_PRIVATE)
				.edit().clear().commit();
	}

	/**
	 * Returns 0 until saveCopyApkToSdFlag has run, then 1; the same constant names both the
	 * preferences file and the key inside it.
	 */
	public static int getCopyApkToSdFlag(Context context) {
		return context.getSharedPreferences(
				StorageUtils.COPYAPKTOSD, Context.MODE_PRIVATE).getInt(
				StorageUtils.COPYAPKTOSD, 0);
	}

	public static void saveCopyApkToSdFlag(Context context) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(
						StorageUtils.COPYAPKTOSD, Context.MODE_PRIVATE).edit();
		editor.putInt(StorageUtils.COPYAPKTOSD, 1);
		editor.commit();
	}

	/**
	 * Reads a setting from another installed package's preferences file through that package's
	 * context; returns 2 when the package is not installed or the key is absent.
	 */
	public static int readScreenShotSetting(Context context) {
		int screenShot = 2;
		Context packageContext;
		try {
			packageContext = context.createPackageContext(
					"cn.egame.terminal.snsplatform",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences preferences = packageContext
					.getSharedPreferences("cn_egame_screenshot",
							Context.MODE_WORLD_READABLE);
			screenShot = preferences.getInt("screen_shot", 2);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return screenShot;
	}
}
