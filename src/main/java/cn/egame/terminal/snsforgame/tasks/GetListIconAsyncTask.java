/*
 * Walks every item of a list or gallery adapter in the background, downloads the icon for each
 * BaseIconBean still lacking a drawable, stores it on the bean and publishes progress so the UI
 * thread calls notifyDataSetChanged and the refresh listener. The constructors unwrap a
 * HeaderViewListAdapter to reach the BaseAdapter underneath; with any other adapter kind the task
 * does nothing.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import cn.egame.terminal.snsforgame.bean.BaseIconBean;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

/**
 * 用于异步加载listview|gallery中的图片icon
 * 
 * 
 *         {@code  例: ih = new GetListIconAsyncTask(listView);
 *          ih.execute(); }
 */
public class GetListIconAsyncTask extends BaseIconTask {
	private AbsListView listView;
	private Gallery gallery;
	private BaseAdapter adapter;
	private boolean isAlive = true;
	private IRefreshListener listener;

	/**
	 * 异步加载列表项的图标并刷新listview
	 * 
	 * @param listView
	 */
	public GetListIconAsyncTask(AbsListView listView) {
		this.listView = listView;
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof BaseAdapter)
				this.adapter = (BaseAdapter) adapter;
			else if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter hadapter = (HeaderViewListAdapter) adapter;
				// The wrapped adapter is cast to BaseAdapter, so a wrapped adapter of another kind
				// throws ClassCastException here.
				this.adapter = (BaseAdapter) hadapter.getWrappedAdapter();
			}
		}
	}

	/** 
	 * 异步加载列表项的图标并刷新gallery
	 * 
	 * @param gallery
	 */
	public GetListIconAsyncTask(Gallery gallery) {
		this.gallery = gallery;
		if (gallery != null) {
			SpinnerAdapter adapter = gallery.getAdapter();
			if (adapter instanceof BaseAdapter)
				this.adapter = (BaseAdapter) adapter;
			else if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter hadapter = (HeaderViewListAdapter) adapter;
				this.adapter = (BaseAdapter) hadapter.getWrappedAdapter();
			}
		}

	}

	@Override
	protected String doInBackground(String... params) {
		Trace.i("icon", "start");
		if (adapter != null && (listView != null || gallery != null)) {
			// getCount is read on each pass, so items added while loading are also visited; every
			// item must be a BaseIconBean, since a failed cast is outside the try.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (!isAlive)
					return null;
				BaseIconBean bean = (BaseIconBean) adapter.getItem(i);
				if (bean.getDrawable() == null) {
					try {
						BitmapDrawable drawable = HttpConnect
								.getHttpDrawable(bean.getIcon_url());
						if (drawable != null) {
							bean.setDrawable(drawable);
							// The progress value is unused; each publish just triggers one UI
							// refresh.
							publishProgress(0);
						}
					} catch (Exception e) {
						Trace.w("SNS_SDK",e.getLocalizedMessage());
					}
				}

			}
		}
		// This final refresh runs on the background thread, unlike the one in onProgressUpdate.
		if (listener != null)
			listener.refresh();
		return null;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (listener != null)
			listener.refresh();
	}
	/** 
	 * 设置刷新调用接口，每次刷新图片后，拥有加载器的类将调用此方法
	 * 
	 * @param l 刷新接口
	 */
	public void setListener(IRefreshListener l) {
		this.listener = l;
	}
	/** 
	 * 刷新接口
	 * 
	 * 
	 */
	public interface IRefreshListener {
		void refresh();
	}

	/** 
	 * 停止异步加载线程 
	 *  
	 */
	@Override
	public void stop() {
		isAlive=false;
	}

}
