/*
 * Holds login values as static fields with plain getters and setters, shared by every caller in
 * the process without synchronization. Each value is null until its setter runs, except isLogTest,
 * which is false.
 */
package com.ralnomex.chachacha;

public class UserInfo {

	/**
	 * Read and written through the methods getGetQihooId and setGetQihooId.
	 */
	private static String qihooId;
	private static String cn;
	private static String serverusertoken ;
	private static String usertoken360;
	private static boolean isLogTest;
	
	public static String getGetQihooId() {
		return qihooId;
	}
	public static void setGetQihooId(String qihooId) {
		UserInfo.qihooId = qihooId;
	}
	public static String getCn() {
		return cn;
	}
	public static void setCn(String cn) {
		UserInfo.cn = cn;
	}
	public static String getServerusertoken() {
		return serverusertoken;
	}
	public static void setServerusertoken(String serverusertoken) {
		UserInfo.serverusertoken = serverusertoken;
	}
	public static String getUsertoken360() {
		return usertoken360;
	}
	public static void setUsertoken360(String usertoken360) {
		UserInfo.usertoken360 = usertoken360;
	}
	public static boolean isLogTest() {
		return isLogTest;
	}
	public static void setLogTest(boolean isLogTest) {
		UserInfo.isLogTest = isLogTest;
	}
	
}
