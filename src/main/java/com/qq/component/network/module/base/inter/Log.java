/*
 * Declares a logging contract with a level-enabled check and a tag, message and throwable method
 * for each of the verbose, debug, info, warn and error levels.
 */
package com.qq.component.network.module.base.inter;

public interface Log {
    public boolean isVerboseEnabled();

    public void v(String tag, String msg, Throwable tr);

    public boolean isDebugEnabled();

    public void d(String tag, String msg, Throwable tr);

    public boolean isInfoEnabled();

    public void i(String tag, String msg, Throwable tr);

    public boolean isWarnEnabled();

    public void w(String tag, String msg, Throwable tr);

    public boolean isErrorEnabled();

    public void e(String tag, String msg, Throwable tr);
}
