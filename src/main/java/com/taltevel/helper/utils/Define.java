package com.taltevel.helper.utils;

/**
 * 配置模板 config.xml 中的字符串资源名
 */
public class Define {
	// 闪屏之后打开的 Activity 类名
	public static final byte[] gameClassName = "ok_game_class".getBytes();
	// 带参数重新启动时转到的游戏主界面类名
	public static final byte[] gameMainName = "ok_game_main".getBytes();
	// 移动基地的入口 Activity 类名，只在移动渠道中配置
	public static final byte[] cmccEnterName = "ok_cmcc_enter".getBytes();
}
