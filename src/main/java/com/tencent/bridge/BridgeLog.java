/*
 * Wrappers over QLog for debug, error and warning messages. Each one writes only when
 * isColorLevel() returns true and always at level 2. The Throwable overloads pass the throwable
 * through, and logWarn and logWarning do the same thing.
 */
package com.tencent.bridge;

import com.tencent.qphone.base.util.QLog;

public class BridgeLog extends QLog
{
  public static void logDebug(String tag, String message)
  {
    if (QLog.isColorLevel())
      QLog.d(tag, 2, message);
  }

  public static void logDebug(String tag, String message, Throwable throwable)
  {
    if (isColorLevel())
      d(tag, 2, message, throwable);
  }

  public static void logError(String tag, String message)
  {
    if (isColorLevel())
      e(tag, 2, message);
  }

  public static void logError(String tag, String message, Throwable throwable)
  {
    if (isColorLevel())
      e(tag, 2, message, throwable);
  }

  public static void logWarn(String tag, String message)
  {
    if (QLog.isColorLevel())
      QLog.w(tag, 2, message);
  }

  public static void logWarning(String tag, String message)
  {
    if (QLog.isColorLevel())
      QLog.w(tag, 2, message);
  }
}
