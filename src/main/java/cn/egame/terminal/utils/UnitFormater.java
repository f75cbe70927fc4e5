package cn.egame.terminal.utils;

import android.content.Context;
import android.text.format.Formatter;

public class UnitFormater {
	
	/**
	 * 格式化数量
	 * @param num 数量
	 * @param key 进制
	 * @param unit 单位
	 * @param postfix 后缀
	 */
	public static String getCount(long num,long key,String unit,String postfix){
		if(num<key){
			return new StringBuilder().append(num).append(postfix).toString();
		}else{
			return new StringBuilder().append((num/key)).append(unit).append(postfix).toString();
		}
		
	}
	
	public static String getSize(Context context,long size){
		return Formatter.formatFileSize(context, size);
	}

}
