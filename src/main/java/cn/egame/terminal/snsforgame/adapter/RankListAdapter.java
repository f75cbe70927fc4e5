/*
 * Shows a ranking by copying the given records into the adapter's own list and sorting them by
 * score from high to low, with ties ordered by nickname. Each row shows the place, nickname, score
 * with its unit, flower count, a relative time and an avatar. The first three places use a
 * per-place drawable, and later places use a numbered button. addDatas replaces the whole list and
 * empties the list it was given, including the one passed to the constructor. Views are inflated
 * by resource name and recycled through a ViewHolder kept in the tag.
 */
package cn.egame.terminal.snsforgame.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 排行的Adapter
 */
public class RankListAdapter extends BaseAdapter {

	/**
	 * The adapter's own sorted copy. getCount, getItem and getView read only this list and never
	 * the list passed in.
	 */
	private ArrayList<GameRankBean> rankList;
	private GetListIconAsyncTask getIconAsyncTask;
	private Context cxt;
	private ArrayList<IData> list; //传进来的原始的数据集
	private ListView listView;

	public RankListAdapter(Context cxt, ListView listView,
			ArrayList<IData> list) {
		this.cxt = cxt;
		this.list = list;
		this.listView = listView;
		// Must exist before addDatas runs, because addDatas clears and fills it.
		rankList = new ArrayList<GameRankBean>();
		addDatas(this.list);
	}

	/**
	 * 获得网络数据
	 * 
	 * @param datas
	 */
	public void addDatas(ArrayList<IData> datas) {
		// Clearing first makes addDatas a replace, not an append.
		rankList.clear();
		// Every element must be a GameRankBean. The raw cast lets any IData in, but the cast in
		// getView fails on any other type.
		rankList.addAll((ArrayList)datas);
		if (datas != null) {
			// The source is emptied after copying, so the caller's list holds nothing once this
			// returns.
			datas.clear();
		}
		// 如果条目列表中大于1
		if (rankList.size() > 1) {
			// Sorts with GameRankBean.compareTo, giving the higher score first and then nickname
			// order. For example, scores 80, 95, 80 become 95, 80, 80.
			Collections.sort(rankList);// 按成绩和昵称排序
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rankList.size(); // 条目数量要匹配数据数量
	}

	@Override
	public IData getItem(int i) {
		return rankList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// 自定义ViewHolder
		final ViewHolder holder;
		// Inflates the row and caches its child views only when no recycled row is offered.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 将xml文件定义成View对象
			holder = new ViewHolder();
			view = inflater
					.inflate(
							cxt
									.getResources()
									.getIdentifier(
											"egame_sdk_game_rank_item",
											"layout",
											cxt.getPackageName()), null);
			holder.numOtherBtn = (Button) view.findViewById(cxt.getResources()
					.getIdentifier("sdk_game_rank_item_num_other", "id",
							cxt.getPackageName()));
			holder.numIv = view
					.findViewById(cxt.getResources().getIdentifier(
							"sdk_game_rank_item_num", "id",
							cxt.getPackageName()));
			holder.avatarIv = (ImageView) view.findViewById(cxt.getResources()
					.getIdentifier("iv_avatar", "id", cxt.getPackageName()));
			holder.nameTv = (TextView) view.findViewById(cxt.getResources()
					.getIdentifier("rankusername", "id", cxt.getPackageName()));
			holder.scoreTv = (TextView) view.findViewById(cxt.getResources()
					.getIdentifier("rankuserscore", "id", cxt.getPackageName()));
			holder.scoreNameTv = (TextView) view
					.findViewById(cxt.getResources().getIdentifier(
							"sdk_game_rank_item_score_name", "id",
							cxt.getPackageName()));
			holder.countFlowersTv = (TextView) view.findViewById(cxt
					.getResources().getIdentifier("praise_time", "id",
							cxt.getPackageName()));
			holder.timeTv = (TextView) view.findViewById(cxt.getResources()
					.getIdentifier("tv_time", "id", cxt.getPackageName()));
			view.setTag(holder); // 给view对象设置一个标签tag对象
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 在此根据不同数值显示不同的样式
		switch (i) {
		case 0:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number1",
							"drawable", cxt.getPackageName()));
			// Top places hide the number button, which a recycled row may have left visible.
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		case 1:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number2",
							"drawable", cxt.getPackageName()));
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		case 2:
			holder.numIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_icon_number3",
							"drawable", cxt.getPackageName()));
			holder.numOtherBtn.setVisibility(View.GONE);
			break;
		default:
			// A recycled row may still carry a top-three drawable, so it is cleared here. The
			// button then shows the place, so i = 4 shows "5".
			holder.numIv.setBackgroundDrawable(null);
			holder.numOtherBtn.setText(String.valueOf(i + 1));
			holder.numOtherBtn.setVisibility(View.VISIBLE);
			break;
		}
		final GameRankBean rankBean = (GameRankBean) getItem(i);
		holder.nameTv.setText(rankBean.getNicknameStr());
		holder.scoreTv.setText(String.valueOf(rankBean.getScore()));
		// Falls back to "分" when the record has no unit.
		holder.scoreNameTv.setText(rankBean.getRankUnit());
		holder.countFlowersTv.setText(String.valueOf(rankBean
				.getCount_flowers()));
		holder.timeTv.setText(TimeUtils.computeTimeText(rankBean
				.getLast_time()));
		holder.avatarIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		final BitmapDrawable drawable = rankBean.getDrawable();
		// Without a loaded avatar the default one is set, so a recycled row never keeps another
		// player's avatar.
		if (drawable == null) {
			holder.avatarIv.setBackgroundResource(cxt.getResources()
					.getIdentifier("egame_default_avatar",
							"drawable", cxt.getPackageName()));
		} else {
			holder.avatarIv.setBackgroundDrawable(drawable);
		}
		return view;
	}

	// 这是条目UI的ViewHolder原则
	private static class ViewHolder {
		private Button numOtherBtn;
		private View numIv;
		private ImageView avatarIv;
		private TextView nameTv;
		private TextView scoreTv;
		private TextView scoreNameTv;
		private TextView countFlowersTv;
		private TextView timeTv;
	}
}
