/*
 * Client log sink. Logger checks a level's enabled flag before calling its method, and uses
 * android.util.Log when the flag is false.
 */
package com.qq.component.network.module.log.spi;

/**
 * 日志模块给客户端的回调
 *
 */
public interface LogDelegate {
	boolean isVerboseEnabled();
	void verbose(String tag, String msg, Throwable tr);
	
    boolean isDebugEnabled();
	void debug(String tag, String msg, Throwable tr);
	
    boolean isInfoEnabled();
	void info(String tag, String msg, Throwable tr);
	
    boolean isWarnEnabled();
	void warn(String tag, String msg, Throwable tr);
	
    boolean isErrorEnabled();
	void error(String tag, String msg, Throwable tr);
}
