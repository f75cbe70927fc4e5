/*
 * Backs a list of games in which each row shows a game's icon, tag, size, name, user count and
 * install state. Tapping the row opens the game's detail page in the community app, and tapping
 * the state area starts a download. Callers build the adapter with an Activity and a list of
 * GameBean items, append pages with addDatas, and may set a page code that is sent with each
 * download. Layouts, view ids and drawables are looked up by resource name at run time. Row views
 * are recycled through a ViewHolder kept in each view's tag.
 */
package cn.egame.terminal.snsforgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import java.util.ArrayList;

/**下载列表的适配器
 * 
 */
public class MoreGameAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so addDatas also grows the list the caller holds. Every
	 * element must be a GameBean, or the cast in getView fails.
	 */
	private ArrayList<IData> dataList;
	/**
	 * Stays 0 until setPageCode is called. It is read when a download is tapped, so a later change
	 * also applies to rows already shown.
	 */
	private int pageCode;
	private Context context;

	public MoreGameAdapter(ArrayList<IData> list, Context cxt) {
		dataList = list;
		// The context must be an Activity, because any other Context fails this cast.
		inflater = ((Activity) cxt).getLayoutInflater();
		context = cxt;
	}

	public void addDatas(ArrayList<IData> list) {
		// Appends rather than replaces, so each loaded page extends the rows. The notify call
		// makes the list redraw with the new count.
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPageCode() {
		return pageCode;
	}

	// convertView:参数代表一个被应用程序缓存下来的view
	// parent:是一个viewgroup。指getView返回的对象。附加到此。
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义ViewHolder
		ViewHolder holder;
		// A null convertView means no recycled row exists, so the layout is inflated and its child
		// views are found once and cached in a holder. Otherwise the cached holder is reused
		// without repeating the name lookups.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater
					.inflate(
							context.getResources().getIdentifier(
									"egame_sdk_game_game_list_item", "layout",
									context.getPackageName()), null);
			holder.iconIv = convertView.findViewById(context.getResources()
					.getIdentifier("icon", "id", context.getPackageName()));
			holder.kindTv = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("kind", "id",
							context.getPackageName()));
			holder.sizeTv = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("size", "id",
							context.getPackageName()));
			holder.nameTv = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("name", "id",
							context.getPackageName()));
			holder.count_userTv = (TextView) convertView
					.findViewById(context.getResources().getIdentifier(
							"count_user", "id", context.getPackageName()));
			holder.stateLayout = convertView.findViewById(context
					.getResources().getIdentifier("layout_state", "id",
							context.getPackageName()));
			holder.downIv = (ImageView) convertView.findViewById(context
					.getResources()
					.getIdentifier("iv_down", "id", context.getPackageName()));
			holder.stateTv = (TextView) convertView.findViewById(context
					.getResources()
					.getIdentifier("tv_state", "id", context.getPackageName()));
			convertView.setTag(holder); // 给view对象设置一个标签tag对象
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GameBean gameBean = (GameBean) getItem(position);
		final BitmapDrawable drawable = gameBean.getDrawable();
		// A row with no icon loaded yet shows the default icon. Both branches set a background, so
		// a recycled row never keeps the previous game's icon.
		if (drawable == null) {
			holder.iconIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_default_icon", "drawable",
							context.getPackageName()));
		} else {
			holder.iconIv.setBackgroundDrawable(drawable);
		}
		holder.kindTv.setText(gameBean.getTag());
		holder.sizeTv.setText(gameBean.getSizeStr());
		holder.nameTv.setText(gameBean.getName());
		// The install state is checked on every bind, so a game installed since the last draw
		// shows as installed when its row is redrawn.
		if (EgameSnsUtils.isInstallApk(context, gameBean.getPackage_name())) {
			holder.downIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_yianzhuangicon_normal", "drawable",
							context.getPackageName()));
			holder.stateTv.setText("已安装");
			holder.stateTv.setTextColor(Color.GRAY);
		} else {
			holder.downIv.setBackgroundResource(context.getResources()
					.getIdentifier("egame_download_status", "drawable",
							context.getPackageName()));
			// This exact label is also the flag the download listener checks, so the two strings
			// must stay in step.
			holder.stateTv.setText("下载");
			holder.stateTv.setTextColor(0xff5dbd00);
		}
		holder.count_userTv.setText(String.valueOf(gameBean.getCount_user()));
		// A final copy lets the anonymous listener read the holder.
		final ViewHolder usingHolder = holder;
		// 单项跳转
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 放入游戏信息，并跳转到社区
				Bundle bundle = new Bundle();
				bundle.putInt("other_gid",gameBean.getGid());
				bundle.putInt("index", EgameSnsFinalUtils.GAME_DETAIL);
				EgameSnsUtils.intentSnsApp(context,
						EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, bundle);
			}
		});
		// 下载跳转
		holder.stateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A download starts only when the row shows "下载" and the game has a download URL.
				// GameBean turns an empty or "null" URL into null, which isEmpty also rejects.
				if (usingHolder.stateTv.getText().toString().equals("下载")
						&& !TextUtils.isEmpty(gameBean.getDownload_url())) {
					// The page code and game id are sent as strings. For example, page code 3 and
					// gid 1024 become "3" and "1024".
					CommunityUtils.intentToDown(context, gameBean
							.getDownload_url(), String.valueOf(pageCode),
							String.valueOf(gameBean.getGid()));
				}
			}
		});

		return convertView;
	}

	/**
	 * 当前页面在活动中的代码
	 * 
	 * @param pageCode
	 */
	public void setPageCode(int pageCode) {
		this.pageCode = pageCode;
	}

	// 这是条目UI的ViewHolder原则
	private static class ViewHolder {
		/**
		 * Declared as a plain View because only its background is set.
		 */
		private View iconIv;// icon
		private TextView kindTv;
		private TextView sizeTv;
		private TextView nameTv;
		private TextView count_userTv;
		private View stateLayout;
		private ImageView downIv;
		private TextView stateTv;

	}

}
