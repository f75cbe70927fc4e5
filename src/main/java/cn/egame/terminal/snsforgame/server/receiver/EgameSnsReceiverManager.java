/*
 * Registers three broadcast receivers on one stored context, and release unregisters them. The
 * community receiver shows push messages for this game when it is on top, clears the
 * pending-install flag, takes over a login token, and turns on debug tracing. The package receiver
 * reacts to the platform package being installed, by opening it or by setting a flag. The
 * connectivity receiver tracks network state in EgameSns.isNetworkConnected and, when the network
 * comes back, asks EgameSns.handler to submit cached scores. The receivers read account state
 * through mContext, which init sets.
 */
package cn.egame.terminal.snsforgame.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.StartGameTask;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;
import cn.egame.terminal.utils.ApnUtils;

/**
 * BroadReceiver管理
 */
public class EgameSnsReceiverManager {

    /**
     * android.intent.action.PACKAGE_ADDED<action></action>
     */
    private static final String ACTION_ADD_PACKAGE = "android.intent.action.PACKAGE_ADDED";
    /**
     * 推送消息的action
     */
    private static final String ACTION_PUSH_MSG = "cn.egame.terminal.snsplatform.community.ACTION_PUSH_MSG";

    /**
     * Same string as the gid extra written by SdkCommunityHandler.
     */
    private static final String KEY_GID = "key_gid";

    private static final String KEY_PUSH_MSG = "key_push_msg";
    /**
     * 启动游戏广播的key_access_token
     */
    private static final String KEY_TOKEN = "access_token";
    // 网络is有变化
    private static final String ACTION_CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * 通讯版sdk的action
     */
    private static final String ACTION_SNS_STARTED = "cn.egame.terminal.snsplatform.community.ACTION_SNS_STARTED";
    private static final String ACTION_SNS_LOGIN = "cn.egame.terminal.snsplatform.community.ACTION_SNS_LOGIN";
    private static final String ACTION_SNS_D = "cn.egame.terminal.snsplatform.community.ACTION_SNS_D";
    /**
     * 通讯版声明的签名级权限, 只收持有它的应用发来的通讯版广播
     */
    private static final String PERMISSION_SNS = "cn.egame.terminal.snsplatform.permission.SNS_BROADCAST";
    /**
     * Set by init and cleared by release. Account lookups in the receivers go through it rather
     * than their onReceive context.
     */
    private static Context mContext = null;
    /**
     * Built once when the class loads and reused across init/release cycles, so release
     * unregisters the same objects init registered.
     */
    private static BroadcastReceiver communityReceiver = new SdkCommunityReceiver();
    private static BroadcastReceiver packageReceiver = new PackageReceiver();
    private static BroadcastReceiver connReceiver = new ConnectivityChangeReceiver();


