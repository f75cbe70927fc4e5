/*
 * Accumulates the game's online time in PreferenceStorage and uploads it. A timer adds one fixed
 * period per tick and stamps lastRecordTime. pause adds the partial time since that stamp and
 * cancels the task. resume builds a new task before scheduling. postOnlineTime reports the stored
 * total on the HTTP pool and subtracts only what was sent. stop clears the singleton, so a later
 * getInstance builds a fresh one.
 */
package cn.egame.terminal.snsforgame.server.online;

import android.content.Context;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

import java.util.Timer;
import java.util.TimerTask;

public class TimeRecorder {

    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long PERIOD_LENGTH = 2 * 60 * 1000;

    private static TimeRecorder instance = null;

    private Context context = null;
    private Timer timer = null;
    private TimerTask task = null;
    private boolean isRunning = false;

    /**
     * Wall-clock time of the last write to storage. For example, pausing 50 s after a tick adds
     * 50000 ms.
     */
    private long lastRecordTime = 0;

    private TimeRecorder(Context context) {
        this.context = context;
        timer = new Timer("online-time");
        initTimerTask();
    }

    public static TimeRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new TimeRecorder(context);
        }

        return instance;
    }

    private void initTimerTask() {
        task = new TimerTask() {

            @Override
            public void run() {
                // Adds the whole period without measuring, then stamps the time so pause counts
                // only what follows.
                PreferenceStorage.appendOnlineTime(context, PERIOD_LENGTH);
                lastRecordTime = System.currentTimeMillis();
            }
        };
    }

    public void pause() {
        long currTime = System.currentTimeMillis();
        PreferenceStorage.appendOnlineTime(context, currTime - lastRecordTime);
        task.cancel();
        isRunning = false;
    }

    public void postOnlineTime() {
        HttpThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String token = AccountKeeper.getToken(context);
                if (!TextUtils.isEmpty(token)) {
                    long onLineTime = PreferenceStorage.getOnlineTime(context);
                    if (onLineTime >= 0) {
                        String url = UrlConfig.getOnlineTime(token, onLineTime);
                        try {
                            HttpConnect.getHttpString(url);
                            synchronized (PreferenceStorage.class) {// 只减去已上报的时长, 保留上报期间追加的
                                // For example, if 300000 ms is sent and a tick adds 120000
                                // meanwhile, storage goes from 420000 to 120000.
                                PreferenceStorage.setOnlineTime(context, PreferenceStorage.getOnlineTime(context) - onLineTime);
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            }
        });
    }

    public void resume() {
        if (!isRunning) {
            // A fresh task is needed because a cancelled TimerTask cannot be scheduled again;
            // Timer.schedule throws IllegalStateException for it.
            initTimerTask();
            timer.schedule(task, PERIOD_LENGTH, PERIOD_LENGTH);
            lastRecordTime = System.currentTimeMillis();
            isRunning = true;
        }
    }

    public void start() {
        // Uses the task built in the constructor. The first run comes one period after this call
        // and then once every period.
        timer.schedule(task, PERIOD_LENGTH, PERIOD_LENGTH);
        lastRecordTime = System.currentTimeMillis();
        isRunning = true;
    }

    public void stop() {
        if (isRunning) {
            pause();
        }

        // A cancelled Timer cannot take new tasks, so the instance is dropped and getInstance
        // creates a new Timer.
        timer.cancel();
        instance = null;
        timer = null;
        task = null;
        isRunning = false;
    }
}
