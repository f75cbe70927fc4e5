package cn.egame.terminal.snsforgame.bean;

/**
 * 能用于互联网传输和适配器数据源接口
 * 
 */
public interface IData {
}
