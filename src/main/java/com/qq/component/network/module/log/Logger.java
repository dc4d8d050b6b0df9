/*
 * Static logging front. For each level it sends the message to the LogDelegate when one is present
 * and reports that level enabled; otherwise it writes to android.util.Log at the same level. A
 * delegate that disables a level therefore does not silence it, because the message goes to Log
 * instead. The two-argument forms pass a null throwable.
 */
package com.qq.component.network.module.log;

import android.util.Log;

import com.qq.component.network.module.log.spi.LogDelegate;

/**
 * 网络模块日志输出工具类。
 *
 */
public class Logger {
	/**
	 * While this is null, every call writes to android.util.Log.
	 */
	private static LogDelegate delegate = null;

    public static void verbose(String tag, String msg) {
    	verbose(tag, msg, null);
    }
    
    public static void verbose(String tag, String msg, Throwable tr) {
    	if (delegate != null && delegate.isVerboseEnabled()) {
    		delegate.verbose(tag, msg, tr);
    	} else {
			Log.v(tag, msg, tr);
    	}
    }

    public static void debug(String tag, String msg) {
    	debug(tag, msg, null);
    }
    
    public static void debug(String tag, String msg, Throwable tr) {
    	if (delegate != null && delegate.isDebugEnabled()) {
    		delegate.debug(tag, msg, tr);
    	} else {
    		Log.d(tag, msg, tr);
    	}
    }

    public static void info(String tag, String msg) {
    	info(tag, msg, null);
    }
    
    public static void info(String tag, String msg, Throwable tr) {
    	if (delegate != null && delegate.isInfoEnabled()) {
    		delegate.info(tag, msg, tr);
    	} else {
    		Log.i(tag, msg, tr);
    	}
    }

    public static void warn(String tag, String msg) {
    	warn(tag, msg, null);
    }
    
    public static void warn(String tag, String msg, Throwable tr) {
    	if (delegate != null && delegate.isWarnEnabled()) {
    		delegate.warn(tag, msg, tr);
    	} else {
    		Log.w(tag, msg, tr);
    	}
    }

    public static void error(String tag, String msg) {
    	error(tag, msg, null);
    }
    
    public static void error(String tag, String msg, Throwable tr) {
    	if (delegate != null && delegate.isErrorEnabled()) {
    		delegate.error(tag, msg, tr);
    	} else {
    		Log.e(tag, msg, tr);
    	}
    }
}
