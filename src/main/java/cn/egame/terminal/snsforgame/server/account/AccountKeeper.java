/*
 * Caches the account's token, IMSI and user id in static fields, loading each lazily from
 * PreferenceStorage and writing setter values through to storage. getImsi falls back to the
 * telephony subscriber id when nothing is stored, and persists it once found. ableToFetchToken and
 * isGuest combine the token and IMSI readers to classify the account.
 */
package cn.egame.terminal.snsforgame.server.account;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

public class AccountKeeper {


	/**
	 * Empty means not loaded yet, so getToken rereads storage whenever this is empty.
	 */
	private static String accessToken = "";
	private static String imsiStr = "";
	/**
	 * Zero or below means not loaded, so getUid retries storage on each call until a positive id
	 * is cached.
	 */
	private static int uid = 0;
	
	private static String userName = null;
	private static String password = null;
	

    /**
     * 判断是不是可以获取sns游戏信息
     *
     * @param context
     * @return
     */
    public static boolean ableToFetchToken(Context context) {

        // True only when no token is held but an IMSI is known. For example, token "" with an IMSI
        // present gives true, and any non-empty token gives false.
        if (TextUtils.isEmpty(getToken(context)) &&
                !TextUtils.isEmpty(getImsi(context))) {
            return true;
        }
        return false;
    }	

	/**
	 * 设置imsi
	 * 
	 * @param context
	 * @param imsi
	 */
	public static void setImsi(Context context, String imsi) {
		imsiStr=imsi;
		PreferenceStorage.writeImsi(context, imsiStr);
	}

	
	/**
	 * 获取 imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		if (TextUtils.isEmpty(imsiStr)) {
			imsiStr = PreferenceStorage.readImsi(context);
			if (TextUtils.isEmpty(imsiStr)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				imsiStr = telephonyManager.getSubscriberId();
				if (!TextUtils.isEmpty(imsiStr)) {
					AccountKeeper.setImsi(context, imsiStr);
				}
			}
		}
		
		// getSubscriberId may return null, so null becomes "" and callers get no nulls.
		if(imsiStr==null){
		    imsiStr="";
		}
		return imsiStr;
	}
	/**
	 * 获取 token
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		if (TextUtils.isEmpty(accessToken)) {
			accessToken = PreferenceStorage.readToken(context);
		}
		return accessToken;
	}
	
	/**
	 * 获得userID
	 * @param context
	 * @return
	 */
    public static int getUid(Context context) {
        if (uid <= 0) {
            UserInfo info = PreferenceStorage.getUserInfo(context);
            if (info != null) {
                uid = info.getUserId();
            }
        }
        return uid;
    }		
	

	
    /**
     * 判断当前是否是游客身份
     *
     * @param context
     * @return 当token和imsi都为空时，返回true
     */
    public static boolean isGuest(Context context) {
    	
    	return TextUtils.isEmpty(getImsi(context)) && TextUtils.isEmpty(getToken(context));
    }
	/**
	 * 设置 token
	 * 
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context, String token) {
		// A null token is stored as "", which the readers treat as no token.
		if (token == null) {
			token = "";
		}
		accessToken = token;
		PreferenceStorage.writeToken(context, accessToken);
	}	
	
	/**
	 * 保存用户信息
	 * 
	 * @param info
	 */
	public static void setUserInfo(Context context, UserInfo info) {
		// A null info is ignored, which leaves both storage and the cached uid unchanged.
		if (info != null) {
			PreferenceStorage.saveUserInfo(context, info);
			uid = info.getUserId();
		}
	}	


}
