/*
 * Task BridgeRuntime waits on: isQuit means the task is finished, and forceToQuit means exit now.
 */
package com.tencent.bridge;

public interface QuittingTask
{
  public boolean forceToQuit();

  public boolean isQuit();
}
