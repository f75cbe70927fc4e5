/*
 * Holds one game's data, built either from an id, name and icon URL or from a JSON object, and
 * formats the game's size for display. The JSON constructor turns missing or "null" URLs into null
 * and strips list punctuation from the tag.
 */
package cn.egame.terminal.snsforgame.bean;

import java.text.DecimalFormat;

import org.json.JSONObject;

//游戏实体类
public class GameBean extends BaseIconBean implements IData {
	private int gid;
	private String name;
	private String icon_url;
	private String download_url;
	private String tag;
	private int size;
	private int count_user;
	private String package_name;

	public GameBean(int gid, String name, String icon_url) {
		this.gid = gid;
		this.name = name;
		this.icon_url = icon_url;
	}

	/**
	 * JSon的反序列化类
	 * 
	 * @param json
	 */
	public GameBean(JSONObject json) {
		gid = json.optInt("gid");
		name = json.optString("name");
		icon_url = json.optString("icon_url");
		// optString gives "" for a missing key, and a literal "null" string is treated the same
		// way, so callers only need to test URLs for null.
		if ("null".equals(icon_url) || "".equals(icon_url)) {
			icon_url = null;
		}
		download_url = json.optString("download_url");
		if ("null".equals(download_url) || "".equals(download_url)) {
			download_url = null;
		}

		tag = json.optString("tag");
		if (tag != null) {
			// Removes square brackets and double quotes, so ["rpg","card"] becomes rpg,card.
			tag = tag.replaceAll("[\\[\\]]", "").replaceAll("\"", "");
		}

		size = json.optInt("size");
		count_user = json.optInt("count_user");
		// Unlike the URLs, an absent package name stays "".
		package_name = json.optString("package_name");
	}

	public int getCount_user() {
		return count_user;
	}

	public String getDownload_url() {
		return download_url;
	}

	public int getGid() {
		return gid;
	}

	@Override
	public String getIcon_url() {
		return icon_url;
	}

	public String getName() {
		return name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public int getSize() {
		return size;
	}

	public String getSizeStr() {
		String sizeStr = "";
		// Zero is shown as "0M" directly. Any other value is divided by 1024 and shown with one
		// decimal, so 1536 gives "1.5M" and 2048 gives "2.0M".
		if (size == 0) {
			sizeStr = "0M";
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			sizeStr = df.format(size / 1024f) + "M";
		}
		return sizeStr;
	}

	public String getTag() {
		return tag;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setName(String name) {
		this.name = name;
	}

}
