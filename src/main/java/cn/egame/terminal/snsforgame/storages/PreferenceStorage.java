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

public class PreferenceStorage {
	
	private static final String PREFERENCE_KEY = "preference_key";
	private static final String IMSI_KEY = "imsi_key";
	private static final String TOKEN_KEY = "token_key";
	private static final String ONLINE_TIME_KEY = "online_time";
	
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
		return sharedPreferences.getString(TOKEN_KEY, "");
	}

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

	public static synchronized void appendOnlineTime(Context context, long currentTime) {
		if(currentTime>=0) {
			long onlineTime = getOnlineTime(context);
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(PREFERENCE_KEY,
							Context.MODE_PRIVATE);
			sharedPreferences.edit().putLong(ONLINE_TIME_KEY, onlineTime+currentTime).commit();
		}
	}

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
	
	public static UserInfo getUserInfo(Context paramContext) {
		UserInfo localUserInfo = null;
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(StorageUtils.STORE_USER_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(StorageUtils.USER_ID, 0);
		if (i > 0) {
			String str1 = localSharedPreferences.getString(
					StorageUtils.USER_NICKNAME, "");
			String str2 = localSharedPreferences.getString(
					StorageUtils.USER_PHONENUM, "00000000000");
			localUserInfo = new UserInfo(i, str1, str2);
		}
		return localUserInfo;
	}

	public static void saveUserInfo(Context paramContext,
			UserInfo paramUserInfo) {
		if (paramUserInfo != null) {
			paramContext
					.getSharedPreferences(StorageUtils.STORE_USER_DATA_NAME, 0)
					.edit()
					.putInt(StorageUtils.USER_ID, paramUserInfo.getUserId())
					.putString(StorageUtils.USER_NICKNAME,
							paramUserInfo.getNickname())
					.putString(StorageUtils.USER_PHONENUM,
							paramUserInfo.getPhoneNum())
					.commit();
		}
	}

	public static HistoryBestScore getHistoryBestScore(Context paramContext) {
		HistoryBestScore localHistoryBestScore = null;
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(
						StorageUtils.STORE_BEST_SCORE_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(StorageUtils.BEST_SCORE, 0);
		if (i > 0) {
			String str1 = localSharedPreferences.getString(
					StorageUtils.BEST_RANK, "");
			String str2 = localSharedPreferences.getString(
					StorageUtils.BEST_MODEL, "");
			int j = localSharedPreferences.getInt(
					StorageUtils.BEST_PRE_USER_ID, 0);
			String str3 = localSharedPreferences.getString(
					StorageUtils.BEST_PRE_NICKNAME, "");
			localHistoryBestScore = new HistoryBestScore(i, str1, str2, j,
					str3);
		}
		return localHistoryBestScore;
	}

	public static void saveHistoryBestScore(Context paramContext,
			HistoryBestScore paramHistoryBestScore) {
		if (paramHistoryBestScore != null) {
			paramContext
					.getSharedPreferences(
							StorageUtils.STORE_BEST_SCORE_DATA_NAME, 0)
					.edit()
					.putInt(StorageUtils.BEST_SCORE,
							paramHistoryBestScore.getBestScore())
					.putString(StorageUtils.BEST_RANK,
							paramHistoryBestScore.getBestRank())
					.putString(StorageUtils.BEST_MODEL,
							paramHistoryBestScore.getBestModel())
					.putInt(StorageUtils.BEST_PRE_USER_ID,
							paramHistoryBestScore.getPreUserId())
					.putString(StorageUtils.BEST_PRE_NICKNAME,
							paramHistoryBestScore.getPreNickname())
					.commit();
		}
	}

	public static YouMaybeInterest getYouMaybeInterest(Context paramContext) {
		YouMaybeInterest localYouMaybeInterest = null;
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(
						StorageUtils.STORE_INTEREST_GAME_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(
				StorageUtils.INTEREST_GAME_LIST_SIZE, 0);
		if (i > 0) {
			localYouMaybeInterest = new YouMaybeInterest();
			for (int j = 0; j < i; ++j) {
				int k = localSharedPreferences.getInt(
						StorageUtils.INTEREST_GAME_ID + j, 0);
				String str1 = localSharedPreferences.getString(
						StorageUtils.INTEREST_GAME_NAME + j, "");
				String str2 = localSharedPreferences.getString(
						StorageUtils.INTEREST_GAME_ICON + j, "");
				localYouMaybeInterest.addGameInfo(new GameInfo(k, str1, str2));
			}
		}
		return localYouMaybeInterest;
	}

	public static void saveYouMaybeInterest(Context paramContext,
			YouMaybeInterest paramYouMaybeInterest) {
		if (paramYouMaybeInterest != null) {
			SharedPreferences.Editor localEditor = paramContext
					.getSharedPreferences(
							StorageUtils.STORE_INTEREST_GAME_DATA_NAME, 0)
					.edit();
			localEditor.clear();
			List<GameInfo> localList = paramYouMaybeInterest.getGameInfoList();
			int i = localList.size();
			localEditor.putInt(StorageUtils.INTEREST_GAME_LIST_SIZE, i);
			for (int j = 0; j < i; ++j) {
				GameInfo localGameInfo = localList.get(j);
				localEditor.putInt(StorageUtils.INTEREST_GAME_ID + j,
						localGameInfo.getGameId());
				localEditor.putString(StorageUtils.INTEREST_GAME_NAME + j,
						localGameInfo.getGameName());
				localEditor.putString(StorageUtils.INTEREST_GAME_ICON + j,
						localGameInfo.getGameIconUrl());
			}
			localEditor.commit();
		}
	}

	public static TheyAlsoPlay getTheyAlsoPlay(Context paramContext) {
		TheyAlsoPlay localTheyAlsoPlay = null;
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(StorageUtils.STORE_GAME_PLAY_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(StorageUtils.GAME_PLAY_NUMBER, 0);
		if (i > 0) {
			int j = localSharedPreferences.getInt(
					StorageUtils.GAME_PLAY_LIST_SIZE, 0);
			localTheyAlsoPlay = new TheyAlsoPlay(i);
			for (int k = 0; k < j; ++k) {
				int m = localSharedPreferences.getInt(
						StorageUtils.GAME_PLAY_ID + k, 0);
				String str = localSharedPreferences.getString(
						StorageUtils.GAME_PLAY_ICON + k, "");
				localTheyAlsoPlay.addPlayInfo(new PlayInfo(m, str));
			}
		}
		return localTheyAlsoPlay;
	}

	public static void saveTheyAlsoPlay(Context paramContext,
			TheyAlsoPlay paramTheyAlsoPlay) {
		if (paramTheyAlsoPlay != null) {
			SharedPreferences.Editor localEditor = paramContext
					.getSharedPreferences(StorageUtils.STORE_GAME_PLAY_DATA_NAME, 0)
					.edit();
			localEditor.clear();
			localEditor.putInt(StorageUtils.GAME_PLAY_NUMBER,
					paramTheyAlsoPlay.getPlayTotalNumber());
			List<PlayInfo> localList = paramTheyAlsoPlay.getPlayInfoList();
			int i = localList.size();
			localEditor.putInt(StorageUtils.GAME_PLAY_LIST_SIZE, i);
			for (int j = 0; j < i; ++j) {
				PlayInfo localPlayInfo = localList.get(j);
				localEditor.putInt(StorageUtils.GAME_PLAY_ID + j,
						localPlayInfo.getPlayId());
				localEditor.putString(StorageUtils.GAME_PLAY_ICON + j,
						localPlayInfo.getPlayIconUrl());
			}
			localEditor.commit();
		}
	}

	public static boolean hasCacheGameScore(Context paramContext) {
		return (paramContext
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, 0).getInt(
						StorageUtils.CACHE_SCORE, 0) > 0);
	}

	public static GameScore getCacheGameScore(Context paramContext,
			GameScore paramGameScore) {
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(StorageUtils.CACHE_SCORE, 0);
		if ((paramGameScore == null)
				|| (i <= paramGameScore.getScore())) {
			return paramGameScore;
		}
		String str1 = localSharedPreferences.getString(
				StorageUtils.CACHE_ENCRYPT_SCORE, "");
		String str2 = localSharedPreferences.getString(StorageUtils.CACHE_MODEL,
				"");
		String str3 = localSharedPreferences.getString(
				StorageUtils.CACHE_DYNAMIC, "");
		return new GameScore(i, str1, str2, str3);
	}

	public static void saveCacheGameScore(Context paramContext,
			GameScore paramGameScore) {
		if (paramGameScore != null) {
			SharedPreferences localSharedPreferences = paramContext
					.getSharedPreferences(
							StorageUtils.STORE_CACHE_SCORE_DATA_NAME, 0);
			if (localSharedPreferences
					.getInt(StorageUtils.CACHE_SCORE, 0) < paramGameScore
					.getScore()) {
				SharedPreferences.Editor localEditor = localSharedPreferences
						.edit();
				localEditor.putInt(StorageUtils.CACHE_SCORE,
						paramGameScore.getScore());
				localEditor.putString(StorageUtils.CACHE_ENCRYPT_SCORE,
						paramGameScore.getEncryptScore());
				localEditor.putString(StorageUtils.CACHE_MODEL,
						paramGameScore.getModel());
				localEditor.putString(StorageUtils.CACHE_DYNAMIC,
						paramGameScore.getDynamic());
				localEditor.commit();
			}
		}
	}

	public static void clearCacheGameScore(Context paramContext) {
		paramContext
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_SCORE_DATA_NAME, 0).edit()
				.clear().commit();
	}

	public static CacheGameAchievement getCacheGameAchievement(
			Context paramContext, GameAchievement paramGameAchievement) {
		SharedPreferences localSharedPreferences = paramContext
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, 0);
		int i = localSharedPreferences.getInt(
				StorageUtils.CACHE_ACHIEVEMENT_LIST_SIZE, 0);
		CacheGameAchievement localCacheGameAchievement = new CacheGameAchievement();
		if (i > 0) {
			for (int j = 0; j < i; ++j) {
				int k = localSharedPreferences.getInt(
						StorageUtils.CACHE_ACHIEVEMENT_ID + j, 0);
				String str1 = localSharedPreferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_NAME + j, "");
				String str2 = localSharedPreferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_MODEL + j, "");
				String str3 = localSharedPreferences.getString(
						StorageUtils.CACHE_ACHIEVEMENT_DYNAMIC + j, "");
				localCacheGameAchievement.addCacheGameAchievement(new GameAchievement(k,
						str1, str2, str3));
			}
		}
		if (paramGameAchievement != null) {
			localCacheGameAchievement
					.addCacheGameAchievement(paramGameAchievement);
		}
		return localCacheGameAchievement;
	}

	public static void saveCacheGameAchievement(Context paramContext,
			CacheGameAchievement paramCacheGameAchievement) {
		if (paramCacheGameAchievement != null) {
			SharedPreferences.Editor localEditor = paramContext
					.getSharedPreferences(
							StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, 0)
					.edit();
			localEditor.clear().commit();
			List<GameAchievement> localList = paramCacheGameAchievement
					.getCacheGameAchievements();
			int i = localList.size();
			localEditor.putInt(StorageUtils.CACHE_ACHIEVEMENT_LIST_SIZE, i);
			for (int j = 0; j < i; ++j) {
				GameAchievement localGameAchievement = localList
						.get(j);
				localEditor.putInt(StorageUtils.CACHE_ACHIEVEMENT_ID + j,
						localGameAchievement.getAchievementId());
				localEditor.putString(StorageUtils.CACHE_ACHIEVEMENT_NAME + j,
						localGameAchievement.getAchievementName());
				localEditor.putString(StorageUtils.CACHE_ACHIEVEMENT_MODEL + j,
						localGameAchievement.getModel());
				localEditor.putString(StorageUtils.CACHE_ACHIEVEMENT_DYNAMIC
						+ j, localGameAchievement.getDynamic());
			}
			localEditor.commit();
		}
	}

	public static void clearCacheGameAchievement(Context paramContext) {
		paramContext
				.getSharedPreferences(
						StorageUtils.STORE_CACHE_ACHIEVEMENT_DATA_NAME, 0)
				.edit().clear().commit();
	}

	public static int getCopyApkToSdFlag(Context paramContext) {
		return paramContext.getSharedPreferences(
				StorageUtils.COPYAPKTOSD, 0).getInt(
				StorageUtils.COPYAPKTOSD, 0);
	}

	public static void saveCopyApkToSdFlag(Context paramContext) {
		SharedPreferences.Editor localEditor = paramContext
				.getSharedPreferences(
						StorageUtils.COPYAPKTOSD, 0).edit();
		localEditor.putInt(StorageUtils.COPYAPKTOSD, 1);
		localEditor.commit();
	}

	public static int readScreenShotSetting(Context context) {
		int screenShot = 2;
		Context packageContext;
		try {
			packageContext = context.createPackageContext(
					"cn.egame.terminal.snsplatform",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences localSharedPreferences = packageContext
					.getSharedPreferences("cn_egame_screenshot",
							Context.MODE_WORLD_READABLE);
			screenShot = localSharedPreferences.getInt("screen_shot", 2);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return screenShot;
	}
}