    /**
     * 初始化receiver
     *
     * @param context
     */
    public static void init(Context context) {
        mContext = context;

        // 注册推送消息的Receiver及SDK版本之间通信的Receiver
        IntentFilter communityFilter = new IntentFilter();
        communityFilter.addAction(ACTION_PUSH_MSG);
        communityFilter.addAction(ACTION_SNS_STARTED);
        communityFilter.addAction(ACTION_SNS_LOGIN);
        communityFilter.addAction(ACTION_SNS_D);

        // Because of the permission argument, only senders holding PERMISSION_SNS get through. The
        // null scheduler runs onReceive on the main thread.
        mContext.registerReceiver(communityReceiver, communityFilter, PERMISSION_SNS, null);

        // 注册监听apk安装的receiver
        IntentFilter packageFilter = new IntentFilter();
        // PACKAGE_ADDED intents carry a package: URI, and an IntentFilter with no data scheme
        // matches no intent that has data.
        packageFilter.addDataScheme("package");
        packageFilter.addAction(ACTION_ADD_PACKAGE);
        mContext.registerReceiver(packageReceiver, packageFilter);

        // 监听网络的变化
        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ACTION_CONN_CHANGE);
        mContext.registerReceiver(connReceiver, connFilter);

    }

    /**
     * 销毁receiver
     */
    public static void release() {
        // Guards against release before init or a second release; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mContext != null) {
            mContext.unregisterReceiver(communityReceiver);
            mContext.unregisterReceiver(packageReceiver);
            mContext.unregisterReceiver(connReceiver);
            mContext=null;
        }
    }

    /**
     * 用于监听apk安装的受者
     */
    private static class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(ACTION_ADD_PACKAGE)) {
                // 安装通讯版
                String url = intent.getDataString();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // The data string has the form "package:<name>", so this substring test matches
                // any package whose name contains the platform prefix.
                if (url.contains("cn.egame.terminal.snsplatform")) {
                    // 安装进行提示
                    boolean isAppOnTop = EgameSnsUtils.isAppOnTop(context);
                    // If the game is on top, the platform is opened now. Otherwise the flag
                    // records the install, and ACTION_SNS_STARTED clears it later.
                    if (isAppOnTop) {
                        EgameSnsUtils.startSnsAppNormal(context);
                    } else {
                        EgameSns.isInstalledApk = true;
                    }

                }

            }
        }
    }

    /**
     * 网络有变化
     */
    private static class ConnectivityChangeReceiver extends BroadcastReceiver {
        public final static String TAG = "CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Trace.i(TAG, "ConnectivityChangeReceiver onReceive:" + intent.getAction());
            // Scores are submitted only on a false-to-true change. Repeated "connected" broadcasts
            // do not submit again.
            if (ApnUtils.checkNetWorkStatus(context)) {
                // 网络可用
                if (!EgameSns.isNetworkConnected) {
                    // 之前网络不可用，现在可用了。
                    submitCacheScore();
                }
                EgameSns.isNetworkConnected = true;
            } else {
                EgameSns.isNetworkConnected = false;
            }
        }

        private void submitCacheScore() {
            // Nothing is sent without cached scores or a token, or when EgameSns.handler is null.
            if (PreferenceStorage.hasCacheGameScore(mContext)
                    && !TextUtils.isEmpty(AccountKeeper.getToken(mContext))) {
                // The SUBMIT_SCORE message carries a zero score, encrypt("0") and two empty
                // strings. Its handling is left to EgameSns.handler.
                GameScore score = new GameScore(0, EgameSnsUtils.encrypt("0"), "", "");
                if (EgameSns.handler != null) {
                    Message msg = EgameSns.handler.obtainMessage(EgameSns.SUBMIT_SCORE, score);

                    EgameSns.handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * 通讯版sdk之间的通信
     *
     *
     */
    static class SdkCommunityReceiver extends BroadcastReceiver {
        private SdkCommunityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(ACTION_PUSH_MSG)) {
                // receive push message, pops out the message;
                // 判断游戏是否处于顶层;
                boolean isAppOnTop = EgameSnsUtils.isAppOnTop(context);
                if (isAppOnTop) {
                    // retrive gid.
                    int currGid = intent.getIntExtra(KEY_GID, -1);
                    // -1 means the intent had no gid extra, so the message is shown in any game. A
                    // present gid must equal EgameSns.gameId.
                    if (currGid != -1 && currGid != EgameSns.gameId) {
                        // 游戏id不一致，直接返回
                        return;
                    }
                    String pushMsg = intent.getStringExtra(KEY_PUSH_MSG);

                    if (!TextUtils.isEmpty(pushMsg)) {
                        EgameSnsViewUtils.showPushMsg(context, pushMsg);
                    }
                }
            } else if (action.equals(ACTION_SNS_STARTED)) {
                // 通讯版启动后，将此值置false;
                EgameSns.isInstalledApk = false;
            } else if (action.equals(ACTION_SNS_LOGIN)) {//通讯版启动游戏时的广播
                String token = intent.getStringExtra(KEY_TOKEN);
                // A start-game request goes out only for a non-empty token that differs from the
                // cached one. Rebroadcasting the same token starts no task.
                if (!TextUtils.isEmpty(token) && !token.equals(AccountKeeper.getToken(mContext))) {
                    //如果token不一致才发起请求
                    StartGameTask startGameTask = new StartGameTask(EgameSns.gameId, token, new StartGameDelegate() {
                        @Override
                        public void setResponse(int resultCode, long time) {
                            if (resultCode == 0) {

                                Trace.d("SNS_SDK", "Start game time: " + time + ".");
                            }

                        }
                    });
                    startGameTask.execute();
                }
                // Runs whether or not a request started. A missing token extra arrives as null and
                // is stored as "", which clears the account token.
                AccountKeeper.setToken(mContext, token);
            } else if (action.equals(ACTION_SNS_D)) {
                // Debug output stays on for the rest of the process; nothing here turns it off.
                Trace.IS_DEBUG_MODE = true;
                Trace.lazy("----------SDK DEBUG MODE IS OPENED!----------");
            }
        }
    }
}
