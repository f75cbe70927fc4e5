/*
 * Base for beans that carry an icon: subclasses give the icon's URL, and a drawable loaded for it
 * is stored here.
 */
package cn.egame.terminal.snsforgame.bean;

import android.graphics.drawable.BitmapDrawable;

/**
 * 包含icon的基本类型bean
 * 
 */
public abstract class BaseIconBean {
	/**
	 * Null until setDrawable is called. The adapters show a default image while it is null.
	 */
	private BitmapDrawable drawable;

	public BitmapDrawable getDrawable() {
		return drawable;
	}

	public abstract String getIcon_url();

	public void setDrawable(BitmapDrawable drawable) {
		this.drawable = drawable;
	}
	
}
