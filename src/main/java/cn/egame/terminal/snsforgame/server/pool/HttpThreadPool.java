package cn.egame.terminal.snsforgame.server.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class HttpThreadPool {

	private static final int POOL_SIZE = 3;

	private static HttpThreadPool instance = null;

	private ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

	public static synchronized HttpThreadPool getInstance() {
		if (instance == null) {
			instance = new HttpThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
