package cn.egame.terminal.snsforgame.cores;

/**
 * getColorString 可用的颜色
 */
public enum SnsColor {
	BLUE, RED
}
