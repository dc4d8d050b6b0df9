/*
 * Holds only constants: string keys, command and service names, and integer result codes. It
 * declares no methods, so other classes reach these values by implementing the interface or by
 * qualifying each name with the interface.
 */
package com.tencent.bridge.net;

/**
 * Every field in an interface is implicitly public, static and final, so the explicit final and
 * static modifiers below change nothing.
 */
public interface SSOConstants {
	// *****************************************************
	// const for req
	final static String CMD_GETCONTENTLIST = "QQWifiSvc.getContentList";
	final static String BridgeServerName = "MQQ.AsyncContentMgrServer.AsyncContentMgrObj";
	final static String ARG_CONTENTREQUESTID = "ContentRequestId";
	final static String FUNC_GETCONTENTLIST = "getContentList";
	final static String KEY_ARG_OS = "os";
	final static String KEY_ARG_VERSION = "version";
	final static String KEY_ARG_WIFIS = "vWifis";
	final static String KEY_ARG_LBSINFO = "lbsInfo";
	final static String KEY_ARG_LOCATION = "location";
	
	// *****************************************************
	// const for result
	final static String KEY_REQ = "req";
	final static String KEY_RSP = "rsp";
	final static String KEY_SERVICE_NAME = "mobileqq.service";
	final static String KEY_PROCESS = "process";
	
	final static String KEY_PLUGIN_ID = "id";
	final static String KEY_PLUGIN_NAME = "name";
	final static String KEY_PLUGIN_URL = "url";
	/**
	 * Shares the text "version" with KEY_ARG_VERSION, so a map or object keyed by either constant
	 * reads and writes the same entry.
	 */
	final static String KEY_PLUGIN_VERSION = "version";
	final static String KEY_PLUGIN_MD5 = "md5";
	final static String KEY_PLUGIN_LENGTH = "length";
	
	// *****************************************************
	// const for key
	final static String REPORT_MAIN_ACTION = "BridgePlatform";
	final static String REPORT_SUBACTION_START_BRIDGE = "start_bridge_plugin";
	final static String REPORT_SUBACTION_START_OTHER = "start_third_plugin";
	final static String REPORT_ENTER_PLUGIN = "enter_plugin";
	/**
	 * The bridge and third-party result codes reuse the same values 1, 2 and -1, so a reported
	 * number only has meaning together with its subaction string.
	 */
	final static int REPORT_RESULT_BRIDGE_INIT = 1;
	final static int REPORT_RESULT_BRIDGE_SUC = 2;
	final static int REPORT_RESULT_BRIDGE_FAIL = -1;
	final static int REPORT_RESULT_OTHER_INIT = 1;
	final static int REPORT_RESULT_OTHER_SUC = 2;
	final static int REPORT_RESULT_OTHER_FAIL = -1;
	
	final static int GET_PLUGIN_INFO = 0x07;
}
