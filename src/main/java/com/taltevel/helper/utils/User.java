/*
 * Static holder for the current role, filled by BaseInterface.saveRole; each field starts as an
 * empty string.
 */
package com.taltevel.helper.utils;

/**
 * 当前角色信息，进入游戏时由游戏传入
 */
public class User {
	public static String userId = "";
	public static String serverId = "";
	public static String roleId = "";
	public static String roleName = "";
	public static String roleLevel = "";
	public static String roleVip = "";
	public static String roleUnion = "";
	public static String roleBalance = "";
}
