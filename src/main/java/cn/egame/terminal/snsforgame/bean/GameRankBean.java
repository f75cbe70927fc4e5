/*
 * One leaderboard entry read from a JSON object, where missing keys read as 0 or an empty string.
 * Its ordering puts higher scores first and orders equal scores by display name under Chinese
 * collation. getNicknameStr and getRankUnit supply display fallbacks: the id when the nickname is
 * empty, and "分" when no unit is given.
 */
package cn.egame.terminal.snsforgame.bean;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

import org.json.JSONObject;

// 排行榜中包含的字段
public class GameRankBean extends BaseIconBean implements IData,
		Comparable<GameRankBean> {
	private int id;
	private int gid;
	private int pre_id;
	private int gender;
	private String head_url;
	private String nickname;
	private int score;
	private int count_flowers;
	private int count_all; // 总排行
	private int count_rank; // 当前分类排名
	private String pre_nickname;
	private String phone;
	private long last_time;
	private String rankUnit; // 分数单位

	public GameRankBean(JSONObject json) {
		id = json.optInt("id");
		gid = json.optInt("gid");
		pre_id = json.optInt("pre_id");
		gender = json.optInt("gender");
		head_url = json.optString("head_url");
		nickname = json.optString("nickname");
		score = json.optInt("score");
		count_flowers = json.optInt("count_flowers");
		count_all = json.optInt("count_all");
		count_rank = json.optInt("count_rank");
		pre_nickname = json.optString("pre_nickname");
		phone = json.optString("phone");
		last_time = json.optLong("last_time");
		rankUnit = json.optString("rank_unit");
	}

	@Override
	public int compareTo(GameRankBean another) {
		// A null other entry compares as equal instead of throwing.
		if (another == null) {
			return 0;
		} else {
			// The reversed subtraction gives descending order. If this score is 90 and the other
			// is 70, the result is 70 - 90 = -20, so this entry sorts first.
			int res = another.getScore() - getScore();
			// 当成绩相等时
			if (res == 0) {
				// Collation keys compare names by Chinese locale rules instead of raw char codes.
				// Through getNicknameStr, entries with empty nicknames compare by their id
				// strings.
				Collator instance = Collator.getInstance(Locale.CHINA);
				return instance.getCollationKey(getNicknameStr()).compareTo(
						instance.getCollationKey(another.getNicknameStr()));
			} else {
				return res;
			}
		}
	}

	public int getCount_all() {
		return count_all;
	}

	public int getCount_flowers() {
		return count_flowers;
	}

	public int getCount_rank() {
		return count_rank;
	}

	public int getGender() {
		return gender;
	}

	public int getGid() {
		return gid;
	}

	public String getHead_url() {
		return head_url;
	}

	@Override
	public String getIcon_url() {
		// The avatar URL serves as the icon URL for loading.
		return getHead_url();
	}

	public int getId() {
		return id;
	}

	public long getLast_time() {
		return last_time;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNicknameStr() {
		// Only an empty nickname falls back to the id, so "" with id 57 gives "57".
		return "".equals(nickname) ? String.valueOf(id) : nickname;
	}

	public String getPhone() {
		return phone;
	}

	public int getPre_id() {
		return pre_id;
	}

	public String getPre_nickname() {
		return pre_nickname;
	}

	public String getRankUnit() {
		// A null or empty unit shows as "分".
		return TextUtils.isEmpty(rankUnit) ? "分" : rankUnit;
	}

	public int getScore() {
		return score;
	}

}
