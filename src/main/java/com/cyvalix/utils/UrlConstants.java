/*
 * Builds every API URL by appending a fixed "api/..." path to one of two static bases. Only
 * getHost uses the lookup server. Every other builder uses serverIp, which starts equal to the
 * lookup server until setServerIp replaces it. No separator is added, so each base must end in
 * "/": a base of "b/" gives getThrendData "b/api/trend".
 */
package com.cyvalix.utils;

/**
 * 接口地址：服务码查询走查询服务器，其余接口走查询结果给出的服务器
 */
public class UrlConstants {

	/** 服务码查询服务器，启动时取自设置 lookup_server */
	private static String lookupServer = "";
	/** 服务器地址（以 / 结尾），服务码查询之后由 setServerIp 设置 */
	private static String serverIp = "";

	public static void setLookupServer(String server) {
		// Both start equal, so calls made before setServerIp go to the lookup server.
		lookupServer = server;
		serverIp = server;
	}

	public static void setServerIp(String host) {
		// Affects only URLs built afterwards; a URL already passed to a request keeps the old
		// base.
		serverIp = host;
	}

	public static String getHost() {
		return lookupServer + "api/host";
	}

	public static String getLoginUrl() {
		return serverIp + "api/login";
	}

	public static String getCatTotalData() {
		return serverIp + "api/catTotalData";
	}

	public static String getFacJiaListData() {
		return serverIp + "api/favorites";
	}

	public static String getFacListData() {
		return serverIp + "api/favoriteInfos";
	}

	public static String deleteFacArt() {
		return serverIp + "api/favoriteInfo";
	}

	public static String getHomeYujingList() {
		return serverIp + "api/homeYujing";
	}

	public static String getInfoList() {
		return serverIp + "api/infoList";
	}

	public static String getInfoContent() {
		return serverIp + "api/info";
	}

	public static String deleteInfoContent() {
		return serverIp + "api/deleteInfo";
	}

	public static String getThrendData() {
		return serverIp + "api/trend";
	}

	public static String getAnalysisChannel() {
		return serverIp + "api/analysisChannel";
	}

	public static String getAnalysisMotion() {
		return serverIp + "api/analysisMotion";
	}

	public static String getTopSite() {
		return serverIp + "api/topSite";
	}

	public static String getYujingList() {
		return serverIp + "api/yujingList";
	}

	public static String deleteSetting() {
		return serverIp + "api/deleteSetting";
	}

	public static String addYujing() {
		return serverIp + "api/addYujing";
	}

	public static String getSubjectList() {
		return serverIp + "api/subjectList";
	}

	public static String getAddSubject() {
		return serverIp + "api/addSubject";
	}

	public static String addKeyWord() {
		return serverIp + "api/addKeyWord";
	}
}
