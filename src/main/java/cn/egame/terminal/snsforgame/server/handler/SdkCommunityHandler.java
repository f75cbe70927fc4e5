/*
 * Sends broadcasts to the community platform app. The game-state broadcast carries the game id,
 * whether the game is in the foreground, and the current token. The server-switch broadcast
 * carries a server URL. The two-argument state overload works out the foreground flag itself
 * before delegating.
 */
package cn.egame.terminal.snsforgame.server.handler;

import android.content.Context;
import android.content.Intent;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

public class SdkCommunityHandler {

    // game state change
    private static final String ACTION_GAME_STATE = "cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE";
    // switch server
    private static final String ACTION_SWITCH_SERVER = "cn.egame.terminal.snsplatform.community.ACTION_SWITCH_SERVER";


    /**
     * Extra names under which gid, state, server URL and token are put into the outgoing intents.
     */
    private static final String KEY_GID = "key_gid";
    private static final String KEY_STATE = "key_state";
    private static final String KEY_SERVER = "key_server";
    private static final String KEY_TOKEN = "key_token";

    /**
     * 游戏状态通知
     *
     * @param context
     * @param gid
     */
    public static void notifyGameState(Context context, int gid) {
        boolean isAppOnTop = EgameSnsUtils.isAppOnTop(context);
        notifyGameState(context, gid, isAppOnTop);
    }

    public static void notifyGameState(Context context, int gid, boolean isAppOnTop) {
        Intent gameState = new Intent(ACTION_GAME_STATE);
        gameState.putExtra(KEY_GID, gid);
        gameState.putExtra(KEY_STATE, isAppOnTop);
        // The token is read through EgameSns.context rather than the passed context. setPackage
        // limits delivery to the platform package.
        gameState.putExtra(KEY_TOKEN,AccountKeeper.getToken(EgameSns.context));
        gameState.setPackage(EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME);
        context.sendBroadcast(gameState);
        Trace.lazy("Sdk:Switch gid to " + gid + ".");
    }

    /**
     * The URL is put in unchanged under KEY_SERVER. Unlike the state broadcast, no target package
     * is set.
     */
    public static void notifySwitchServer(Context context, String serverUrl) {
        Intent switchIntent = new Intent(ACTION_SWITCH_SERVER);
        switchIntent.putExtra(KEY_SERVER, serverUrl);
        context.sendBroadcast(switchIntent);
    }
}
