package com.obnezo.cdhelp.util;

public class UrlConstant {


	// 服务器请求地址 (the system property cdhelp.baseUrl points it at another server)
	public static String BaseUrl = System.getProperty("cdhelp.baseUrl", "http://203.0.113.10:30015/index.php/");
	
	//登录地址
	public static String LOGIN_URL = UrlConstant.BaseUrl + "api/account/login";

	//房间地址
	public static String GET_ALL_ROOM_URL = UrlConstant.BaseUrl + "api/room";

	//app升级地址
	public static String APP_UPDATA_URL = UrlConstant.BaseUrl + "api/account/checkAppUpdate";

	//得到配置信息的url
	public static String GET_CONFIG_URL = UrlConstant.BaseUrl + "api/room/type";

}
