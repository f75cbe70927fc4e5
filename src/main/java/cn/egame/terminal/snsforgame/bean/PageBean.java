/*
 * Paging info read from a JSON object: page count, total items, and click and visitor counts.
 * isAll tells a list whether every item has been loaded. The setters refresh the total or the
 * click count from a later JSON response.
 */
package cn.egame.terminal.snsforgame.bean;

import org.json.JSONObject;

/**
 * 用于显示分页相关的数据
 */
public class PageBean {
	private int page; // 总页数
	private int total; // 总条目数
	private int count_click;
	private int count_visitor;

	public PageBean(JSONObject json) {
		page = json.optInt("page");
		total = json.optInt("total");
		count_click = json.optInt("count_click");
		count_visitor = json.optInt("count_visitor");
		// When "page" is missing or 0 but items exist, the page count is read from "pageCount"
		// instead.
		if (page == 0 && total != 0) {
			page = json.optInt("pageCount");
		}
	}

	public int getCount_click() {
		return count_click;
	}

	public int getCount_visitor() {
		return count_visitor;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * List们检测是否应该刷新完毕
	 * 
	 * @param count
	 * @return
	 */
	public boolean isAll(int count) {
		// True when there are no items, at most one page, or count has reached total. With total
		// 25 over 3 pages, count 20 gives false and count 25 gives true.
		return total == 0 || page <= 1 || count >= total;
	}

	public void setCount_click(JSONObject json) {
		count_click = json.optInt("count_click");
	}

	public void setTotal(JSONObject json) {
		total = json.optInt("total");
	}
}
