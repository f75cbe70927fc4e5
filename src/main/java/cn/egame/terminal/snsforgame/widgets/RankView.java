package cn.egame.terminal.snsforgame.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class RankView extends LinearLayout {

	public RankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RankView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The layout is looked up by name at runtime. No parent is passed, so layout attributes on its
	 * root are dropped.
	 */
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View root_view = inflater.inflate(getResources().getIdentifier("egame_rank", "layout", getContext().getPackageName()), null);
		addView(root_view);
	}
	
}
