/*
 * Abstract base for icon-loading AsyncTasks: background work returns null, and subclasses must
 * implement stop().
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

public abstract class BaseIconTask extends AsyncTask< String , Integer , String > {
	@Override
	protected String doInBackground(String... arg0) {
		return null;
	}
	  /** 
     * 停止异步加载线程 
     *  
     */
    public abstract void stop();
}
